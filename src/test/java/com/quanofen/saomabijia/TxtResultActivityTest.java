/*
 * Robolectric tests for TxtResultActivity. Each test launches the activity once through open with
 * a scanned string. It then checks the history row read back through InfoHelper and the saved and
 * shown photo. It also checks what the browse, search and share buttons start or toast. open sets
 * the static MainActivity.RESULT_BITMAP before launch, and one test repoints the static
 * App.mstrFilePathForDat so that saving fails.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.quanofen.saomiaobijia.db.AccessInfo;
import com.quanofen.saomiaobijia.db.InfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Text result (TxtResultActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TxtResultActivityTest {

    /**
     * Launches with the given text as the "number" extra; setup() drives the lifecycle to resumed,
     * so the history row and photo already exist when this returns.
     */
    private TxtResultActivity open(String text) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF336699);
        // The activity takes its photo from this static field, not from the intent, so the field
        // must be set before launch.
        MainActivity.RESULT_BITMAP = photo;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TxtResultActivity.class)
                .putExtra("number", text).putExtra("time", "2026-12-17 10:30");
        return Robolectric.buildActivity(TxtResultActivity.class, intent).setup().get();
    }

    @Test
    public void linkIsShownSavedAndOpensInTheBrowser() throws Exception {
        TxtResultActivity activity = open("https://shop.example/p?id=7");
        Screens.save(activity, "text_result");
        AccessInfo record = new InfoHelper(activity).getAccessInfos().get(0);
        // A URL is stored with type "2" and with the link label as its content, not the URL
        // itself.
        assertEquals("2", record.getSaoMaType());
        assertEquals("链接", record.getSaoMaContent());
        assertPhotoSavedAndShown(activity, record);

        activity.findViewById(R.id.btn_liulanqi).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // The browser gets the scanned text unchanged as its data URI.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/p?id=7", browser.getDataString());
    }

    private static void assertPhotoSavedAndShown(TxtResultActivity activity, AccessInfo record) {
        // The PNG's name is the row's image name plus ".png", inside App.mstrFilePathForDat.
        assertEquals(true, new File(App.mstrFilePathForDat, record.getSaoMaImageName() + ".png").isFile());
        assertEquals(MainActivity.RESULT_BITMAP, ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) activity.findViewById(R.id.iv_result)).getDrawable()).getBitmap());
    }

    @Test
    public void aPhotoThatCannotBeSavedStillLeavesTheRecord() throws Exception {
        // A plain file sits where the photo folder should be, so writing the PNG inside it fails;
        // the activity must then toast the error and still write its row.
        File notAFolder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file");
        notAFolder.createNewFile();
        App.mstrFilePathForDat = notAFolder.getPath();
        TxtResultActivity activity = open("买两瓶牛奶");
        assertEquals("在保存图片时出错", ShadowToast.getTextOfLatestToast());
        assertEquals("文本", new InfoHelper(activity).getAccessInfos().get(0).getSaoMaContent());
    }

    @Test
    public void plainTextIsSearchedAndSharedButNotBrowsed() {
        // The space and the & test how the search query is encoded.
        TxtResultActivity activity = open("买两瓶 牛奶&面包");
        assertEquals("文本", new InfoHelper(activity).getAccessInfos().get(0).getSaoMaContent());

        activity.findViewById(R.id.btn_liulanqi).performClick();
        // Text that is not a URL starts nothing and shows a toast instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("您扫描的不是标准网址不能通过浏览器打开", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_baidu).performClick();
        // UTF-8 percent-encoding turns the space into %20 (not +) and the & into %26, so the whole
        // text stays one wd value.
        assertEquals("http://www.baidu.com/s?wd=%E4%B9%B0%E4%B8%A4%E7%93%B6%20%E7%89%9B%E5%A5%B6%26%E9%9D%A2%E5%8C%85",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser; the actual send intent is its EXTRA_INTENT and carries
        // the text unchanged.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("买两瓶 牛奶&面包", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
