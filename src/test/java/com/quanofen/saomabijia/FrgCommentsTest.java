/*
 * Robolectric tests of the reviews tab against the local server from StubServerRule: a first page
 * of ten, a second page reached by scrolling or by the load-more button, a like that updates its
 * row before the server confirms, and an empty-state text that reloads when tapped. Server data is
 * read back through Network to compare counts.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanofen.saomabijia.net.Network;
import com.quanofen.saomabijia.util.TxmCommentList;
import com.quanofen.saomabijia.view.SViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** Reviews tab of the barcode result (FrgComments). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrgCommentsTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private static ArrayList<TxmCommentList> reviews(String ean) {
        // Reads page 1 with 10 per page straight from the server, bypassing the screen.
        return Network.GetTxmPlList(1, 10, ean).getParcelableArrayList("txmpllist");
    }

    @Test
    public void reviewsLoadTheNextPageOnScrollingAndTakeALike() throws Exception {
        ResultActivity activity = Screens.launch(stub.server, ResultActivity.class, "number", "6901234567892");
        ((SViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        final ListView list = (ListView) activity.findViewById(R.id.lv_pingl);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 10);
        Screens.save(activity, "reviews_tab");

        FrgTbListTest.scrollToEnd(list);
        // The next page arrives from a worker thread, so right after scrolling the count is still
        // 10.
        FrgTbListTest.fetchOffTheMainThread();
        assertEquals(10, FrgTbListTest.rows(list));
        // The second page brings the total to 12, i.e. two more rows.
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 12);

        // Taken before the tap so the server-side increment can be checked.
        int before = reviews("6901234567892").get(0).agree;
        list.setSelection(0);
        Screens.waitFor(() -> list.getChildAt(1) != null);
        // Child 1 is taken to be the first review, matching get(0) above.
        list.getChildAt(1).findViewById(R.id.ll_agree).performClick();
        // The tapped row itself shows the new count at once, before the server answers.
        TextView agree = (TextView) list.getChildAt(1).findViewById(R.id.tv_agree);
        assertEquals("+" + (before + 1), agree.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.comment_red), agree.getCurrentTextColor());
        // The server's count rises by exactly one once the like request completes.
        Screens.waitFor(() -> reviews("6901234567892").get(0).agree == before + 1);
    }

    @Test
    public void loadMoreButtonLoadsTheNextPage() throws Exception {
        ResultActivity activity = Screens.launch(stub.server, ResultActivity.class, "number", "6901234567892");
        final ListView list = (ListView) activity.findViewById(R.id.lv_pingl);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 10);
        // Reads the activity's private fragment field to reach its load-more button bt.
        com.quanofen.saomabijia.frag.FrgComments tab = org.robolectric.util.ReflectionHelpers.getField(activity, "mFrgComments");
        tab.bt.performClick();
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 12);
    }

    @Test
    public void noReviewsTextRetries() throws Exception {
        // This barcode has no reviews on the server, so the empty text shows.
        ResultActivity activity = Screens.launch(stub.server, ResultActivity.class, "number", "6921168509256");
        final TextView none = (TextView) activity.findViewById(R.id.tv_nopl);
        final ListView list = (ListView) activity.findViewById(R.id.lv_pingl);
        Screens.waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("无评论信息，点击重新加载", none.getText().toString());

        // Adds a review on the server; the tap that follows loads it as the single row.
        Network.InsertTXMComment("6921168509256", "小李", "农夫山泉", "2.00", "水很好喝", "");
        none.performClick();
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 1);
    }
}
