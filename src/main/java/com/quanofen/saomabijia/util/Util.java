/*
 * Keeps a barcode in txm.txt under App.getDownloadDir(), stored as text of the form
 * version:barcode. writeToSDcardFile appends to the file, getTxm and getTxmVersion read it back
 * split on colons, and isTxmFileExit and delteTxmFile test for the file and remove it. It also has
 * helpers that open a link through a view intent and copy text to the clipboard.
 */
package com.quanofen.saomabijia.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quanofen.saomabijia.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Util {
	/** 条形码的文件夹的名字 */
	public static final String dir = "BiJia";
	public static final String Path = "txm.txt";

	public static void writeToSDcardFile(String str) {
		try {

			File en_dir = new File(App.getDownloadDir());
			if (en_dir.exists() != true) {
				// mkdir creates only the last directory level, so the download directory's parent
				// must already exist.
				en_dir.mkdir();
			}

			File file = new File(en_dir + File.separator + Path);
			if (file.exists() != true) {
				file.createNewFile();
			}

			// Append mode adds each call's text to the end of the file, so replacing the stored
			// value needs delteTxmFile first.
			FileOutputStream outStream = new FileOutputStream(file, true);
			outStream.write(str.getBytes());// str.getBytes()将字符串转换成byte字节码
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public static boolean isTxmFileExit() {
		File txm = new File(App.getDownloadDir() + "/" + Path);
		if (!txm.exists()) {
			return false;
		}
		return true;
	}

	public static void delteTxmFile() {
		File file = new File(App.getDownloadDir() + "/" + Path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 从文件中读取条形码（冒号后的部分）
	 * */
	public static String getTxm() {
		File txm = new File(App.getDownloadDir() + "/" + Path);
		if (!txm.exists()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(txm);
			int i = -1;
			while ((i = fis.read()) != -1) {
				// Each byte becomes one char, so only single-byte text such as ASCII comes back
				// intact.
				sb.append((char) i);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// For "3:6901234567890" this gives ["3", "6901234567890"], and the barcode is returned.
		// Text with no colon gives a single element, so an empty string is returned.
		String[] split = sb.toString().split(":");
		if (split != null && split.length > 1) {
			return split[1];
		} else {
			return "";
		}
	}

	/**
	 * 条形码的版本（冒号前的部分）
	 * */
	public static String getTxmVersion() {
		File txm = new File(App.getDownloadDir() + "/" + Path);
		if (!txm.exists()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(txm);
			int i = -1;
			while ((i = fis.read()) != -1) {
				sb.append((char) i);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// split always returns at least one element, so a file with no colon returns its whole
		// text, and an empty file returns "".
		String[] split = sb.toString().split(":");
		if (split != null && split.length > 0) {
			return split[0];
		} else {
			return "1";
		}

	}

	/**
	 * 用浏览器打开链接
	 * */
	public static void turnLLQ(Context context, String str) {
		// ACTION_VIEW on the parsed Uri lets the system pick an app that can show it.
		// startActivity throws ActivityNotFoundException if no app can handle it.
		Uri uri = Uri.parse(str);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/*
	 * 复制到剪贴板
	 */
	public static void copyTojqb(final String text, Context context) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces the clipboard's current content with the given text.
		cmb.setText(text);
	}

}
