/*
 * Holds process-wide state and settings. onCreate fixes the scan-image directory before any screen
 * reads it, the static fields are written and read across screens, and every getter reads the one
 * private preferences file "app_settings", so a value stored there by updateType or by any other
 * writer is seen on the next call.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.quanofen.saomabijia.util.Util;

import java.io.File;

/**
 * 应用入口：扫描图片目录、当前城市、广告开关，以及服务器下发的查询设置
 */
public class App extends Application {
	/** 扫描图片保存的目录 */
	public static String mstrFilePathForDat;
	/** 定位得到的城市 */
	public static String mCity;
	/** 是否显示广告，由版本文件的第四项决定 */
	public static boolean isShowCp = false;

	private static final String SETTINGS = "app_settings";

	@Override
	public void onCreate() {
		super.onCreate();
		mstrFilePathForDat = Environment.getExternalStorageDirectory().getPath() + "/SaoMaBiJia";
	}

	/** 条形码库等下载文件的目录，不存在时创建 */
	public static String getDownloadDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), Util.dir);
		if (!dir.exists()) {
			// The result of mkdirs is not checked; the path is returned whether or not the
			// directory could be made.
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/** 状态栏颜色与标题栏一致 */
	public static void SetSatus(Activity activity) {
		// setStatusBarColor exists from API 21; on older devices the call is skipped and the
		// theme's colour stays.
		if (Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.title_bg));
		}
	}

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
	}

	/** 保存版本文件下发的查询类型 */
	public static void updateType(Context context, String type) {
		settings(context).edit().putString("type", type).commit();
	}

	/** 按查询类型选择条形码查询地址：3 为 url3，4 为 url4，其余为 url1 */
	public static String getUrl(Context context) {
		// An unset value defaults to "1", which picks url1; e.g. "3" gives url3, while "2" or "5"
		// fall through to url1 too.
		String type = settings(context).getString("type", "1");
		if ("3".equals(type)) {
			return context.getString(R.string.url3);
		} else if ("4".equals(type)) {
			return context.getString(R.string.url4);
		}
		return context.getString(R.string.url1);
	}

	/** 1 表示比价页显示 H5 页面 */
	public static int getTxmGou(Context context) {
		// 0 when never stored, so the offer list is the default view.
		return settings(context).getInt("txmgou", 0);
	}

	/** H5 比价页地址，条形码接在后面 */
	public static String getH5Url(Context context) {
		// The barcode is appended directly, so any stored value must end where the code belongs,
		// as the default does with "ean=".
		return settings(context).getString("h5url", "http://huodong.example/scancode/?ean=");
	}

	/** H5 页面最多重新加载的次数 */
	public static int getRefreshIndex(Context context) {
		// Defaults to 3 reloads.
		return settings(context).getInt("refreshindex", 3);
	}
}
