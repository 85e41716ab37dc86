/*
 * Shows a web page in a WebView, taking the address from the "url" extra and the title from the
 * "name" extra. init sets up JavaScript, DOM storage, caching, zoom and download handling, then
 * loads the address. The chrome client moves the progress bar and hides it at 100, and the view
 * client hides it when a page finishes and shows it again when a link is followed. The back key
 * steps back through the WebView history before it leaves the screen, and the browser icon passes
 * the address to Util.turnLLQ.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanofen.saomabijia.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PoiInfoWebAct extends Activity implements View.OnClickListener {
	WebView webview;
	ProgressBar pb;
	TextView tv_title;
	String name;
	String time;
	ImageView iv_return,iv_llq;

	List<Integer> dys = new ArrayList<Integer>();
	private String url;
	private boolean isBack = false;
	private PopupWindow pop;
	private View popview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_poiinfoweb);

		webview = (WebView) findViewById(R.id.webview);
		pb = (ProgressBar) findViewById(R.id.progressbar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_llq = (ImageView) findViewById(R.id.iv_llq);
		iv_llq.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		Bundle b = getIntent().getExtras();
		// Kept in a field and never updated on navigation, so the browser button always opens this
		// first address, not the page currently shown.
		url = b.getString("url");
		tv_title.setText(b.getString("name"));
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		WebSettings webSettings = webview.getSettings();
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBlockNetworkImage(false);
		// 设置支持dom-storage
		webSettings.setDomStorageEnabled(true);
		// 设置支持缓存dom-Storage
		webSettings.setDatabaseEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
		// A private app directory named "cache" is used as the database path.
		String cacheDirPath = getDir("cache", Context.MODE_PRIVATE)
				.getPath();
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB limit for the application cache.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setDatabasePath(cacheDirPath);

		// 下载支持
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		// These two file-URL settings exist only from API 16 (Jelly Bean) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		// 设置支持Application Caches
		webSettings.setAppCacheEnabled(true);
		String appCachePath = getApplicationContext().getFilesDir()
				.getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setBuiltInZoomControls(true); // 启用内置缩放装置
		// 启用插件
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		pb.setVisibility(View.VISIBLE);
		pb.setMax(100);
		webview.loadUrl(url);
		webview.setWebViewClient(new myWebViewClient());
		webview.setWebChromeClient(new myWebChromeClient());

	}

	/**
	 * webview 下载支持：交给系统打开下载链接
	 * */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Passes the download link to whatever app handles ACTION_VIEW for that URI, so the
			// WebView saves nothing itself.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first moves back through page history; only when there is no history does the
		// activity handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			isBack = true;
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private class myWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (null == pb) {
				return;
			} else {
				pb.setProgress(newProgress);
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				}
			}
			pb.postInvalidate();
			super.onProgressChanged(view, newProgress);
		}
	}

	private class myWebViewClient extends WebViewClient {

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (null == pb) {
				return;
			} else {
				if (pb.getVisibility() == View.VISIBLE) {
					pb.setVisibility(View.GONE);
				}
			}

		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Shows the bar again when a link is followed; returning the super result leaves the
			// WebView to load the link itself.
			pb.setVisibility(View.VISIBLE);
			pb.setMax(100);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the first address in a browser.
		case R.id.iv_llq: // 在浏览器中打开
			if (url != null) {
				Util.turnLLQ(this, url);
			}

			break;

		case R.id.iv_return: // 返回
			this.finish();
			break;
		}
	}
	
}
