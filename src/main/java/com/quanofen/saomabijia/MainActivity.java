/*
 * Home screen that routes each entry button to its screen and turns camera results into lookups. A
 * scan returns a camera thumbnail that decode reads with zxing; the bitmap is kept in
 * RESULT_BITMAP and ResultActivity opens for all-digit codes, TxtResultActivity for any other
 * text. A photo is written to the file from ImageUtil and TaoByNameActivity is then opened. The
 * privacy dialog appears on each start until its accept button has stored the flag.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.ImageUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.quanofen.saomabijia.util.CharPanduan;
import com.quanofen.saomabijia.view.YingsizcDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * 首页：扫码、拍照识图、搜索、历史记录、附近超市、设置
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/** 最近一次扫描的图片，结果界面显示并保存它 */
	public static Bitmap RESULT_BITMAP;

	/**
	 * The two request codes keep the two camera launches apart in onActivityResult.
	 */
	private static final int REQUEST_SCAN = 1;
	private static final int REQUEST_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		App.SetSatus(this);
		// Each id must exist in act_main, or findViewById returns null and the loop throws.
		int[] entries = {R.id.btn_scan, R.id.btn_photo, R.id.btn_search_code, R.id.btn_search_name,
				R.id.btn_history, R.id.btn_map, R.id.btn_set};
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}
		final SharedPreferences sp = getSharedPreferences("privacy", MODE_PRIVATE);
		// Only the accept button stores the flag; the cancel button closes the home screen.
		if (!sp.getBoolean("agreed", false)) {
			YingsizcDialog dialog = new YingsizcDialog(this);
			dialog.setDialogClickListener(new YingsizcDialog.OnDialogClickListener() {
				@Override
				public void onCancelBtnClick() {
					finish();
				}

				@Override
				public void onGoBtnClick() {
					sp.edit().putBoolean("agreed", true).commit();
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_scan:
				// No EXTRA_OUTPUT is given, so the camera hands back a small bitmap in the "data"
				// extra, which decode reads below.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_SCAN);
				break;
			case R.id.btn_photo:
				Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The full-size photo goes to this file; the photo branch below reads nothing from
				// the returned intent.
				photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtil.getSaveFile(getApplicationContext())));
				startActivityForResult(photo, REQUEST_PHOTO);
				break;
			case R.id.btn_search_code:
				startActivity(new Intent(this, SearChByTiaomaAcitivity.class));
				break;
			case R.id.btn_search_name:
				startActivity(new Intent(this, MySearchByGoodsNameActivity.class));
				break;
			case R.id.btn_history:
				startActivity(new Intent(this, SaoMaHistoryActivity.class));
				break;
			case R.id.btn_map:
				startActivity(new Intent(this, SuperMarketActivity.class));
				break;
			case R.id.btn_set:
				startActivity(new Intent(this, SetActivity.class));
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed captures end here without a message.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_PHOTO) {
			Intent intent = new Intent(this, TaoByNameActivity.class);
			// Only the fixed value "1" is passed under "name"; no decoded text or image goes with
			// it.
			intent.putExtra("name", "1");
			startActivity(intent);
		} else if (requestCode == REQUEST_SCAN && data != null && data.getExtras() != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// A missing thumbnail is handled like an undecodable one: both show the retry toast.
			String text = bitmap == null ? null : decode(bitmap);
			if (text == null) {
				Toast.makeText(this, "未识别到条码，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			// Stored only once a code was found, so the next screen gets the image that produced
			// this code.
			RESULT_BITMAP = bitmap;
			Intent intent;
			// e.g. "6901234567892" matches and goes to the price lookup; a URL or "abc123" goes to
			// the text screen stamped with the current minute as "time".
			if (CharPanduan.isNum(text)) {
				intent = new Intent(this, ResultActivity.class);
			} else {
				intent = new Intent(this, TxtResultActivity.class);
				intent.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			}
			intent.putExtra("number", text);
			startActivity(intent);
		}
	}

	/** zxing 识别图片中的一维码或二维码，没有时返回 null */
	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel; a 160x120 thumbnail needs 19,200 entries.
		int[] pixels = new int[width * height];
		// A stride equal to width packs the rows back to back, the layout RGBLuminanceSource
		// reads.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER trades decoding speed for a more thorough search of the small image.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
