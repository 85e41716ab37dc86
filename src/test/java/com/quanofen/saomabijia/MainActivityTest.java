/*
 * Drives MainActivity's consent dialog, a YingsizcDialog shown on launch. Agreeing closes it and
 * keeps the main screen with its scan button. Declining finishes the activity. Tapping the policy
 * text starts WebViewActivity with a "url" extra. The agreement is remembered, so a later launch
 * in the same test shows no dialog.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.quanofen.saomabijia.view.YingsizcDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void agreeingKeepsTheMainScreenAndIsRemembered() throws Exception {
        // Creating and resuming the activity is what shows the dialog, so it is the latest dialog
        // right after setup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof YingsizcDialog);
        assertTrue(dialog.isShowing());
        Screens.save(dialog.getWindow().getDecorView(), "consent");

        // btn_go is the agree button. It must dismiss the dialog without finishing the activity.
        dialog.findViewById(R.id.btn_go).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_scan).getVisibility());
        Screens.save(activity, "main");

        // The reset clears the remembered latest dialog, so the null check below can only see a
        // dialog from the second launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeingClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // btn_cancel declines the agreement, which finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyTextOpensTheBrowserScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The policy text starts WebViewActivity rather than a browser. startsWith("http") accepts
        // both http and https links.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ysxy).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").startsWith("http"));
    }
}
