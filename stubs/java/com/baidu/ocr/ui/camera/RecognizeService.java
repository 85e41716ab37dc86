/*
 * Stand-in for the Baidu OCR general recognition service. It hands the image to the tesseract
 * command (Chinese simplified model) and answers in the service's JSON shape:
 * {"words_result":[{"words":"..."}, ...]}, one entry per non-empty line, on the main thread.
 */
package com.baidu.ocr.ui.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RecognizeService {

	public interface ServiceListener {
		void onResult(String result);
	}

	public static void recGeneralBasic(Context ctx, final String filePath, final ServiceListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final String result = recognize(filePath);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(result);
					}
				});
			}
		}.start();
	}

	static String recognize(String filePath) {
		JSONArray words = new JSONArray();
		try {
			Process process = new ProcessBuilder("tesseract", filePath, "stdout", "-l", "chi_sim")
					.redirectErrorStream(false).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// tesseract spaces out Chinese characters; the service gives them joined.
				String text = line.trim().replaceAll("(?<=[\\u4e00-\\u9fa5])\\s+(?=[\\u4e00-\\u9fa5])", "");
				if (!text.isEmpty()) {
					words.put(new JSONObject().put("words", text));
				}
			}
			process.waitFor();
			return new JSONObject().put("words_result_num", words.length()).put("words_result", words).toString();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return new JSONObject().put("error_code", 216100).put("error_msg", String.valueOf(e.getMessage())).toString();
			} catch (JSONException je) {
				return "{}";
			}
		}
	}
}
