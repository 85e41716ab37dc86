/*
 * Shows goods found for a barcode, either as a paged list fetched from a server or, when
 * App.getTxmGou returns 1, as a web page for the code. LoadTBdata starts it: GetGoodsListAsyncTask
 * fetches page 1 for the EAN, and if that gives nothing, setNodata retries once with the goods
 * name. Later pages come from loadMoreData on a worker thread, started by the scroll listener when
 * scrolling stops at the footer, and reach the list through mHandler on the UI thread;
 * pull-to-refresh reloads page 1. mCurPage, pageCount, isFinishMore and isNoDataByean are shared
 * by these paths and decide whether another page is fetched and which term is searched. In web
 * mode a JavaScript bridge reports the first div's style after each page load and may reload the
 * page a limited number of times.
 */
package com.quanofen.saomabijia.frag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanofen.saomabijia.App;
import com.quanofen.saomabijia.R;
import com.quanofen.saomabijia.ResultActivity;
import com.quanofen.saomabijia.WebViewActivity;
import com.quanofen.saomabijia.net.Network;
import com.quanofen.saomabijia.util.GetTaobaoUrl;
import com.quanofen.saomabijia.util.GoodsListImageAndTextListAdapter;
import com.quanofen.saomabijia.util.MyListView;
import com.quanofen.saomabijia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the retry hint, and ResultActivity.UpdateTaoBao so it
 * can be handed the goods name and barcode through LoadTBdata.
 */
