/*
 * Tests the name-search goods list, opened with a "name" extra through Screens.launch so the stub
 * server's answers arrive after layout. The first page brings 20 rows. Scrolling to the end
 * fetches the next page off the main thread, and the list takes that page on the main thread,
 * growing to 40 rows. FrgTbListTest supplies the list helpers, and findRow reads the activity's
 * private "arraylist" by reflection to compare rows. Other tests cover the empty-name toast, a new
 * search and a pull-down reload that starts paging again.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Goods list by name (TaoByNameActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaoByNameActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void goodsLoadTheNextPageOnScrollingAndOpenOnTap() throws Exception {
        TaoByNameActivity activity = Screens.launch(stub.server, TaoByNameActivity.class, "name", "伊利纯牛奶");
        final ListView list = (ListView) activity.findViewById(R.id.lv_taobao);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 20);
        Screens.save(activity, "goods_by_name");
        // The progress view is hidden once the first page is shown.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.ll_progress).getVisibility());

        FrgTbListTest.scrollToEnd(list);
        // The next page is fetched off the main thread; the list takes it on the main thread.
        FrgTbListTest.fetchOffTheMainThread();
        // Still 20 rows here because the main looper has not yet run.
        assertEquals(20, FrgTbListTest.rows(list));
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 40);

        // List position 30 is compared with arraylist index 29, so list positions run one ahead of
        // the row indexes.
        list.performItemClick(null, 30, 30);
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
        assertEquals(url, ((java.util.HashMap<?, ?>) findRow(activity, 29)).get("url"));
    }

    private static Object findRow(TaoByNameActivity activity, int index) {
        // The rows the activity keeps are HashMaps, and their "url" values are what a tap opens.
        java.util.ArrayList<?> rows = org.robolectric.util.ReflectionHelpers.getField(activity, "arraylist");
        return rows.get(index);
    }

    @Test
    public void searchBoxNeedsANameAndSearchesIt() throws Exception {
        TaoByNameActivity activity = Screens.launch(stub.server, TaoByNameActivity.class, "name", "伊利纯牛奶");
        final ListView list = (ListView) activity.findViewById(R.id.lv_taobao);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 20);
        EditText box = (EditText) activity.findViewById(R.id.et_goodsname);
        box.setText("");
        activity.findViewById(R.id.btn_search).performClick();
        // An empty name is refused with a toast and nothing is loaded.
        assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());

        box.setText("康师傅红烧牛肉面");
        activity.findViewById(R.id.btn_search).performClick();
        // The new name's answer holds five rows.
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 5);
    }

    @Test
    public void pullingDownReloadsAndPagingStartsAgain() throws Exception {
        TaoByNameActivity activity = Screens.launch(stub.server, TaoByNameActivity.class, "name", "伊利纯牛奶");
        final ListView list = (ListView) activity.findViewById(R.id.lv_taobao);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 20);
        FrgTbListTest.scrollToEnd(list);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 40);
        final Object row35 = findRow(activity, 34);
        // The adapter is saved so the wait below can tell a reload happened.
        final ListAdapter before = list.getAdapter();

        FrgTbListTest.pullDownFromTheTop(list);
        // The reload swaps in a new adapter and starts again from the first 20-row page.
        Screens.waitFor(() -> list.getAdapter() != before && FrgTbListTest.rows(list) == 20);
        FrgTbListTest.scrollToEnd(list);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 40);
        // Rows are compared with equals, so the reloaded row 35 must match the one from before the
        // reload field for field.
        assertEquals(row35, findRow(activity, 34));
    }
}
