/*
 * Follows a review from a ResultActivity scan into PingJiaActivity and back. The reviews tab on
 * the second page loads 10 rows and then 12 after scrolling. Tapping review starts PingJiaActivity
 * for a result, with the product name and price filled in. Submit checks the name, then the price,
 * then the content. A successful submit finishes with RESULT_OK, and handing that result back
 * makes the tab reload from page one with the new review, staying on the second page.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Writing a review from the barcode result (PingJiaActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PingJiaActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Clicks submit and checks that the newest toast carries the expected validation message.
     */
    private static void submitExpecting(PingJiaActivity activity, String message) {
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reviewIsCheckedStoredAndShownOnTheReviewsTab() throws Exception {
        final ResultActivity result = Screens.launch(stub.server, ResultActivity.class, "number", "6901234567892");
        // "1次" on tv_cishu shows the lookup has finished and the page is filled.
        Screens.waitFor(() -> ((TextView) result.findViewById(R.id.tv_cishu)).getText().toString().equals("1次"));
        // The reviews tab is on its second page when the review is written.
        ((com.quanofen.saomabijia.view.SViewPager) result.findViewById(R.id.pager)).setCurrentItem(1);
        final ListView list = (ListView) result.findViewById(R.id.lv_pingl);
        // The first page holds 10 reviews. Scrolling to the end loads the next page, 12 in all.
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 10);
        FrgTbListTest.scrollToEnd(list);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 12);
        result.findViewById(R.id.tv_pingjia).performClick();
        // The request is started for a result, and its intent is kept so that receiveResult below
        // can answer it.
        Intent asked = shadowOf(result).getNextStartedActivityForResult().intent;
        assertEquals("伊利纯牛奶250ml", asked.getStringExtra("name"));

        final PingJiaActivity review = Robolectric.buildActivity(PingJiaActivity.class, asked).setup().get();
        EditText name = (EditText) review.findViewById(R.id.et_name);
        EditText price = (EditText) review.findViewById(R.id.et_price);
        EditText content = (EditText) review.findViewById(R.id.et_content);
        // The price comes filled in from the result screen's "3.50".
        assertEquals("3.50", price.getText().toString());
        // Each empty field is rejected with its own toast, in order: name, price, then content.
        name.setText("");
        submitExpecting(review, "商品名称不能为空");
        name.setText("伊利纯牛奶250ml");
        price.setText("");
        submitExpecting(review, "商品价格不能为空");
        price.setText("2.80");
        submitExpecting(review, "说点什么吧！");
        content.setText("冰镇后更好喝");
        Screens.save(review, "write_review");
        review.findViewById(R.id.btn_submit).performClick();
        // Submission is asynchronous, so the test waits for the activity to finish before reading
        // its result.
        Screens.waitFor(review::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());

        // The review's result intent is handed back to the result screen, as the system would do
        // after a RESULT_OK finish.
        shadowOf(result).receiveResult(asked, Activity.RESULT_OK, shadowOf(review).getResultIntent());
        // The tab reloads from the first page, which starts with the new review.
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 10);
        // After scrolling back to the top, child 1 must show the newly written review.
        list.setSelection(0);
        Screens.waitFor(() -> list.getChildAt(1) != null);
        assertEquals("冰镇后更好喝", ((TextView) list.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
        // The reload must not move the pager off the reviews page.
        assertTrue(((com.quanofen.saomabijia.view.SViewPager) result.findViewById(R.id.pager)).getCurrentItem() == 1);
    }
}
