/*
 * Tests the barcode and goods-name search screens through the same helper: it types into a box,
 * clicks btn_search and reads whichever activity opened. An empty box opens nothing and shows a
 * toast. Each search is added to a history list, which the tests read after pause and resume and
 * then open by item click. clearHistory confirms the clear dialog, runs the looper and checks that
 * the list is hidden and the no-data view shown.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Search by barcode (SearChByTiaomaAcitivity) and by goods name (MySearchByGoodsNameActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    /** Types {@code text} and taps search; returns the screen that opened, or null. */
    private static Intent search(Activity activity, int box, String text) {
        ((EditText) activity.findViewById(box)).setText(text);
        // Both screens use the same button id, so one helper serves both.
        activity.findViewById(R.id.btn_search).performClick();
        // Null when the search opened nothing, as for an empty box.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void clearHistory(Activity activity) {
        activity.findViewById(R.id.btn_clear).performClick();
        // Only the positive button of the latest alert dialog clears the history.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirm click posts before the visibility checks.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void barcodeSearchOpensTheResultAndKeepsAHistory() {
        // The controller is kept so the test can pause and resume the screen, after which the
        // history shows the new searches.
        ActivityController<SearChByTiaomaAcitivity> controller = Robolectric.buildActivity(SearChByTiaomaAcitivity.class).setup();
        SearChByTiaomaAcitivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nodata).getVisibility());
        assertNull(search(activity, R.id.et_ewm, ""));
        assertEquals("条形码不能为空", ShadowToast.getTextOfLatestToast());

        Intent result = search(activity, R.id.et_ewm, "6901234567892");
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("6901234567892", result.getStringExtra("number"));
        search(activity, R.id.et_ewm, "6920202888883");
        // After this the history holds both searches, in the order they were made.
        controller.pause().resume();

        ListView history = (ListView) activity.findViewById(R.id.lv_tiaoma);
        assertEquals(2, history.getAdapter().getCount());
        // Position 1 is the second search, "6920202888883", as the next asserts show.
        history.performItemClick(null, 1, 1);
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals("6920202888883", again.getStringExtra("number"));
        // The default passed is true, so false proves the history click sets islishi explicitly.
        assertFalse(again.getBooleanExtra("islishi", true));

        clearHistory(activity);
        controller.pause().resume();
        // Still no data after another resume, so the clear was kept and not only hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void nameSearchOpensTheSearchPageAndKeepsAHistory() throws Exception {
        ActivityController<MySearchByGoodsNameActivity> controller = Robolectric.buildActivity(MySearchByGoodsNameActivity.class).setup();
        MySearchByGoodsNameActivity activity = controller.get();
        assertNull(search(activity, R.id.et_name, ""));
        // The name screen shows the same empty-box toast text as the barcode screen.
        assertEquals("条形码不能为空", ShadowToast.getTextOfLatestToast());

        Intent page = search(activity, R.id.et_name, "纯牛奶 整箱");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The keyword is form-encoded as UTF-8, so the space between the two words becomes "+".
        assertEquals("https://uland.taobao.com/semm/tbsearch?keyword=%E7%BA%AF%E7%89%9B%E5%A5%B6+%E6%95%B4%E7%AE%B1",
                page.getStringExtra("url"));
        controller.pause().resume();
        // Writes target/screens/search_by_name.png.
        Screens.save(activity, "search_by_name");

        ListView history = (ListView) activity.findViewById(R.id.lv_tiaoma);
        assertEquals(1, history.getAdapter().getCount());
        // The one entry, at position 0, opens the same URL again.
        history.performItemClick(null, 0, 0);
        assertEquals(page.getStringExtra("url"), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        clearHistory(activity);
    }
}