public class FrgTbList extends Fragment implements View.OnClickListener, ResultActivity.UpdateTaoBao {
    private static final String ARG_NAME = "arg_name";
    /**
     * Inflated once and then reused: later onCreateView calls return this same view, so every view
     * field found from it stays valid when the fragment's view is recreated.
     */
    View rootView;
    private MyListView lv_taobao;
    private GoodsListImageAndTextListAdapter goodslistadapter;
    private LinearLayout ll_progress;
    private TextView tv_notaobao;
    private LinearLayout ll_web;
    private LinearLayout ll_taobao_list;
    String[] txm;
    private int lastVisibleIndex;     //当前页面的最后一个下标
    // 总页数
    public int pageCount;
    public Button bt;
    /**
     * Footer row holding the load-more button bt and the progress row pg; it is attached to the
     * list only while the last page fetched was full, and bt and pg are swapped to show whether a
     * load is running.
     */
    public View moreView;
    public RelativeLayout pg;
    String goodsname;
    private WebView webview;
    private ProgressBar pb;
    private TextView cprogressbar;
    GetGoodsListAsyncTask getGoodsListAsyncTask;
    /**
     * Rows shown by goodslistadapter, one map per item with the keys name, img2, url, price,
     * originalPrice, area and act; a new search or a refresh builds a new list and adapter, while
     * pages from loadMoreData are appended in mHandler.
     */
    private ArrayList<HashMap<String, Object>> arraylist;
    String di = "total_sales_aes";//按照销量进行升序排序
    String gao = "total_sales_des";//按照销量进行降序排序
    String moren = "tk_total_sales_des";//按照商品综合排名降序排序
    private boolean isNoDataByean;//根据条形码返回不到数据
    private boolean isShuaXinSuccess;//刷新是否成功
    // 记录当前页面
    public int mCurPage = 1;
    // 每次加载数
    private int mPageNum = 50;
    // 条形码
    String ean;
    // 是否加载完
    public boolean isFinishMore = true;
    /**
     * Message codes: 0 means a further page, in msg.obj, joins the list and the adapter is
     * refreshed, 1 means there was no further page, 2 means the fetch or parse failed, and 3 shows
     * the "json" string of the message data as a toast. Cases 0 to 2 all re-enable load-more by
     * setting isFinishMore and swapping the progress row back to the button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    bt.setVisibility(View.VISIBLE);
                    pg.setVisibility(View.GONE);
                    // pageCount is non-zero only after a short page arrived, so the footer is
                    // dropped; while it is still 0 the footer is put back if missing, ready for
                    // the next page.
                    if (pageCount != 0) {
                        lv_taobao.removeFooterView(moreView);
                    } else if (lv_taobao.getFooterViewsCount() == 0) {
                        lv_taobao.addFooterView(moreView);
                    }
                    arraylist.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    goodslistadapter.notifyDataSetChanged();
                    // The guard is cleared only after the page is in place, so the scroll listener
                    // can queue the next load only from then on.
                    isFinishMore = true;
                    break;

                case 1:
                    isFinishMore = true;
                    bt.setVisibility(View.VISIBLE);
                    pg.setVisibility(View.GONE);
                    break;
                case 2:
                    isFinishMore = true;
                    bt.setVisibility(View.VISIBLE);
                    pg.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    String json = bundle.getString("json");
                    Toast.makeText(getActivity(), json, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views and listeners are set up on the first call only; on later calls the cached
        // rootView is returned as is.
        if (rootView == null) {
            txm = Util.getTxm().split(",");
            rootView = inflater.inflate(R.layout.frg_taobaolist, container, false);
            // 初始化
            lv_taobao = (MyListView) rootView.findViewById(R.id.lv_taobao);// 商品信息
            tv_notaobao = (TextView) rootView.findViewById(R.id.tv_notaobao);// 没有淘宝商品提示
            ll_progress = (LinearLayout) rootView
                    .findViewById(R.id.ll_progress);
            webview = (WebView) rootView.findViewById(R.id.webview);
            pb = (ProgressBar) rootView.findViewById(R.id.progressbar);
            cprogressbar = (TextView) rootView
                    .findViewById(R.id.cprogressbar);
            ll_taobao_list = (LinearLayout) rootView
                    .findViewById(R.id.ll_taobao_list);
            ll_web = (LinearLayout) rootView.findViewById(R.id.ll_web);
            // Inflated without a parent; it becomes a list footer only when a full page arrives.
            moreView = getActivity().getLayoutInflater().inflate(R.layout.moredata, null);
            bt = (Button) moreView.findViewById(R.id.bt_load);
            pg = (RelativeLayout) moreView.findViewById(R.id.pg);
            // 事件处理
            tv_notaobao.setOnClickListener(this);
            lv_taobao.setOnScrollListener(new onScrollListner());
            lv_taobao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // 列表带有下拉刷新头部，位置需减一
                    if (position - 1 < arraylist.size()) {
                        // Opens the item's url in WebViewActivity; the footer row, at position
                        // arraylist.size() + 1, fails the check above, so clicking it opens
                        // nothing.
                        Intent intent = new Intent(getActivity(),
                                WebViewActivity.class);
                        intent.putExtra("url", arraylist.get(position - 1).get("url")
                                .toString());
                        startActivity(intent);
                    }
                }
            });
            // Installs the pull-to-refresh listener once, together with the other listeners.
            downXiaLa();
        }
        // A reused rootView may still be attached to the container of an earlier view; a View can
        // have only one parent, so it is detached before being returned for adding again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the retry hint is registered with this listener.
        switch (v.getId()) {
            case R.id.tv_notaobao:
                // Without a barcode the hint stays visible with a toast; in either branch a
                // non-empty goodsname starts a fresh search, so a retry always searches by name,
                // never by EAN.
                if (ean == null || ean.equals("")) {
                    lv_taobao.setVisibility(View.GONE);
                    tv_notaobao.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "未获取到条形码", Toast.LENGTH_SHORT)
                            .show();
                    if (!"".equals(goodsname)) {
                        getGoodsListAsyncTask = new GetGoodsListAsyncTask();
                        getGoodsListAsyncTask.execute(goodsname);
                    }
                } else {
                    if (!"".equals(goodsname)) {
                        getGoodsListAsyncTask = new GetGoodsListAsyncTask();
                        getGoodsListAsyncTask.execute(goodsname);
                    }
                }
                break;
        }
    }

    /**
     * Shows the empty hint, sets pageCount to 0 and marks that the EAN found nothing, so
     * pull-to-refresh then searches by name. Only when the code search found nothing, and
     * goodsname is non-empty, is a name search started here: the name search's own empty answer
     * ends with the hint.
     */
    private void setNodata() {
        pageCount = 0;
        tv_notaobao.setText("暂无商品记录,点击重试");
        lv_taobao.setVisibility(View.GONE);
        ll_progress.setVisibility(View.GONE);
        tv_notaobao.setVisibility(View.VISIBLE);
        // Example: the EAN search returns an empty list while isNoDataByean is false, so byEan is
        // true and one name search starts; if that also comes back empty, byEan is now false and
        // only the hint remains.
        boolean byEan = !isNoDataByean;
        isNoDataByean = true;
        if (byEan && !"".equals(goodsname)) {
            getGoodsListAsyncTask = new GetGoodsListAsyncTask();
            getGoodsListAsyncTask.execute(goodsname);
        }
    }

