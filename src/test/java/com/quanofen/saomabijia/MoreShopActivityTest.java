/*
 * Launches MoreShopActivity for an EAN against the stub server and checks three outcomes. A known
 * code lists three sellers, and tapping one opens its "url". A dead server shows the ll_error
 * panel, whose tap reloads once a new server is up. A code without sellers shows ll_nodata and a
 * toast.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** More shops (MoreShopActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreShopActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void sellersAreListedAndOpenOnTap() throws Exception {
        // The code is passed under the key "ean". The seller list loads in the background, so the
        // adapter is polled until it holds all three rows.
        MoreShopActivity activity = Screens.launch(stub.server, MoreShopActivity.class, "ean", "6901939621257");
        final ListView list = (ListView) activity.findViewById(R.id.lv_shop);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        Screens.save(activity, "more_shops");
        // Position 2 is the third seller. Its link becomes the "url" extra of the started
        // activity.
        list.performItemClick(null, 2, 2);
        assertEquals("http://jd.example/item/68.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void deadServerShowsTheRetryPanelThatRetries() throws Exception {
        // The server is stopped before launch, so the first request fails and the retry panel must
        // appear.
        stub.server.stop();
        MoreShopActivity activity = Screens.launch(stub.server, MoreShopActivity.class, "ean", "6901939621257");
        final View retry = activity.findViewById(R.id.ll_error);
        Screens.waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // Only after a new server is running does the tap on the panel reload the three sellers.
        stub.server = StubServer.startAsProxy();
        retry.performClick();
        final ListView list = (ListView) activity.findViewById(R.id.lv_shop);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    @Test
    public void codeWithoutSellersSaysSo() throws Exception {
        // This code has no sellers on the stub server, so both the empty panel and the "暂无更多商店"
        // toast are expected.
        final MoreShopActivity activity = Screens.launch(stub.server, MoreShopActivity.class, "ean", "6900000000001");
        Screens.waitFor(() -> activity.findViewById(R.id.ll_nodata).getVisibility() == View.VISIBLE);
        assertEquals("暂无更多商店", ShadowToast.getTextOfLatestToast());
    }
}
