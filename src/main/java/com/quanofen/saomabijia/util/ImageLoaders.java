package com.quanofen.saomabijia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 把网络图片显示到 ImageView，经 AsyncImageLoader 的文件和内存缓存
 */
public class ImageLoaders {
	private Context context;
	private AsyncImageLoader loader = new AsyncImageLoader();

	public ImageLoaders(Context context) {
		this.context = context;
	}

	public void DisplayImage(String url, final ImageView imageView) {
		// The tag keeps a recycled row from showing an image that arrives for its old URL.
		imageView.setTag(url);
		Bitmap cached = loader.loadDrawable(context, url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				if (imageDrawable != null && imageUrl.equals(imageView.getTag())) {
					imageView.setImageBitmap(imageDrawable);
				}
			}
		});
		if (cached != null) {
			imageView.setImageBitmap(cached);
		}
	}
}
