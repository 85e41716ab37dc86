/*
 * Loads bitmaps for image URLs from three places: a soft-reference map in memory, a file in the
 * app cache directory, and the network. loadDrawable returns a bitmap from memory at once when it
 * can. Otherwise it returns null, queues loadImageFromUrl on the executor, stores the result in
 * the map and posts it through a Handler to the ImageCallback. loadImageFromUrl reuses the cache
 * file when it exists, otherwise downloads it, and then decodes with a sample size picked from the
 * file length. The static isCompress flag is shared by every instance and is cleared by the next
 * decode.
 */
package com.quanofen.saomabijia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";
	// 软引用是一种相对强引用弱化了一些的引用，可以让JVM 对这个对象进行回收。
	// 将图片的软引用放到hashmap中，以便重复使用
	// The download thread writes it while the UI thread reads it.
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache;
	private ThreadPoolExecutor executor;
	private BlockingQueue queue;
	public static boolean isCompress = false;

	public AsyncImageLoader() {
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		queue = new LinkedBlockingQueue();
		// The queue is an unbounded LinkedBlockingQueue, so the executor never grows past its
		// single core thread; tasks wait in the queue and downloads run one after another.
		executor = new ThreadPoolExecutor(1, 50, 180, TimeUnit.SECONDS, queue);
	}

	public void clear() {
		if (imageCache != null) {
			imageCache.clear();
		}
	}

	public Bitmap loadDrawable(final Context context, final String imageUrl,
			final ImageCallback imageCallback) {
		// 如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			// The key can be present while the soft reference has been cleared by the collector,
			// or holds null after a failed load; in both cases the code falls through and loads
			// again.
			Bitmap cached = imageCache.get(imageUrl).get();
			if (cached != null) {
				return cached;
			}
		}
		// 缓存中没有图像，则从网络上取出数据，并将取出的数据缓存到内存中
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		executor.execute(new Runnable() {
			public void run() {
				// 加载图片
				Bitmap bitmap = loadImageFromUrl(context, imageUrl);
				// A null bitmap is stored too, and the next loadDrawable treats it as a miss.
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				Message message = handler.obtainMessage(0, bitmap);
				handler.sendMessage(message);
			}
		});
		// Null means the image is pending; the callback later delivers it, or delivers null if
		// loading failed.
		return null;
	}

	/**
	 * Receives the loaded bitmap together with the URL it was requested for, so one callback can
	 * tell requests apart.
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	public static Bitmap loadImageFromUrl(Context context, String URL) {
		Bitmap bitmap = null;
		if (URL == null) {
			return null;
		}
		String filename = "";
		if (URL != null && URL.length() != 0) {
			// 缓存文件名取URL最后一段及其前8个字符
			filename = URL.substring(URL.lastIndexOf("/") - 8).replace("/",
					"_");
		}
		// For a URL ending in /12345678/pic.jpg the name is 12345678_pic.jpg, so the same URL
		// always maps to the same cache file.
		File file = new File(context.getCacheDir(), filename);
		// A path that does not exist is never a directory, so this branch runs exactly when no
		// cache file exists yet.
		if (!file.exists() && !file.isDirectory()) {

			try {
				FileOutputStream fos = new FileOutputStream(file);
				InputStream inputStream = null;
				URL url = new URL(URL);
				inputStream = url.openStream();
				// Bytes are copied one at a time until read returns -1 at the end of the stream.
				int respInt = inputStream.read();
				while (respInt != -1) {
					fos.write(respInt);
					respInt = inputStream.read();
				}
				fos.close();
				inputStream.close();
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// When isCompress is set, this one decode keeps full size and clears the flag for
				// later calls. Otherwise bigger files get bigger sample sizes. For example, a 100
				// KB file is under 300 KB, so it decodes with inSampleSize 4, which makes each
				// side about a quarter of the original.
				if (isCompress) {
					opts.inSampleSize = 1;
					isCompress = false;
				} else if (file.length() < 1024 * 20) {
					opts.inSampleSize = 1;
				} else if (file.length() < 1024 * 50) {
					opts.inSampleSize = 2;
				} else if (file.length() < 1024 * 300) {
					opts.inSampleSize = 4;
				} else if (file.length() < 1024 * 800) {
					opts.inSampleSize = 6;
				} else if (file.length() < 1024 * 1024) {
					opts.inSampleSize = 8;
				} else {
					opts.inSampleSize = 10;
				}
				// RGB_565 uses 2 bytes per pixel, so an 800x600 bitmap takes 960,000 bytes, half
				// of what ARGB_8888 needs.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				// 一张图片的大概内存=图片宽*图片高*单位像素占用的字节数
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
			} catch (IOException e) {
				Log.e(TAG, e.toString() + "图片下载及保存时出现异常！");
				// No cache file is left behind, so the next call downloads again.
				file.delete();
			}

		} else {
			// On a cache hit the stored file is decoded with the same size rules, and the network
			// is not touched.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (isCompress) {
				opts.inSampleSize = 1;
				isCompress = false;
			} else if (file.length() < 1024 * 20) {
				opts.inSampleSize = 1;
			} else if (file.length() < 1024 * 50) {
				opts.inSampleSize = 2;
			} else if (file.length() < 1024 * 300) {
				opts.inSampleSize = 4;
			} else if (file.length() < 1024 * 800) {
				opts.inSampleSize = 6;
			} else if (file.length() < 1024 * 1024) {
				opts.inSampleSize = 8;
			} else {
				opts.inSampleSize = 10;
			}
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		}
		return bitmap;

	}

}
