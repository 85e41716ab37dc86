/*
 * Checks PinglunActivity's comment list and SubmitCommentActivity. The list starts at 10 rows, the
 * load button adds a second page of 12 with no footer left, and pull-down refreshes back to the
 * first page. Submitting checks for an empty name, empty content and a 140-character limit, in
 * that order. After a valid comment the activity finishes, and the list reloads with the new
 * comment in child 1.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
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

/** Comments and writing one (PinglunActivity, SubmitCommentActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinglunActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Opens the comment screen with title, videoid and id extras, both ids "100".
     */
    private PinglunActivity open() {
        return Screens.launch(stub.server, PinglunActivity.class, "title", "评论", "videoid", "100", "id", "100");
    }

    @Test
    public void commentsArePagedAndRefreshed() throws Exception {
        final PinglunActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 10);
        Screens.save(activity, "comments");

        // The load button fetches the next page. Once all 12 are shown, the footer is removed
        // because no more pages remain.
        activity.findViewById(R.id.bt_load).performClick();
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 12 && list.getFooterViewsCount() == 0);

        // Pull-down refresh reloads only the first page, so the count drops back to 10.
        FrgTbListTest.pullDown(list);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 10);
    }

    @Test
    public void commentIsCheckedStoredAndTheListReloads() throws Exception {
        final PinglunActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.lv_list);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 10);
        activity.findViewById(R.id.btn_pinglun).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;

        final SubmitCommentActivity submit = Robolectric.buildActivity(SubmitCommentActivity.class, asked).setup().get();
        EditText name = (EditText) submit.findViewById(R.id.et_username);
        EditText content = (EditText) submit.findViewById(R.id.et_content);
        name.setText("");
        submit.findViewById(R.id.btn_finish).performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("小赵");
        submit.findViewById(R.id.btn_finish).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // Builds exactly 140 copies of one character. Even 140 is rejected, so the longest
        // accepted content is below that.
        content.setText(new String(new char[140]).replace('\0', '好'));
        submit.findViewById(R.id.btn_finish).performClick();
        assertEquals("内容不能超过140个字", ShadowToast.getTextOfLatestToast());
        content.setText("讲得很清楚");
        submit.findViewById(R.id.btn_finish).performClick();
        // Submission is asynchronous, so the test waits for the finish.
        Screens.waitFor(submit::isFinishing);

        // Returning the result makes the list reload. The new comment must be in child 1's
        // tv_titile.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, shadowOf(submit).getResultIntent());
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 10 && list.getChildAt(1) != null
                && ((TextView) list.getChildAt(1).findViewById(R.id.tv_titile)).getText().toString().equals("讲得很清楚"));
    }
}
