/*
 * Downloads an APK on a worker thread, then on the main thread opens the package installer for it
 * or shows a failure toast. Each start carries its own URL and version, names the file after the
 * version in App's download directory, and stops the service by its own startId when done.
 */
package com.quanofen.saomabijia.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.quanofen.saomabijia.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到下载目录，完成后打开安装界面
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A missing "version" extra still yields a file name, ending in "null.apk".
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		final String version = intent.getStringExtra("version");
		// The toast and the installer launch must run on the main looper, so the worker posts its
		// result here.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final File file = new File(App.getDownloadDir(), "saomabijia_" + version + ".apk");
				final boolean ok = download(downloadUrl, file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							openFile(file);
						} else {
							Toast.makeText(DownloadService.this, "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
						}
						// stopSelf(startId) stops the service only if no later start arrived, so a
						// second download keeps it alive.
						stopSelf(startId);
					}
				});
			}
		}.start();
		// If the process dies mid-download the service is not restarted and that download is
		// dropped.
		return START_NOT_STICKY;
	}

	private boolean download(String downloadUrl, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			// Only the connect timeout is set; reads use the connection default.
			conn.setConnectTimeout(10000);
			// 4xx and 5xx responses fail before any file is opened.
			if (conn.getResponseCode() >= 400) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
