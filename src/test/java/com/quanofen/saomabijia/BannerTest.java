/*
 * Robolectric test of the banner slot on the history and result screens: with App.isShowCp off the
 * rl_ad container stays empty; with it on, a UnifiedBannerView is placed there, and on the history
 * screen the slot ends up gone when no ad is delivered.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Banner ad on the history and result screens, when App.isShowCp is set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {

    @After
    public void tearDown() {
        // The flag is static, so resetting it keeps ads off for later tests in the same process,
        // even when an assertion fails midway.
        App.isShowCp = false;
    }

    @Test
    public void bannerIsCreatedAndLoadedOnlyWhenAdsAreOn() throws Exception {
        App.isShowCp = false;
        // The flag is read while the activity is created, so it must be set before buildActivity.
        ViewGroup slot = (ViewGroup) Robolectric.buildActivity(SaoMaHistoryActivity.class).setup().get().findViewById(R.id.rl_ad);
        assertEquals(0, slot.getChildCount());

        App.isShowCp = true;
        slot = (ViewGroup) Robolectric.buildActivity(SaoMaHistoryActivity.class).setup().get().findViewById(R.id.rl_ad);
        assertTrue(slot.getChildAt(0) instanceof UnifiedBannerView);
        Screens.waitFor(() -> true);
        // The stand-in has no ad to give, so the slot stays hidden.
        assertEquals(View.GONE, slot.getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // History extras ("islishi" true with name, price, "palce" and image) give the result
        // screen stored values to show.
        android.content.Intent history = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("islishi", true).putExtra("number", "6901234567892").putExtra("name", "伊利纯牛奶250ml")
                .putExtra("price", "3.50").putExtra("palce", "伊利").putExtra("image", "x");
        slot = (ViewGroup) Robolectric.buildActivity(ResultActivity.class, history).setup().get().findViewById(R.id.rl_ad);
        assertTrue(slot.getChildAt(0) instanceof UnifiedBannerView);
    }
}
