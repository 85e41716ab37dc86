/*
 * Tests the settings screen's network actions against the stub server, with a fresh SetActivity
 * built before each test. The version check shows an offer dialog, which offer() finds among the
 * shown dialogs. Accepting the offer starts DownloadService, which the test runs itself; the
 * service then opens the package installer on the file it saved. Other tests cover the
 * same-version toast, the barcode library update and its failure, clearing the cache, the about
 * screen and rating.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.quanofen.saomabijia.util.CustomAlertDialog;
import com.quanofen.saomabijia.util.DownloadService;
import com.quanofen.saomabijia.util.Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Settings' network parts (SetActivity, DownloadService). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetActivityTest {
    /**
     * Mounts external storage and proxies the app's requests to the stub server for each test.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();
    private SetActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(SetActivity.class).setup().get();
    }

    private static Dialog offer() {
        // Takes the first CustomAlertDialog among all shown dialogs, since the latest dialog may
        // be a different one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomAlertDialog) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndOpened() throws Exception {
        // Reset first so the assert after the offer shows the version check set it.
        App.isShowCp = false;
        activity.findViewById(R.id.rl_checknew).performClick();
        // The barcode library update that the version file also asks for shows its own dialog.
        Screens.waitFor(() -> offer() != null);
        Dialog offer = offer();
        Screens.save(offer.getWindow().getDecorView(), "new_version");
        assertTrue(App.isShowCp);

        offer.findViewById(R.id.btn_alert_right).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and runs onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // The download finishes asynchronously; the wait ends when the installer intent appears.
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(installer.getData().getPath());
        // The downloaded file lies directly in App.getDownloadDir.
        assertEquals(new File(App.getDownloadDir()), apk.getParentFile());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("Placeholder package"));
    }

    @Test
    public void sameVersionSaysItIsTheLatest() throws Exception {
        // Fields are separated by "&&&"; the first, 1.0.0, matches the app's own version, the same
        // one the about screen shows.
        stub.server.publish("/app/version.txt", "1.0.0&&&http://update-server.example/app/a.apk&&&无&&&0".getBytes("UTF-8"));
        activity.findViewById(R.id.rl_checknew).performClick();
        Screens.waitFor(() -> "您的版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void barcodeLibraryIsSavedOrTheFailureSaid() throws Exception {
        activity.findViewById(R.id.rl_update).performClick();
        Screens.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the update, the library version and the comma-joined codes come from the server's
        // answer.
        assertEquals("3", Util.getTxmVersion());
        assertEquals("6920202888883,6901939621257", Util.getTxm());

        // With the server stopped, the second update request fails and the failure toast follows.
        stub.server.stop();
        activity.findViewById(R.id.rl_update).performClick();
        Screens.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clearCacheAboutAndRate() throws Exception {
        File cached = new File(activity.getCacheDir(), "img_abc.png");
        // A file placed in the cache dir beforehand proves the clear removes files.
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.rl_qchc).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted clear work before the toast and file checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());
        assertTrue(!cached.exists());

        activity.findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(activity).getNextStartedActivity();
        // The recorded intent is built into AboutActivity by hand, since Robolectric does not
        // launch it.
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("版本 1.0.0", ((android.widget.TextView) aboutScreen.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.rl_pingjia).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The market URI carries the app's package name.
        assertEquals("market://details?id=com.quanofen.saomabijia", rate.getDataString());
    }
}
