/*
 * Robolectric tests of WebViewActivity and PoiInfoWebAct. open starts an activity with string
 * extras given as key/value pairs. finished calls the page-finished callback by hand, and
 * ShadowWebView history entries are pushed explicitly, so each button state is checked after a
 * simulated load.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/** In-app browser (WebViewActivity) and place page (PoiInfoWebAct). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserTest {

    private static <T extends android.app.Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are read in pairs; a trailing unpaired key is ignored, e.g. ("url", "x", "name")
        // adds only url.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start, resume and visible, so views and listeners exist before the
        // test reads them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The page at {@code url} finished loading, as the WebView reports it. */
    private static void finished(WebView web, String url) {
        // Robolectric loads no pages, so this callback runs only when a test calls it, letting the
        // activity update its buttons.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void browserLoadsAndMovesThroughItsHistory() throws Exception {
        WebViewActivity activity = open(WebViewActivity.class, "url", "http://shop.example/a");
        WebView web = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://shop.example/a", shadow.getLastLoadedUrl());
        // Loading alone adds nothing to the shadow's history; the push gives back and forward
        // something to count.
        shadow.pushEntryToHistory("http://shop.example/a");
        finished(web, "http://shop.example/a");
        // With one entry there is nothing to go back to, so back is disabled.
        assertFalse(activity.findViewById(R.id.btn_back).isEnabled());
        Screens.save(activity, "browser");

        // The user follows a link to a second page.
        shadow.pushEntryToHistory("http://shop.example/b");
        finished(web, "http://shop.example/b");
        assertTrue(activity.findViewById(R.id.btn_back).isEnabled());
        activity.findViewById(R.id.btn_back).performClick();
        // The shadow counts goBack and moves its current entry back to page a.
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals("http://shop.example/a", web.getUrl());
        // After going back, page b lies ahead, so forward is enabled.
        assertTrue(activity.findViewById(R.id.btn_foward).isEnabled());
        activity.findViewById(R.id.btn_foward).performClick();
        assertTrue(activity.findViewById(R.id.btn_back).isEnabled());

        shadow.pushEntryToHistory("http://shop.example/c");
        // btn_first returns to the first history entry: page a out of a, b and c.
        activity.findViewById(R.id.btn_first).performClick();
        assertEquals("http://shop.example/a", web.getUrl());
        activity.findViewById(R.id.btn_stop).performClick();
        // btn_stop reloads the page, counted once by the shadow.
        assertEquals(1, shadow.getReloadInvocations());
        activity.findViewById(R.id.btn_menu).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkToAnAppOpensThatApp() {
        WebViewActivity activity = open(WebViewActivity.class, "url", "http://shop.example/a");
        WebView web = (WebView) activity.findViewById(R.id.webview);
        // true means the WebView does not load this non-http link itself; the activity starts an
        // intent for it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "shopapp://item/7"));
        // The started intent carries the link unchanged as its data.
        assertEquals("shopapp://item/7", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void placePageShowsItsTitleAndOpensInTheBrowser() {
        PoiInfoWebAct activity = open(PoiInfoWebAct.class, "url", "http://map.example/place/detail?uid=poi-bj-006", "name", "全聚德(前门店)");
        assertEquals("全聚德(前门店)", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://map.example/place/detail?uid=poi-bj-006",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        // iv_llq hands the page URL to an outside browser through ACTION_VIEW.
        activity.findViewById(R.id.iv_llq).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://map.example/place/detail?uid=poi-bj-006", browser.getDataString());
        activity.findViewById(R.id.iv_return).performClick();
        assertTrue(activity.isFinishing());
    }
}
