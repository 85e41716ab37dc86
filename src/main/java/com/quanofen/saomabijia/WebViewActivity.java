/*
 * Shows a web page inside the app for the URL passed in the launching intent's "url" extra, with
 * back, forward, reload, jump-to-first and close controls. The WebChromeClient drives the progress
 * bar as a page loads. The WebViewClient hides that bar when a page finishes and sets the back and
 * forward buttons from the WebView's history. Links whose scheme does not start with http or ftp
 * are turned into intents and given to other apps instead of being loaded in the WebView.
 */
package com.quanofen.saomabijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class WebViewActivity extends Activity implements View.OnClickListener {
	private ImageView btn_first;
	private Button btn_back, btn_foward, btn_menu, btn_stop;
	private ProgressBar pb;
	private PopupWindow pop;
	private View popview;
	private TextView cprogressbar;
	private WebView webview;

	private ArrayList<String> list;
	private String url = "http://m.hunantv.com/#/index";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		list = new ArrayList<String>();
		list.add("取消加载");
		list.add("收藏");
		// The launching intent must carry extras; its "url" string replaces the field's default
		// before init() loads it.
		url = this.getIntent().getExtras().getString("url");
		findViewId();
		init();
		setEvents();
	}

	private void findViewId() {
		webview = (WebView) findViewById(R.id.webview);
		pb = (ProgressBar) findViewById(R.id.progressbar);
		cprogressbar = (TextView) findViewById(R.id.cprogressbar);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_foward = (Button) findViewById(R.id.btn_foward);
		btn_first = (ImageView) findViewById(R.id.btn_first);
		btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_stop = (Button) findViewById(R.id.btn_stop);
		// The reload button starts enabled with the refresh icon, while setEvents disables back
		// and forward until a finished page reports history.
		btn_stop.setEnabled(true);
		btn_stop.setBackgroundResource(R.drawable.webviewtab_refresh);
	}

	private void init() {
		WebSettings websettings = webview.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setPluginState(WebSettings.PluginState.ON);
		websettings.setJavaScriptEnabled(true);
		// 允许脚本自动打开窗口
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setBlockNetworkImage(false);
		websettings.setDomStorageEnabled(true);
		websettings.setAppCacheEnabled(false);
		websettings.setDatabaseEnabled(true);
		websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cap.
		websettings.setAppCacheMaxSize(1024 * 1024 * 8);
		// getDir returns, creating it if needed, a private app directory named from "cache", and
		// WebView database storage is placed there.
		String appCachePath = getDir("cache", Context.MODE_PRIVATE).getPath();
		websettings.setDatabasePath(appCachePath);
		pb.setVisibility(View.VISIBLE);
		cprogressbar.setVisibility(View.VISIBLE);
		pb.setMax(100);
		webview.loadUrl(url);
		webview.setWebViewClient(new myWebViewClient());
		webview.setWebChromeClient(new myWebChromeClient());
	}

	@SuppressWarnings("deprecation")
	private void setEvents() {
		btn_back.setOnClickListener(this);
		btn_foward.setOnClickListener(this);
		btn_back.setEnabled(false);
		btn_back.setBackgroundResource(R.drawable.webviewtab_backl);
		btn_foward.setBackgroundResource(R.drawable.webviewtab_forward);
		btn_foward.setEnabled(false);
		btn_first.setOnClickListener(this);
		btn_menu.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
	}

	private class myWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// Progress runs from 0 to 100 against pb's max of 100; only a full load hides the bar
			// and its text here, and onPageFinished hides them too.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
				cprogressbar.setVisibility(View.GONE);
			}
			pb.postInvalidate();
			super.onProgressChanged(view, newProgress);
		}
	}

	private class myWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (pb.getVisibility() == View.VISIBLE) {
				pb.setVisibility(View.GONE);
			}
			if (cprogressbar.getVisibility() == View.VISIBLE) {
				cprogressbar.setVisibility(View.GONE);
			}
			// History can change with every load, so the button states are recomputed after each
			// finished page, not only on clicks.
			if (webview.canGoForward()) {
				btn_foward.setEnabled(true);
				btn_foward.setBackgroundResource(R.drawable.webviewtab_forward);
			} else {
				btn_foward.setEnabled(false);
				btn_foward
						.setBackgroundResource(R.drawable.webviewtab_forward_disable);
			}
			if (webview.canGoBack()) {
				btn_back.setEnabled(true);
				btn_back.setBackgroundResource(R.drawable.webviewtab_backl);
			} else {
				btn_back.setEnabled(false);
				btn_back.setBackgroundResource(R.drawable.webviewtab_back_disable);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The bar is shown before the decision and hidden again when another app takes the
			// link, because the WebView then loads nothing.
			pb.setVisibility(View.VISIBLE);
			cprogressbar.setVisibility(View.VISIBLE);
			pb.setMax(100);
			if (shouldOverrideUrlLoadingByApp(view, url)) {
				pb.setVisibility(View.GONE);
				cprogressbar.setVisibility(View.GONE);
				return true;
			} else
				return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private boolean shouldOverrideUrlLoadingByApp(WebView view, String url) {

		// startsWith("http") already matches https, so http, https and ftp links all stay in the
		// WebView.
		if (url.startsWith("http") || url.startsWith("https")
				|| url.startsWith("ftp")) {
			return false;
		}

		// 其他scheme的url不交给WebView加载
		else {
			Intent intent;
			try {
				// URI_INTENT_SCHEME turns "intent:" URIs into the intent they encode and other
				// schemes into a view intent on that data; a URL that cannot be parsed returns
				// false and is left to the WebView.
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			} catch (URISyntaxException e) {
				return false;
			}

			// Clearing the component makes the system pick the handler by action and data instead
			// of by a class named inside the URL.
			intent.setComponent(null);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// If no app matches, the exception is only logged and true is still returned, so
				// the WebView does not load the link.
				e.printStackTrace();
			}
			// The app for this scheme opens it. Returning true means the WebView does not load it.
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks page history first and closes the activity only when there is no
		// earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (webview.canGoBack()) {
				webview.goBack();
			}
			// Forward is re-evaluated right after stepping back, since a step back usually makes
			// forward possible.
			if (webview.canGoForward()) {
				btn_foward.setEnabled(true);
				btn_foward.setBackgroundResource(R.drawable.webviewtab_forward);
			} else {
				btn_foward.setEnabled(false);
				btn_foward
						.setBackgroundResource(R.drawable.webviewtab_forward_disable);
			}
			break;
		case R.id.btn_foward:
			if (webview.canGoForward()) {
				webview.goForward();
			}
			if (webview.canGoBack()) {
				btn_back.setEnabled(true);
				btn_back.setBackgroundResource(R.drawable.webviewtab_backl);
			} else {
				btn_back.setEnabled(false);
				btn_back.setBackgroundResource(R.drawable.webviewtab_back_disable);
			}
			break;
		case R.id.btn_stop:
			webview.reload();
			break;
		case R.id.btn_first:
			// The current index counts from 0, so stepping by its negative reaches the first
			// entry; for example, index 3 gives goBackOrForward(-3) and lands on index 0.
			WebBackForwardList webbacklist = webview.copyBackForwardList();
			int index = webbacklist.getCurrentIndex();
			webview.goBackOrForward(-index);
			break;
		case R.id.btn_menu:
			finish();
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added; the method only returns true.
		return true;
	}

}
