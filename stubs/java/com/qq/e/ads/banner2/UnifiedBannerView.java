/*
 * Stand-in for the Tencent ad SDK (GDT) banner view. There is no ad server here, so loadAD always
 * reports onNoAD to the listener on the main thread; the view itself stays empty.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
	private final String posId;
	private final UnifiedBannerADListener listener;
	private boolean destroyed;

	public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
		super(activity);
		this.posId = posId;
		this.listener = listener;
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					listener.onNoAD(new AdError(5004, "no ad for " + posId));
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
