/*
 * Seeds two scan records and a PNG named after the second record's image name, then checks the
 * scan history and its records. setUp runs before every test, so each test starts with both
 * records and the photo. Updates made through InfoHelper must persist, whether the record came
 * from the list or was found by ID. The history screen lists the newest record first, and a tap
 * opens a screen chosen by the record's type. A long press deletes one record with its photo,
 * tv_delete clears all, and an empty history shows tv_nojilu instead of the list.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanofen.saomiaobijia.db.AccessInfo;
import com.quanofen.saomiaobijia.db.InfoHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Scan history (SaoMaHistoryActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaoMaHistoryActivityTest {
    /**
     * The photo belongs to the second record, so the long-press test can check that deleting that
     * record removes it.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // External storage is marked as mounted, so code that checks storage state sees it as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InfoHelper db = new InfoHelper(RuntimeEnvironment.getApplication());
        // IDs are timestamps. The second record is the newer one, so the history screen lists it
        // first.
        db.create(record("20261201080000", "1", "6901234567892", "伊利纯牛奶250ml", "3.50", "伊利"));
        db.create(record("20261202080000", "2", "https://shop.example/p", "链接", "", ""));
        // The photo is stored under App.mstrFilePathForDat as the record's image name plus ".png".
        // The parent folders are created because they may not exist yet.
        photo = new File(App.mstrFilePathForDat, "20261202080000.png");
        photo.getParentFile().mkdirs();
        // A small 20x20 bitmap is written as a PNG so that a real file exists to be deleted.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Builds a record whose ID doubles as its image name, which ties it to the photo file.
     */
    private static AccessInfo record(String id, String type, String content, String name, String price, String place) {
        AccessInfo info = new AccessInfo();
        info.setSaoMaID(id);
        info.setSaoMaImageName(id);
        info.setSaoMaType(type);
        info.setSaoMaTypeContent(content);
        info.setSaoMaContent(name);
        // Index 7 of the ID is the day's last digit, so each record's time string matches the day
        // encoded in its ID.
        info.setSaoMaTime("2026-12-0" + id.charAt(7) + " 08:00");
        info.setSaoMaPrice(price);
        info.setSaoMaPlace(place);
        return info;
    }

    @Test
    public void aRecordReadBackCanBeUpdated() {
        InfoHelper db = new InfoHelper(RuntimeEnvironment.getApplication());
        // getAccessInfos lists the older record first, the reverse of the screen's order. Updating
        // the copy read from the list must persist.
        AccessInfo listed = db.getAccessInfos().get(0);
        listed.setSaoMaPrice("3.80");
        assertTrue(db.update(listed));
        // A record found by ID shows the earlier update, and updating it again is seen by the
        // list.
        AccessInfo found = db.getAccessInfo("20261201080000");
        assertEquals("3.80", found.getSaoMaPrice());
        found.setSaoMaPlace("伊利集团");
        assertTrue(db.update(found));
        assertEquals("伊利集团", db.getAccessInfos().get(0).getSaoMaPlace());
    }

    /**
     * Builds the row view straight from the adapter and reads its type-content text.
     */
    private static String typeContent(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_typecontent)).getText().toString();
    }

    @Test
    public void recordsNewestFirstOpenByTheirType() throws Exception {
        SaoMaHistoryActivity activity = Robolectric.buildActivity(SaoMaHistoryActivity.class).setup().get();
        Screens.save(activity, "history");
        ListView list = (ListView) activity.findViewById(R.id.lv_histroy);
        // The screen shows the newer link record first and the barcode second.
        assertEquals("https://shop.example/p", typeContent(list, 0));
        assertEquals("6901234567892", typeContent(list, 1));

        // A type "1" record opens ResultActivity with islishi true, the name, and the place under
        // the key "palce" as spelled.
        list.performItemClick(null, 1, 1);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("islishi", false));
        assertEquals("伊利纯牛奶250ml", result.getStringExtra("name"));
        assertEquals("伊利", result.getStringExtra("palce"));

        // A type "2" record opens TxtResultActivity with its content under "number".
        list.performItemClick(null, 0, 0);
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(TxtResultActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("https://shop.example/p", text.getStringExtra("number"));
    }

    @Test
    public void longPressDeletesOneWithItsPhotoAndDeleteClearsAll() {
        SaoMaHistoryActivity activity = Robolectric.buildActivity(SaoMaHistoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_histroy);
        // The long-click listener is called directly on position 0, the newer record that owns the
        // photo. Item 0 of its dialog deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new InfoHelper(activity).getAccessInfos().size());
        // Deleting the record must also delete its photo file.
        assertFalse(photo.exists());

        // Clearing all is confirmed with the positive button. Idling the main looper runs any
        // posted work before the counts are checked.
        activity.findViewById(R.id.tv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, new InfoHelper(activity).getAccessInfos().size());
    }

    @Test
    public void emptyHistorySaysSo() {
        // All records are removed before launch, so the screen opens on an empty history.
        new InfoHelper(RuntimeEnvironment.getApplication()).delete();
        SaoMaHistoryActivity activity = Robolectric.buildActivity(SaoMaHistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_nojilu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_histroy).getVisibility());
    }
}
