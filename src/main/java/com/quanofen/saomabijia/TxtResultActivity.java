/*
 * Shows a scanned code's text, time and image, and offers browser, web-search and share actions on
 * that text. The launch extras decide the path. When "islishi" is set, the entry comes from
 * history and its image is reloaded from storage into the static MainActivity.RESULT_BITMAP.
 * Otherwise a fresh scan's bitmap is written to a timestamp-named PNG and a record is stored
 * through InfoHelper. Views are bound only after that branch, because findViewId reads number,
 * time and RESULT_BITMAP to fill them.
 */
package com.quanofen.saomabijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanofen.saomabijia.util.CharPanduan;
import com.quanofen.saomiaobijia.db.AccessInfo;
import com.quanofen.saomiaobijia.db.InfoHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TxtResultActivity extends Activity implements View.OnClickListener {

	private ImageView iv_result, iv_return;
	private TextView tv_result, tv_title, tv_time;
	private Button btn_baidu, btn_liulanqi,btn_share;
	/**
	 * imagename is set only by saveImageTosd and is then reused as the stored record's ID and
	 * image name.
	 */
	private String number,time, imagename;
	private InfoHelper infoHelper;
	private SimpleDateFormat sdf1;

	@SuppressLint("SimpleDateFormat")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txtresult_activity);

		infoHelper = new InfoHelper(this);
		sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getBoolean("islishi")) {
				number = bundle.getString("number");
				time = bundle.getString("time");
				// History extras carry the image base name without its extension, so ".png" is
				// appended; if neither location holds the file, RESULT_BITMAP becomes null and the
				// ImageView is left empty.
				MainActivity.RESULT_BITMAP = getBitmap(bundle
						.getString("image") + ".png");
			}else{
				number = bundle.getString("number");
				time = bundle.getString("time");
				if(MainActivity.RESULT_BITMAP!=null){
				// This must run before the record is built, because it assigns imagename, which
				// the record uses as both its ID and its image name.
				saveImageTosd(MainActivity.RESULT_BITMAP);
				}
				AccessInfo info = new AccessInfo();
				info.setSaoMaID(imagename);
				info.setSaoMaImageName(imagename);
				info.setSaoMaPrice("");
				info.setSaoMaPlace("");
				info.setSaoMaTime(time);
				// Type code: "1" when CharPanduan.isNum accepts the text, "2" when isHttp does,
				// and "3" for anything else; the checks run in that order, so text accepted by
				// both is stored as "1".
				if (CharPanduan.isNum(number)) {
					info.setSaoMaType("1");
					info.setSaoMaContent("");
				} else if (CharPanduan.isHttp(number)) {
					info.setSaoMaType("2");
					info.setSaoMaContent("链接");
				} else {
					info.setSaoMaType("3");
					info.setSaoMaContent("文本");
				}
				info.setSaoMaTypeContent(number);
				storeDB(info);

			}
		}

		findViewId();
		setStup();
	}

	private void findViewId() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("扫描结果");

		iv_result = (ImageView) findViewById(R.id.iv_result);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_result = (TextView) findViewById(R.id.tv_result);
		
		tv_result.setMovementMethod(ScrollingMovementMethod.getInstance());
		btn_baidu = (Button) findViewById(R.id.btn_baidu);
		btn_liulanqi = (Button) findViewById(R.id.btn_liulanqi);
		btn_share = (Button) findViewById(R.id.btn_share);

		iv_result.setImageBitmap(MainActivity.RESULT_BITMAP);
		tv_result.setText(number);
		tv_time.setText(time);

	}

	/**
	 * 存储数据库
	 */
	private void storeDB(AccessInfo info) {
		infoHelper.create(info);
	}

	private void setStup() {
		btn_baidu.setOnClickListener(this);
		btn_liulanqi.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		iv_return.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_liulanqi:
			Intent intent1 = new Intent();
			intent1.setAction(Intent.ACTION_VIEW);
			// Only text that URLUtil accepts as an http or https URL is handed to a browser;
			// anything else gets a toast instead.
			if(URLUtil.isNetworkUrl(tv_result.getText().toString())){
			Uri uri1 = Uri.parse(tv_result.getText().toString());
			intent1.setData(uri1);
			startActivity(intent1);
			}else{
				Toast.makeText(this, "您扫描的不是标准网址不能通过浏览器打开", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_baidu:
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_VIEW);
			String url = "http://www.baidu.com/s?wd=";
			// Uri.encode escapes the scanned text so it stays a single query value; for example,
			// "a b" is sent as "a%20b".
			Uri uri2 = Uri.parse(url + Uri.encode(tv_result.getText().toString()));
			intent2.setData(uri2);
			startActivity(intent2);
			break;

		case R.id.btn_share:
			Intent intent3 = new Intent(Intent.ACTION_SEND);
			intent3.setType("text/plain");
			intent3.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent3.putExtra(Intent.EXTRA_TEXT, tv_result.getText().toString());
			intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent3, getTitle()));
			break;
		case R.id.iv_return:
			finish();
			break;
		}
	}

	//将扫描成功后的图片保存到本地
	public void saveImageTosd(Bitmap bitmap) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The name is the current time to the second, as 14 digits, so two saves in the same
			// second get the same name and the later write replaces the earlier file.
			imagename = sdf1.format(new Date());
			File dir = new File(App.mstrFilePathForDat);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(App.mstrFilePathForDat + "/" + imagename
					+ ".png");
			try {
				// A failure here only shows a toast; opening the FileOutputStream below is still
				// attempted, and the method returns early if that fails.
				file.createNewFile();
			} catch (IOException e) {
				Toast.makeText(this, "在保存图片时出错", Toast.LENGTH_SHORT).show();
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, "在保存图片时出错", Toast.LENGTH_SHORT).show();
				return;
			}
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "无sd卡,保存图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 获取bitmap
	 */

	public Bitmap getBitmap(String name) {
		Bitmap bMap = null;
		File file = new File(App.mstrFilePathForDat + "/" + name);
		if (file.exists()) {

			// saveImageTosd writes to this directory, so it is checked first; the SaoMaBiJia
			// folder on external storage is tried only when the file is absent and storage is
			// mounted, and every other case returns null.
			bMap = BitmapFactory.decodeFile(App.mstrFilePathForDat + "/" + name);
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			bMap = BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							.getPath() + "/SaoMaBiJia/" + name);

		}
		return bMap;

	}
}