    /**
     * 加载更多
     */
    /**
     * 当滚动到底部时，执行加载更多
     */
    public void loadMoreData() {
        /**
         * 显示加载更多的进度条，隐藏加载更多
         */
        pg.setVisibility(View.VISIBLE);
        bt.setVisibility(View.GONE);

        /**
         * 开启新一个线程，开始加载更多的值，采用Handler更改UI。
         */
        Thread thread = new Thread() {
            // All network work runs here off the UI thread; results come back only as mHandler
            // messages.
            public void run() {
                String GOOD_URI = null;
                // pageCount stays 0 while every page so far was full, so the next one is
                // fetched. Once mCurPage has reached pageCount nothing is fetched, and message 1
                // just restores the load-more button.
                if (pageCount == 0 || mCurPage < pageCount) {
                    // Example: after page 1, mCurPage is 1, so page 2 is requested, always by ean,
                    // with mPageNum (50) items per page.
                    int m = mCurPage + 1;
                    GOOD_URI = GetTaobaoUrl.GetBiJiaData(ean, m, mPageNum);
                    try {
                        String result = Network.executeTaobaoHttpGet(GOOD_URI);
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONArray array = object.getJSONArray("list");
                            // The page is parsed whole here and joins arraylist in message 0.
                            ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("name", obj.get("title").toString());
                                    map.put("img2", obj.get("img").toString());
                                    map.put("url", obj.get("origin_url")
                                            .toString());
                                    map.put("price", obj.get("price").toString());
                                    map.put("originalPrice", obj.get("price")
                                            .toString());
                                    map.put("area",
                                            obj.get("e_site_name").toString());
                                    map.put("act",
                                            obj.get("site_name").toString());
                                    items.add(map);
                                }
                            }
                            // A full page of mPageNum (50) items means more may follow, so message
                            // 0 keeps the footer. A shorter page is the last one: pageCount is set
                            // so that the scroll listener stops loading, and message 0 removes the
                            // footer. Only the UI thread changes the list.
                            if (array.length() != mPageNum) {
                                // Example: a 30-item page 2 sets pageCount to 1 and mCurPage to 2;
                                // from then on the check above fails, as 2 < 1 is false, and each
                                // later call sends message 1.
                                pageCount = mCurPage;
                            }
                            // mCurPage moves on only after the whole page has parsed, before
                            // message 0 is sent.
                            mCurPage++;

                            mHandler.obtainMessage(0, items).sendToTarget();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Also reached when the reply has no "list" array or an item lacks one
                            // of the keys read; none of that page's items is added.
                            mHandler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers failures of the request itself; mCurPage is unchanged, so the
                        // same page is requested on the next try.
                        mHandler.sendEmptyMessage(2);
                    }
                } else {
                    mHandler.sendEmptyMessage(1);
                }

            }
        };
        thread.start();
    }

    /**
     * Each pull runs its own AsyncTask that fetches page 1 again and replaces the list and the
     * adapter.
     */
    private void downXiaLa() {
        // 下拉刷新
        lv_taobao.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Your code to refresh the list contents
                // Make sure you call listView.onRefreshComplete()
                // once the loading is done. This can be done from here or any
                // place such as when the network request has completed
                // successfully.
                new AsyncTask<Void, Void, Void>() {
                    JSONObject object;
                    String result;
                    String url;

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The pause is spent on the background thread and delays
                            // onRefreshComplete by at least one second.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // After the EAN search found nothing (isNoDataByean), a refresh searches
                        // by goods name, falling back to the EAN when the name is empty; otherwise
                        // it searches by EAN.
                        if (isNoDataByean) {
                            if (!"".equals(goodsname)) {
                                url = GetTaobaoUrl.GetBiJiaData(goodsname, 1, mPageNum);
                            } else {
                                url = GetTaobaoUrl.GetBiJiaData(ean, 1, mPageNum);
                            }
                        } else {
                            url = GetTaobaoUrl.GetBiJiaData(ean, 1, mPageNum);
                        }
                        result = Network.executeTaobaoHttpGet(url);
                        // With no reply (the server can't be reached) the list stays as it was.
                        isShuaXinSuccess = result != null;
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (isShuaXinSuccess) {
                            try {
                                object = new JSONObject(this.result);
                                if (object == null) {

                                    Toast.makeText(getActivity(), "没有找到该商品", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    try {

                                        JSONArray array = object
                                                .getJSONArray("list");
                                        // A new list and then a new adapter replace the old ones,
                                        // so rows added earlier by loadMoreData are dropped.
                                        arraylist = new ArrayList<HashMap<String, Object>>();
                                        if (array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject obj = array
                                                        .getJSONObject(i);
                                                HashMap<String, Object> map = new HashMap<String, Object>();
                                                map.put("name", obj.get("title")
                                                        .toString());
                                                map.put("img2", obj.get("img")
                                                        .toString());
                                                map.put("url", obj.get("origin_url")
                                                        .toString());
                                                map.put("price", obj.get("price")
                                                        .toString());
                                                map.put("originalPrice",
                                                        obj.get("price").toString());
                                                map.put("area", obj.get("e_site_name")
                                                        .toString());
                                                map.put("act", obj.get("site_name")
                                                        .toString());
                                                arraylist.add(map);
                                            }

                                        }
                                        // A refresh always restarts paging from page 1, with the
                                        // page count unknown again, and a new adapter.
                                        mCurPage = 1;
                                        pageCount = 0;
                                        // Same footer rule as the first load: a full page of 50
                                        // keeps the footer, a shorter one removes it and sets
                                        // pageCount to 1, equal to mCurPage, which ends paging.
                                        if (array.length() == mPageNum) {
                                            if (lv_taobao.getFooterViewsCount() == 0) {
                                                lv_taobao.addFooterView(moreView);
                                            }
                                        } else {
                                            lv_taobao.removeFooterView(moreView);
                                            pageCount = mCurPage;
                                        }
                                        goodslistadapter = new GoodsListImageAndTextListAdapter(getActivity(), arraylist, lv_taobao);

                                        lv_taobao.setAdapter(goodslistadapter);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), "没有找到该商品", Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                }

                                // Resets the static index in MyListView that onScroll otherwise
                                // sets to the first visible row.
                                MyListView.firstItemIndex = 0;
                                isShuaXinSuccess = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "没有找到该商品", Toast.LENGTH_SHORT)
                                        .show();
                                isShuaXinSuccess = false;
                            }
                        }
                        // Called on every outcome, including a failed request, so the list always
                        // leaves its refreshing state.
                        lv_taobao.onRefreshComplete();

                    }
                }.execute();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages and a pending delayed loadMoreData runnable so that none of them
        // runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void LoadTBdata(String goodsname, String ean) {
        // ean is stored in both modes, since the web page address and load-more requests use it;
        // goodsname is stored only in list mode. An empty ean only shows a toast and leaves the
        // current content.
        this.ean = ean;
        if (!"".equals(ean)) {
            // A value of 1 from App.getTxmGou selects web mode: the list is hidden and a web page
            // for the code is loaded instead of a search.
            if (App.getTxmGou(getActivity()) == 1) {
                ll_web.setVisibility(View.VISIBLE);
                ll_taobao_list.setVisibility(View.GONE);
                init();
            } else {
                ll_web.setVisibility(View.GONE);
                ll_taobao_list.setVisibility(View.VISIBLE);
                this.goodsname = goodsname;
                getGoodsListAsyncTask = new GetGoodsListAsyncTask();
                getGoodsListAsyncTask.execute(ean);
            }
        } else {
            Toast.makeText(getActivity(), "未获取到条形码", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // Configures the WebView: JavaScript on for the bridge and the script injected in
        // onPageFinished, DOM storage on, database storage in the app-private cache directory, app
        // cache off.
        WebSettings seting = webview.getSettings();
        // 设置支持脚本
        seting.setJavaScriptEnabled(true);
        seting
                .setJavaScriptCanOpenWindowsAutomatically(true);
        seting.setBlockNetworkImage(false);
        // 一定要设置一下：
        seting.setDomStorageEnabled(true);
        String dir = getActivity().getDir("cache", Context.MODE_PRIVATE)
                .getPath();
        seting.setAppCacheEnabled(false);
        seting.setDatabaseEnabled(true);
        seting.setCacheMode(WebSettings.LOAD_DEFAULT);
        seting.setAppCacheMaxSize(1024 * 1024 * 8);
        seting.setDatabasePath(dir);
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        pb.setVisibility(View.VISIBLE);
        cprogressbar.setVisibility(View.VISIBLE);
        pb.setMax(100);
        // The barcode is appended directly to the address from App.getH5Url, with nothing inserted
        // between them.
        webview.loadUrl(App.getH5Url(getActivity()) + ean);
        webview.setWebViewClient(new myWebViewClient());
        webview.setWebChromeClient(new myWebChromeClient());
        // Exposed to page scripts as window.java_obj; onPageFinished calls its getSource method.
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");

    }

    /**
     * Counts reloads made in a row by getSource; it goes back to 0 when the limit is reached or
     * the reported style contains "none".
     */
    int flag = 0;

    /**
     * Bridge object whose getSource receives, after each page load, the style attribute of the
     * page's first div wrapped in head tags.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(final String html) {
            String url = App.getH5Url(getActivity());
            // 只有当为活动页面时重刷
            if (url.contains("huodong.") || url.contains("/scancode/")) {
                // A first div with no style attribute arrives as "<head>null</head>", which
                // contains no "none" and so counts toward a reload.
                if (html.contains("none")) {
                    flag = 0;
                } else {
                    // Example: with a refresh index of 3, three loads in a row without "none" each
                    // reload the page, raising flag to 3; the fourth resets flag to 0 and leaves
                    // the page as it is.
                    if (flag < App.getRefreshIndex(getActivity())) {
                        Log.d("html=", html);
                        webview.post(new Runnable() {

                            @Override
                            public void run() {
                                webview.reload();
                            }
                        });
                        flag++;
                    } else {
                        flag = 0;
                    }
                }
            }
        }
    }

    /**
     * Keeps the progress bar and its label in step with loading, and decides which links stay in
     * this WebView.
     */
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
            // Runs once the page has finished, so the first div exists; the result is passed back
            // into getSource.
            view.loadUrl("javascript:window.java_obj.getSource('<head>'+document.getElementsByTagName('div')[0].getAttribute('style')+'</head>');");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            pb.setVisibility(View.VISIBLE);
            cprogressbar.setVisibility(View.VISIBLE);
            pb.setMax(100);
            // On Android 5.0 (API 21) and later, links whose URL lacks both "huodong." and
            // "/scancode/" open in WebViewActivity, and returning true stops this WebView loading
            // them; otherwise the default result lets this WebView load the link.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && !url.contains("huodong.")
                    && !url.contains("/scancode/")) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("FrgTabList", "description:" + description);
        }
    }

    private class myWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Either this or onPageFinished may hide the bar and label first; each hides them only
            // while they are visible.
            pb.setProgress(newProgress);
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
                cprogressbar.setVisibility(View.GONE);
            }
            pb.postInvalidate();
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Hands any download the page starts to whichever app handles ACTION_VIEW for its URL, instead
     * of downloading inside the WebView.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    public class onScrollListner implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstItem, int visible,
                             int total) {
            // Keeps the shared static index in MyListView equal to the first visible row.
            MyListView.firstItemIndex = firstItem;
            // Subtracts one row for the header (the same offset the item click removes) and one to
            // turn a count into an index. Example: header at 0, items 1 to 50, footer at 51; with
            // firstItem 10 and visible 42 this gives 50, the adapter's count, exactly when the
            // footer is the last visible row.
            lastVisibleIndex = firstItem + visible - 2;
            // Once the last page is in (mCurPage == pageCount, as after a short first page), the
            // footer is removed as soon as either of its rows shows.
            if (mCurPage == pageCount) {
                if (bt.getVisibility() == View.VISIBLE
                        || pg.getVisibility() == View.VISIBLE) {
                    lv_taobao.removeFooterView(moreView);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // There is no adapter before the first successful search, so scrolling then starts
            // nothing.
            if (goodslistadapter == null) {
                return;
            }
            // A load is considered only when scrolling stops with the footer as the last visible
            // row.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && lastVisibleIndex == goodslistadapter.getCount()) {
                if (mCurPage != pageCount) {
                    pg.setVisibility(View.VISIBLE);
                    bt.setVisibility(View.GONE);
                    // isFinishMore stops a second load being queued while one is pending or
                    // running; each of mHandler's cases 0 to 2 sets it back.
                    if (isFinishMore) {
                        isFinishMore = false;
                        // The load starts two seconds later; the progress row is shown during the
                        // wait.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                loadMoreData();
                            }
                        }, 2000);
                    }
                } else {
                    lv_taobao.removeFooterView(moreView);
                }
            }

        }
    }

    /**
     * Runs one fresh search for the term given to execute, either the EAN or the goods name, then
     * shows page 1 or falls back to setNodata.
     */
    private class GetGoodsListAsyncTask extends
            AsyncTask<String, Void, Boolean> {
        JSONObject object;
        String result;

        @Override
        protected void onPreExecute() {
            // Empties the old rows and redraws, so earlier results disappear while the search
            // runs.
            if (arraylist != null) {
                arraylist.clear();
            }
            if (goodslistadapter != null) {
                goodslistadapter.notifyDataSetChanged();
            }
            tv_notaobao.setVisibility(View.GONE);
            ll_progress.setVisibility(View.VISIBLE);
            lv_taobao.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the search term, either an EAN or a goods name. Page 1 is requested,
            // as a new search starts paging again.
            String ean = params[0];
            String GOOD_URI;
            // 商品名只保留汉字
            goodsname = goodsname.replaceAll("[^\\u4E00-\\u9FA5]", "");
            GOOD_URI = GetTaobaoUrl.GetBiJiaData(ean, 1, mPageNum);
            try {
                result = Network.executeTaobaoHttpGet(GOOD_URI);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // executeTaobaoHttpGet answers null when the server can't be reached; that ends in
            // setNodata too.
            return result != null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                lv_taobao.setVisibility(View.VISIBLE);
                tv_notaobao.setVisibility(View.GONE);
                ll_progress.setVisibility(View.GONE);
                ll_web.setVisibility(View.GONE);
                ll_taobao_list.setVisibility(View.VISIBLE);
                try {
                    object = new JSONObject(this.result);
                    if (object != null) {
                        try {
                            // Paging starts again from page 1 for the new term.
                            mCurPage = 1;
                            JSONArray array = object.getJSONArray("list");
                            arraylist = new ArrayList<HashMap<String, Object>>();
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("name", obj.get("title").toString());
                                    map.put("img2", obj.get("img").toString());
                                    map.put("url", obj.get("origin_url").toString());
                                    map.put("price", obj.get("price").toString());
                                    map.put("originalPrice", obj.get("price").toString());
                                    map.put("area", obj.get("e_site_name").toString());
                                    map.put("act", obj.get("site_name").toString());
                                    arraylist.add(map);
                                }
                                goodslistadapter = new GoodsListImageAndTextListAdapter(getActivity(), arraylist, lv_taobao);
                                // A full page of 50 means more may follow, and the footer is added
                                // once; a short page removes it and sets pageCount to 1, which
                                // ends paging.
                                if (array.length() == mPageNum) {
                                    if (lv_taobao.getFooterViewsCount() == 0) {
                                        lv_taobao.addFooterView(moreView);
                                    }
                                } else {
                                    lv_taobao.removeFooterView(moreView);
                                    pageCount = mCurPage;
                                }
                                lv_taobao.setAdapter(goodslistadapter);
                                // Success clears the no-data mark, so a later refresh searches by
                                // EAN again.
                                isNoDataByean = false;
                            } else {
                                // An empty list, a reply that fails to parse and a failed request
                                // all end in setNodata.
                                setNodata();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setNodata();
                        }

                    } else {
                        setNodata();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setNodata();
                }
            } else {
                setNodata();
            }
        }
    }
}
