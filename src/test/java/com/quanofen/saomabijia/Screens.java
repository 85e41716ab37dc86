package com.quanofen.saomabijia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: draws a window into target/screens/NAME.png, and waits on the main looper. */
public final class Screens {
    private Screens() {
    }

    public static File save(Activity activity, String name) throws Exception {
        return save(activity.getWindow().getDecorView(), name);
    }

    public static File save(View view, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Launches an activity with string extras while the stub server holds its answers, so the
     * screen is laid out before any answer arrives, as on a device.
     */
    public static <T extends Activity> T launch(stubserver.StubServer server, Class<T> type, String... extras) {
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return launch(server, type, intent);
    }

    public static <T extends Activity> T launch(stubserver.StubServer server, Class<T> type, android.content.Intent intent) {
        server.holdAnswers();
        try {
            return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        } finally {
            server.releaseAnswers();
        }
    }

    /** Runs the main looper until {@code done} holds, for at most ten seconds. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round also lets 100 ms of the app's clock pass, for its delayed work.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
