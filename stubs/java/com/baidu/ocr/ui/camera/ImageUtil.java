/*
 * Stand-in for the Baidu OCR UI helper: the file the camera writes the photo to.
 */
package com.baidu.ocr.ui.camera;

import android.content.Context;

import java.io.File;

public class ImageUtil {
	public static File getSaveFile(Context context) {
		return new File(context.getFilesDir(), "pic.jpg");
	}
}
