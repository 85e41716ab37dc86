/*
 * Drives MainActivity's scan and photo buttons under Robolectric, standing in for the camera by
 * answering its result requests directly. setUp registers a content provider under the MediaStore
 * authority, builds the activity and clicks btn_go in the dialog it shows. photoOf and scan handle
 * the barcode path: a ZXing-encoded code on a white bitmap goes back as the camera's "data" extra,
 * and the screen that opens next is returned. photoSearch handles the name path: it writes a PNG
 * of drawn words to the file the camera intent names, then launches TaoByNameActivity against the
 * rule's stub server.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.baidu.ocr.ui.camera.ImageUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Scanning a code and reading a goods name from a photo, from MainActivity's entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * Before each test this mounts external storage and starts the stub server as the JVM proxy;
     * after each test it stops the server.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();
    /**
     * Built anew in setUp for each test, so history and started-activity queues never carry over
     * between tests.
     */
    private MainActivity main;

    /**
     * The device's media scanner, which Android asks when a camera intent carries a file: here it
     * hands the file back as it is.
     */
    public static class HostMediaScanner extends android.content.ContentProvider {
        /**
         * Builds a file Uri from arg taken as a path and returns it under EXTRA_STREAM; the
         * provider's other methods return null or 0.
         */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Registered before the activity is built, so the provider is in place when MainActivity
        // starts.
        Robolectric.setupContentProvider(HostMediaScanner.class, MediaStore.AUTHORITY);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getLatestDialog returns null if setup showed no dialog, and this line would then throw.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go).performClick();
    }

    /** A photo of a code, as the camera would hand it back: the code on white paper. */
    private static Bitmap photoOf(String text, BarcodeFormat format, int width, int height) throws Exception {
        java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.EnumMap<com.google.zxing.EncodeHintType, Object>(com.google.zxing.EncodeHintType.class);
        // UTF-8 lets the Chinese QR text below encode and come back unchanged.
        hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
        // ZXing may return a matrix larger than asked, but the loops below read only the requested
        // width by height cells.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height, hints);
        // Leaves a 40-pixel white margin on each side, so a 380 by 160 EAN-13 becomes a 460 by 240
        // photo.
        Bitmap photo = Bitmap.createBitmap(width + 80, height + 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFFFFFFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // Offsets every set cell by the 40-pixel margin.
                    photo.setPixel(x + 40, y + 40, 0xFF000000);
                }
            }
        }
        return photo;
    }

    /** The user taps scan and the camera answers with {@code photo}; returns what opened next. */
    private Intent scan(Bitmap photo) {
        main.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // startActivityForResult also lands in the plain started-activities queue, so this drops
        // the camera intent and the return line sees only what opened after the result.
        shadowOf(main).getNextStartedActivity();
        // The bitmap goes back as the "data" extra, the form a camera uses when no output file was
        // asked for.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Null when nothing opened, as for a photo with no code.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void barcodeOpensTheResultWithItsDigits() throws Exception {
        // Thirteen digits, the length EAN-13 encodes.
        Bitmap photo = photoOf("6901234567892", BarcodeFormat.EAN_13, 380, 160);
        Intent next = scan(photo);
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("6901234567892", next.getStringExtra("number"));
        // assertSame, not assertEquals: MainActivity keeps the very bitmap object the camera
        // returned.
        assertSame(photo, MainActivity.RESULT_BITMAP);
    }

    @Test
    public void qrCodeWithALinkOrTextOpensTheTextResult() throws Exception {
        // A QR link goes to TxtResultActivity instead of ResultActivity, with a time extra added.
        Intent next = scan(photoOf("https://shop.example/p?id=7", BarcodeFormat.QR_CODE, 240, 240));
        assertEquals(TxtResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://shop.example/p?id=7", next.getStringExtra("number"));
        assertNotNull(next.getStringExtra("time"));

        // A second scan on the same activity works because scan drains the queues each time.
        next = scan(photoOf("买两瓶牛奶", BarcodeFormat.QR_CODE, 240, 240));
        assertEquals("买两瓶牛奶", next.getStringExtra("number"));
    }

    @Test
    public void photoWithoutACodeSaysSo() {
        // An all-white bitmap holds no code, so scan returns null and only the toast is left to
        // check.
        Bitmap blank = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        assertNull(scan(blank));
        assertEquals("未识别到条码，请重试", ShadowToast.getTextOfLatestToast());
    }

    /** The user takes a photo for a name search; the camera writes it where it was asked to. */
    private TaoByNameActivity photoSearch(String words) throws Exception {
        main.findViewById(R.id.btn_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        // The camera intent names the output file; the test must write the photo there itself.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ImageUtil.getSaveFile(main.getApplicationContext()).getPath(), output.getPath());
        // 64-pixel black text at x 20 and baseline 100 fits within the 520 by 160 photo.
        Bitmap photo = Bitmap.createBitmap(520, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFFFFFFF);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        paint.setTextSize(64);
        new Canvas(photo).drawText(words, 20, 100, paint);
        FileOutputStream out = new FileOutputStream(new File(output.getPath()));
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The data is null because the photo travels only through the file written above.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent next = shadowOf(main).getNextStartedActivity();
        // The name extra holds "1", not the words drawn on the photo.
        assertEquals("1", next.getStringExtra("name"));
        // Launching through Screens holds the server's answers until setup ends, so the screen is
        // laid out first.
        return Screens.launch(stub.server, TaoByNameActivity.class, next);
    }

    @Test
    public void wordsOnAPhotoBecomeTheGoodsSearch() throws Exception {
        final TaoByNameActivity search = photoSearch("伊利纯牛奶");
        // The box fills after launch returns, so the test waits for it and then for the 20-row
        // first page.
        Screens.waitFor(() -> ((EditText) search.findViewById(R.id.et_goodsname)).getText().length() > 0);
        assertEquals("伊利纯牛奶", ((EditText) search.findViewById(R.id.et_goodsname)).getText().toString());
        final android.widget.ListView list = (android.widget.ListView) search.findViewById(R.id.lv_taobao);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 20);
    }

    @Test
    public void photoWithoutWordsAsksToTryAgain() throws Exception {
        // An empty string leaves the photo plain white.
        TaoByNameActivity search = photoSearch("");
        Screens.waitFor(() -> "扫描失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        // With no name read, a pull on the list still ends its refresh.
        final android.widget.ListView list = (android.widget.ListView) search.findViewById(R.id.lv_taobao);
        FrgTbListTest.pullDown(list);
        // isRefreshing is read from the list by reflection; the wait ends once it turns false.
        Screens.waitFor(() -> !(Boolean) org.robolectric.util.ReflectionHelpers.getField(list, "isRefreshing"));
    }
}
