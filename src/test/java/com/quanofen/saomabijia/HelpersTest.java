/*
 * Tests the app's static helpers under Robolectric with native graphics: the barcode library file,
 * opening a link and copying to the clipboard, MD5 of strings, files and bytes, classifying
 * scanned text, cached image loading, and ResultActivity's hex, signing, cache-file and
 * list-height helpers. Each test sets up its own activity or data. The image test is the only one
 * here that relies on the stub server: it stops the server and then starts a new one, to show a
 * cache hit and a retry of a failed download.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quanofen.saomabijia.util.AsyncImageLoader;
import com.quanofen.saomabijia.util.CharPanduan;
import com.quanofen.saomabijia.util.ImageLoaders;
import com.quanofen.saomabijia.util.MD5;
import com.quanofen.saomabijia.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/** util.Util, util.MD5, util.CharPanduan, ImageLoaders and ResultActivity's static helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {
    /**
     * Each test gets a stub server as stub.server. A test may stop it and put a new
     * StubServer.startAsProxy() in its place to act out an outage and a recovery.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void barcodeLibraryFileAppendsAndSplitsOnTheColon() {
        // The library file starts absent, so getTxm gives an empty string rather than failing.
        assertFalse(Util.isTxmFileExit());
        assertEquals("", Util.getTxm());
        // The writes append. "4:690" then "1,692" make "4:6901,692". The part before the colon,
        // "4", is the version, and the rest, "6901,692", is the code list.
        Util.writeToSDcardFile("4:690");
        Util.writeToSDcardFile("1,692");
        assertTrue(Util.isTxmFileExit());
        assertEquals("4", Util.getTxmVersion());
        assertEquals("6901,692", Util.getTxm());
        // Deleting the file makes isTxmFileExit false again, so later tests see no leftover
        // library.
        Util.delteTxmFile();
        assertFalse(Util.isTxmFileExit());
    }

    @Test
    public void browserAndClipboardHelpers() {
        // setup() takes the activity through create, start and resume, so it can start activities
        // and reach system services.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // turnLLQ must start an ACTION_VIEW intent whose data is the URL. The shadow records the
        // intent instead of launching a browser.
        Util.turnLLQ(activity, "http://a.example/p");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://a.example/p", view.getDataString());
        // copyTojqb puts the code on the system clipboard, and it is read back here as plain text.
        Util.copyTojqb("6901234567892", activity);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6901234567892", clipboard.getText().toString());
    }

    @Test
    public void md5OfStringsRoundsFilesAndBytes() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5("abc"));
        // Empty and null input both give "" instead of throwing.
        assertEquals("", MD5.md5(""));
        assertEquals("", MD5.md5(null, 3));
        // With 3 rounds the result equals four nested md5 calls, and with 0 rounds it equals two.
        assertEquals(MD5.md5(MD5.md5(MD5.md5(MD5.md5("abc")))), MD5.md5("abc", 3));
        assertEquals(MD5.md5(MD5.md5("abc")), MD5.md5("abc", 0));
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        // A file is hashed over its bytes, so a file holding "abc" gives the same digest as the
        // string. A missing file gives "".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5(file));
        assertEquals("", MD5.md5(new File(file.getPath() + ".missing")));
        // byteMd5 returns raw digest bytes. byte2hex writes uppercase hex (see "CA1C" below),
        // hence the toLowerCase.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ResultActivity.byte2hex(MD5.byteMd5("abc".getBytes("UTF-8"))).toLowerCase());
    }

    @Test
    public void scanTextKinds() {
        // isNum accepts only non-empty text made entirely of digits.
        assertTrue(CharPanduan.isNum("6901234567892"));
        assertFalse(CharPanduan.isNum("69012a"));
        assertFalse(CharPanduan.isNum(""));
        assertTrue(CharPanduan.isHttp("https://a.example/x?y=1"));
        assertTrue(CharPanduan.isHttp("HTTP://A.EXAMPLE"));
        assertFalse(CharPanduan.isHttp("www.a.example"));
        assertFalse(CharPanduan.isHttp("买牛奶 http://a.example"));
    }

    @Test
    public void imagesLoadThroughTheCacheOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One loader instance serves all three images, so its cache carries over between
        // DisplayImage calls.
        ImageLoaders loaders = new ImageLoaders(activity);
        final ImageView first = new ImageView(activity);
        loaders.DisplayImage("http://img.example/goods/6901234567892.png", first);
        // The first display loads in the background, so the test polls until a drawable appears.
        // The stub image is 48 pixels wide.
        Screens.waitFor(() -> first.getDrawable() != null);
        assertEquals(48, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        // With the server down, the second display can only come from the cache. It sets the
        // drawable at once, since no wait comes before the check.
        stub.server.stop();
        ImageView second = new ImageView(activity);
        loaders.DisplayImage("http://img.example/goods/6901234567892.png", second);
        // assertSame requires the very same Bitmap object, not an equal copy.
        assertSame(((BitmapDrawable) first.getDrawable()).getBitmap(), ((BitmapDrawable) second.getDrawable()).getBitmap());

        // A download that failed while the server was down is tried again once it is back.
        assertNull(AsyncImageLoader.loadImageFromUrl(activity, "http://img.example/goods/6920202888883.png"));
        // A new proxy server replaces the stopped one in the rule's field.
        stub.server = StubServer.startAsProxy();
        final ImageView third = new ImageView(activity);
        // The URL that failed earlier must now load, so the failed attempt left nothing in the
        // cache that blocks a retry.
        loaders.DisplayImage("http://img.example/goods/6920202888883.png", third);
        Screens.waitFor(() -> third.getDrawable() != null);
    }

    @Test
    public void resultActivityStaticHelpers() throws Exception {
        // isHas needs an exact element match. An empty array, or "690" against "6901", gives
        // false.
        assertTrue(ResultActivity.isHas(new String[]{"1", "6901"}, "6901"));
        assertFalse(ResultActivity.isHas(new String[]{}, "6901"));
        assertFalse(ResultActivity.isHas(new String[]{"6901"}, "690"));

        // -54 is 0xCA and 28 is 0x1C. Each byte becomes two uppercase hex digits: "CA1C".
        assertEquals("CA1C", ResultActivity.byte2hex(new byte[]{-54, 28}));
        Map<String, String> params = new HashMap<String, String>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", "");
        // Keys are sorted (a, b) and the empty value for c is skipped. Each key is followed by its
        // value and the secret goes on both ends: "S"+"a1b2"+"S" = "Sa1b2S". The result is the
        // uppercase MD5 of that string.
        assertEquals(MD5.md5("Sa1b2S").toUpperCase(), ResultActivity.signTopRequest(params, "S", "md5"));
        // encryptMD5 hashes the UTF-8 bytes of the text.
        assertArrayEquals(MD5.byteMd5("牛奶".getBytes("UTF-8")), ResultActivity.encryptMD5("牛奶"));

        // A second save for the same code overwrites the file, so Txm/6901.cache holds only "{}".
        ResultActivity.saveJsonToSD("6901", "{\"a\":1}");
        ResultActivity.saveJsonToSD("6901", "{}");
        File saved = new File(Environment.getExternalStorageDirectory(), "Txm/6901.cache");
        assertEquals("{}", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        list.setLayoutParams(new android.view.ViewGroup.LayoutParams(100, 10));
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        // The height becomes the sum of the rows' measured heights, plus one divider between the
        // two rows, plus 80. The rows here are measured with unspecified specs (0, 0).
        ResultActivity.setListViewHeightBasedOnChildren(list);
        android.view.View row = list.getAdapter().getView(0, null, list);
        row.measure(0, 0);
        assertEquals(2 * row.getMeasuredHeight() + list.getDividerHeight() + 80, list.getLayoutParams().height);
        assertNotNull(list.getAdapter());
    }
}
