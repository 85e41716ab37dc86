/*
 * Robolectric tests of the price-comparison tab against the stub server: pages of 50 offers added
 * by scrolling, taps opening WebViewActivity with the offer's link, a search by product name when
 * a barcode has no offers, pull-down refresh through MyListView, and the H5 setting that replaces
 * the list with a page. The helpers are shared with FrgCommentsTest.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanofen.saomabijia.util.MyListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Price comparison tab of the barcode result (FrgTbList). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrgTbListTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Header and footer views count in the adapter, so they are taken off: 52 entries with one
        // header and one footer give 50 rows.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The user scrolls to the end of the list and lets go. */
    static void scrollToEnd(ListView list) {
        // Selects the last adapter entry, footer included, so the list sits at its end.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Lets the list lay out at its new position before the scroll listener is called.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Robolectric produces no fling, so the list's own scroll listener is called directly with
        // IDLE, as if the user had let go.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulls the list down from its top. */
    static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Down at y=20, move to 300, up at 400: a 380 px drag, past MyListView's 60 dp threshold
        // (120 px at density 2).
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Lets the delayed load-more start and its worker thread fetch, while the main thread waits. */
    static void fetchOffTheMainThread() throws Exception {
        // Runs up to two seconds of queued main-looper work, which includes the delayed start of
        // the load.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Real time for the worker thread to fetch; the main looper is not run meanwhile, so the
        // list is still unchanged after this.
        Thread.sleep(1000);
    }

    @Test
    public void offersLoadTheNextPageOnScrollingAndOpenOnTap() throws Exception {
        ResultActivity activity = Screens.launch(stub.server, ResultActivity.class, "number", "6901234567892");
        final MyListView list = (MyListView) activity.findViewById(R.id.lv_taobao);
        Screens.waitFor(() -> rows(list) == 50);
        Screens.save(activity, "price_tab");

        scrollToEnd(list);
        fetchOffTheMainThread();
        // Still 50: the fetched page is applied on the main thread, which runs only in the next
        // wait.
        assertEquals(50, rows(list));
        Screens.waitFor(() -> rows(list) == 60);

        // Positions count the header row at 0, so position 55 is the 55th row after it.
        list.performItemClick(null, 55, 55);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://yhd.example/item/55.html", started.getStringExtra("url"));
    }

    @Test
    public void codeWithoutOffersSearchesByName() throws Exception {
        ResultActivity activity = Screens.launch(stub.server, ResultActivity.class, "number", "6921168509256");
        final MyListView list = (MyListView) activity.findViewById(R.id.lv_taobao);
        Screens.waitFor(() -> rows(list) == 1);
        // Position 1 is the single name-search result just after the header.
        list.performItemClick(null, 1, 1);
        assertEquals("http://jd.example/item/72.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // Neither the code nor the name finds offers: the name is tried once, then the hint shows.
        ResultActivity none = Screens.launch(stub.server, ResultActivity.class, "number", "6902083881405");
        final TextView hint = (TextView) none.findViewById(R.id.tv_notaobao);
        final View progress = none.findViewById(R.id.ll_taobao_list).findViewById(R.id.ll_progress);
        // Both conditions are waited on: the hint alone could show before the progress view is
        // hidden.
        Screens.waitFor(() -> hint.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE);
        assertEquals("暂无商品记录,点击重试", hint.getText().toString());

        // A retry while the server can't be reached ends with the hint again.
        stub.server.stop();
        // A retry with the server stopped must still end the progress and show the hint again.
        hint.performClick();
        Screens.waitFor(() -> hint.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE);
    }

    /** The user scrolls back to the top and pulls the list down. */
    static void pullDownFromTheTop(final ListView list) throws Exception {
        list.setSelection(0);
        // setSelection takes effect on layout, so this waits until row 0 is really first;
        // MyListView only starts a pull from there.
        Screens.waitFor(() -> list.getFirstVisiblePosition() == 0);
        pullDown(list);
    }

    @Test
    public void pullingDownReloadsTheFirstPageAndPagingStartsAgain() throws Exception {
        ResultActivity activity = Screens.launch(stub.server, ResultActivity.class, "number", "6901234567892");
        final MyListView list = (MyListView) activity.findViewById(R.id.lv_taobao);
        Screens.waitFor(() -> rows(list) == 50);
        scrollToEnd(list);
        Screens.waitFor(() -> rows(list) == 60);
        final ListAdapter before = list.getAdapter();

        pullDownFromTheTop(list);
        // A new adapter object means the list was rebuilt from page 1 rather than appended to.
        Screens.waitFor(() -> list.getAdapter() != before && rows(list) == 50);
        scrollToEnd(list);
        Screens.waitFor(() -> rows(list) == 60);

        // A refresh while the server can't be reached ends and keeps the list.
        stub.server.stop();
        pullDownFromTheTop(list);
        // isRefreshing must drop back to false even when the request fails, or no later pull would
        // refresh.
        Screens.waitFor(() -> !(Boolean) ReflectionHelpers.getField(list, "isRefreshing"));
        // The 60 rows loaded before the failed refresh remain.
        assertEquals(60, rows(list));
    }

    @Test
    public void h5SettingShowsThePageInstead() throws Exception {
        // Writes the value App.getTxmGou reads, so the result screen shows the H5 page.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit().putInt("txmgou", 1).commit();
        final ResultActivity activity = Screens.launch(stub.server, ResultActivity.class, "number", "6901234567892");
        Screens.waitFor(() -> activity.findViewById(R.id.ll_web).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_taobao_list).getVisibility());
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // The loaded page is the H5 base with the barcode appended.
        assertEquals(App.getH5Url(activity) + "6901234567892", shadowOf(web).getLastLoadedUrl());
    }
}
