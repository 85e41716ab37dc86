/*
 * Opens ResultActivity for scanned barcodes against the stub server. It checks the product fields,
 * the scan count, the history record in InfoHelper, and the updated record the screen sends back.
 * It also checks that a recreated screen refills its price tab, that source 4 reads the maker and
 * shows an image, and that an unknown code is still recorded. "1次" on tv_cishu serves as the sign
 * that a lookup has finished.
 */
package com.quanofen.saomabijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quanofen.saomabijia.net.Network;
import com.quanofen.saomiaobijia.db.InfoHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private ResultActivity open(String number) {
        return Screens.launch(stub.server, ResultActivity.class, "number", number);
    }

    private String text(ResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedCodeShowsProductCountRecordAndUpload() throws Exception {
        final ResultActivity activity = open("6901234567892");
        Screens.waitFor(() -> text(activity, R.id.tv_cishu).equals("1次"));
        assertEquals("伊利纯牛奶250ml", text(activity, R.id.tv_goodsname));
        assertEquals("￥3.50", text(activity, R.id.tv_price));
        assertEquals("内蒙古伊利实业集团股份有限公司", text(activity, R.id.tv_csname));
        // Each scan adds one history record, whose content is the product name.
        assertEquals(1, new InfoHelper(activity).getAccessInfos().size());
        assertEquals("伊利纯牛奶250ml", new InfoHelper(activity).getAccessInfos().get(0).getSaoMaContent());
        Screens.save(activity, "result");
        // The upload runs after the screen is filled, so the test sleeps before fetching the
        // record raw and decoding it as GBK. The record must then contain the name and a count of
        // 2.
        Thread.sleep(500);
        String uploaded = Network.inputStreamTOString(Network.getResponse("http://txm-api.example/GetTxmByEan?ean=6901234567892"), "gbk");
        assertTrue(uploaded, uploaded.contains("伊利纯牛奶250ml") && uploaded.contains("\"count\":2"));
    }

    @Test
    public void aTurnedScreenFillsItsPriceTabAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("number", "6901234567892");
        // holdAnswers delays server replies until release, so setup completes before any product
        // data arrives.
        stub.server.holdAnswers();
        ActivityController<ResultActivity> screen = Robolectric.buildActivity(ResultActivity.class, intent).setup();
        stub.server.releaseAnswers();
        // The price tab fills to 50 rows on the first screen.
        Screens.waitFor(() -> FrgTbListTest.rows((ListView) screen.get().findViewById(R.id.lv_taobao)) == 50);
        // As on a device, the turned screen is laid out before the new lookup answers.
        stub.server.holdAnswers();
        // The screen is recreated and its main looper is idled while replies are still held, so
        // the new layout is in place before data arrives.
        screen.recreate();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        stub.server.releaseAnswers();
        // The view is read from the new instance, because screen.get() now returns the recreated
        // activity.
        final ListView list = (ListView) screen.get().findViewById(R.id.lv_taobao);
        Screens.waitFor(() -> FrgTbListTest.rows(list) == 50);
    }

    @Test
    public void sourceFourReadsTheMakerFromManu() throws Exception {
        // The source type is set to "4" before opening, so the lookup goes to that source.
        App.updateType(RuntimeEnvironment.getApplication(), "4");
        final ResultActivity activity = open("6920202888883");
        Screens.waitFor(() -> text(activity, R.id.tv_cishu).equals("1次"));
        assertEquals("康师傅红烧牛肉面", text(activity, R.id.tv_goodsname));
        assertEquals("康师傅控股有限公司", text(activity, R.id.tv_csname));
        // Only source 4 answers an image.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.iv_goods).getVisibility());
    }

    @Test
    public void unknownCodeIsRecordedWithoutGoodsInformation() throws Exception {
        // An unknown code shows a placeholder name. The history record stores "暂无商品信息" as its
        // content.
        final ResultActivity activity = open("6900000000001");
        Screens.waitFor(() -> text(activity, R.id.tv_cishu).equals("1次"));
        assertEquals("暂无商品名称", text(activity, R.id.tv_goodsname));
        assertEquals("暂无商品信息", new InfoHelper(activity).getAccessInfos().get(0).getSaoMaContent());
    }
}
