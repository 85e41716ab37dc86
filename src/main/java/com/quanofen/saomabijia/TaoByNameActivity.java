/*
 * Searches goods by name and shows them in a paged, pull-to-refresh list whose rows open their
 * item URL in WebViewActivity. The search term comes from the launching intent, from OCR of a
 * saved photo, or from the text box, and it is stripped to CJK ideographs before each request.
 * GetGoodsListAsyncTask and the pull-to-refresh task both fetch page "0", rebuild arraylist and
 * the adapter, reset mCurPage to 1 and derive pageCount. Scrolling to the bottom then runs
 * loadMoreData on a worker thread, which posts each parsed page to mHandler so it is appended on
 * the UI thread. mCurPage, pageCount, isFinishMore and the moreView footer together decide whether
 * another page is offered.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.ImageUtil;
import com.baidu.ocr.ui.camera.RecognizeService;
import com.quanofen.saomabijia.net.Network;
import com.quanofen.saomabijia.util.GetTaobaoUrl;
import com.quanofen.saomabijia.util.GoodsListImageAndTextListAdapter;
import com.quanofen.saomabijia.util.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaoByNameActivity extends Activity implements View.OnClickListener {
    private ImageView iv_return;
    private EditText et_goodsname;
    private Button btn_search;
    private MyListView lv_taobao;
    private GoodsListImageAndTextListAdapter goodslistadapter;
    /**
     * Rows of the list; each map holds the keys name, img2, url, price, originalPrice, area and
     * act. The row click handler reads only url. A new search or refresh replaces this list, and a
     * loaded page is appended to it.
     */
    private ArrayList<HashMap<String, Object>> arraylist;
    private TextView tv_notaobao;
    private LinearLayout ll_progress;
    /**
     * Formats the current time, which is passed into every request URL that GetTaobaoUrl builds.
     */
    SimpleDateFormat sdf2;
    /**
     * The current search term. It is shared by the search task, the refresh task and the load-more
     * thread, and each request overwrites it with its filtered form.
     */
    String goodsname = "";
    /**
     * Set by the refresh task's background step and read and cleared in its onPostExecute.
     */
    private boolean isShuaXinSuccess;
    GetGoodsListAsyncTask getGoodsListAsyncTask;
    ProgressDialog pd;
    /**
     * Derived in onScroll and compared with the adapter count to detect that the list has been
     * scrolled to the bottom.
     */
    private int lastVisibleIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_taobyname);
        App.SetSatus(this);
        findViewId();
        sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        lv_taobao = (MyListView) findViewById(R.id.lv_taobao);
        tv_notaobao = (TextView) findViewById(R.id.tv_notaobao);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        // The footer holds a "load more" button (bt) and a progress view (pg). Only one of the two
        // is shown at a time, and the footer is added or removed as the page count allows.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        bt = (Button) moreView.findViewById(R.id.bt_load);
        pg = (RelativeLayout) moreView.findViewById(R.id.pg);

        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("name")) {
            //从拍照识图界面过来
            if (extras.getString("name").equals("1")) {
                // The dialog can be cancelled by the user. onResult dismisses it before handling
                // the text.
                pd = ProgressDialog.show(TaoByNameActivity.this, null, "正在扫描商品名称...", true, true);
                RecognizeService.recGeneralBasic(this,
                        ImageUtil.getSaveFile(getApplicationContext()).getAbsolutePath(),
                        new RecognizeService.ServiceListener() {
                            @Override
                            public void onResult(String result) {
                                pd.dismiss();
                                // Returns "" when the JSON cannot be read, so a malformed response
                                // is reported to the user in the same way as a blank one.
                                String string = getStringByBDjson(result);
                                if (string != null && !string.trim().equals("")) {
                                    goodsname = string;
                                    et_goodsname.setText(goodsname);
                                    getGoodsListAsyncTask = new GetGoodsListAsyncTask();
                                    getGoodsListAsyncTask.execute(moren);
                                } else {
                                    Toast.makeText(TaoByNameActivity.this, "扫描失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            } else {
                goodsname = extras.getString("name");
                et_goodsname.setText(goodsname);
                getGoodsListAsyncTask = new GetGoodsListAsyncTask();
                getGoodsListAsyncTask.execute(moren);
            }
        }
        tv_notaobao.setOnClickListener(this);
        // onScrollListner drives paging, and downXiaLa below installs the pull-to-refresh handler.
        lv_taobao.setOnScrollListener(new onScrollListner());
        lv_taobao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions are shifted down by one, so position 1 maps to arraylist index 0. A
                // footer row at position size + 1 fails this check and opens nothing.
                if ((position - 1) < arraylist.size()) {
                    Intent intent = new Intent(TaoByNameActivity.this,
                            WebViewActivity.class);
                    intent.putExtra("url", arraylist.get(position - 1).get("url")
                            .toString());
                    startActivity(intent);
                }
            }
        });
        downXiaLa();
    }

    /**
     * Joins the "words" of every entry in "words_result" with no separator; for example, entries
     * "牛奶" and "250ml" give "牛奶250ml". If any key is missing, the JSONException leaves string at
     * "", so partial text is discarded rather than returned.
     */
    public String getStringByBDjson(String result) {
        String string = "";
        try {
            JSONObject obj = new JSONObject(result);
            JSONArray array = obj.getJSONArray("words_result");
            StringBuilder stringBuffer = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String words = item.getString("words");
                stringBuffer.append(nullToEmpty(words));
            }
            string = stringBuffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Maps null to "" so that a null value cannot append the text "null" to the builder.
     */
    private String nullToEmpty(String str) {
        if (str == null)
            return "";
        return str;
    }

    /**
     * Binds the header views and routes their clicks to onClick.
     */
    private void findViewId() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        et_goodsname = (EditText) findViewById(R.id.et_goodsname);
        btn_search = (Button) findViewById(R.id.btn_search);

        iv_return.setOnClickListener(this);
        btn_search.setOnClickListener(this);
    }

    String di = "total_sales_aes";
    String gao = "total_sales_des";
    /**
     * The sort key sent with every request in this class.
     */
    String moren = "tk_total_sales_des";//默认

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                this.finish();
                break;
            // The "no records" text acts as a retry button and repeats the search with the current
            // goodsname.
            case R.id.tv_notaobao:
                getGoodsListAsyncTask = new GetGoodsListAsyncTask();
                getGoodsListAsyncTask.execute(moren);
                break;
            case R.id.btn_search:
                // An empty box stops here with a toast, so no request is sent with a blank term.
                if (et_goodsname.getText().toString() == null
                        || et_goodsname.getText().toString().equals("")) {
                    Toast.makeText(TaoByNameActivity.this, "商品名称不能为空",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                goodsname = et_goodsname.getText().toString();
                getGoodsListAsyncTask = new GetGoodsListAsyncTask();
                getGoodsListAsyncTask.execute(moren);
                break;
        }
    }

    /**
     * 设置没有数据时候的界面显示
     */
    private void setNodata() {
        // Hides the list and shows tv_notaobao, which onClick treats as a retry.
        Toast.makeText(TaoByNameActivity.this, "暂无商品记录,点击重试", Toast.LENGTH_SHORT).show();
        tv_notaobao.setText("暂无商品记录,点击重试");
        lv_taobao.setVisibility(View.GONE);
        tv_notaobao.setVisibility(View.VISIBLE);
    }

    /**
     * Message codes: 0 appends the page in msg.obj, 1 means no further page, 2 means the load
     * failed, 3 shows the "json" string from the bundle. Codes 0, 1 and 2 clear isFinishMore so
     * the next load can start.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("json");
                    Toast.makeText(TaoByNameActivity.this, result, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    bt.setVisibility(View.VISIBLE);
                    pg.setVisibility(View.GONE);
                    if (mCurPage != pageCount) {
                        if (lv_taobao.getFooterViewsCount() == 0) {
                            lv_taobao.addFooterView(moreView);
                        }
                    } else {
                        lv_taobao.removeFooterView(moreView);
                    }
                    // loadMoreData parses a page off the UI thread; it joins arraylist here, on
                    // the UI thread, where the adapter is notified.
                    arraylist.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
                    goodslistadapter.notifyDataSetChanged();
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
                    Toast.makeText(TaoByNameActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Footer progress view, shown while a page is loading.
     */
    public RelativeLayout pg;
    public Button bt;
    public View moreView;
    /**
     * Total pages, derived from total_results. It stays 0 until a total has been parsed.
     */
    public int pageCount;
    /**
     * The last page that has been loaded. Searches and refreshes reset it to 1, and loadMoreData
     * advances it by one per page.
     */
    public int mCurPage = 1;

    /**
     * Shows the footer's progress view at once, then fetches the next page on a new thread. Every
     * outcome reaches mHandler: code 0 carries the parsed page, 1 means no page remains, and 2
     * means the request or parsing failed. Each of these outcomes sets isFinishMore again.
     */
    public void loadMoreData() {
        pg.setVisibility(View.VISIBLE);
        bt.setVisibility(View.GONE);
        new Thread() {
            @Override
            public void run() {
                // Example: with mCurPage 2 and pageCount 3, page 3 is requested. Once mCurPage
                // reaches 3, only message 1 is sent.
                if (mCurPage < pageCount) {
                    int page = mCurPage + 1;
                    String url = GetTaobaoUrl.GetTaoBaoQing(sdf2.format(new Date()),
                            goodsname, moren, String.valueOf(page));

                    try {
                        String result = Network.executeTaobaoHttpGet(url);
                        JSONObject object = new JSONObject(result);
                        JSONObject response = object
                                .getJSONObject("tbk_item_get_response");

                        // 获取到结果显示
                        JSONObject results = response.getJSONObject("results");
                        JSONArray array = results.getJSONArray("n_tbk_item");
                        if (arraylist == null) {
                            arraylist = new ArrayList<HashMap<String, Object>>();
                        }
                        // The page is parsed whole here and joins arraylist on the UI thread.
                        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("name", obj.get("title").toString());
                            map.put("img2", obj.get("pict_url").toString());
                            map.put("url", obj.get("item_url").toString());
                            map.put("price", obj.get("zk_final_price").toString());// 现价
                            map.put("originalPrice", obj.get("reserve_price")
                                    .toString());// 原价
                            map.put("area", obj.get("provcity").toString());// 发货地点
                            map.put("act", obj.get("volume").toString());// 付款人数
                            items.add(map);
                        }
                        // This is incremented only after every item has parsed, so a failed page
                        // can be requested again under the same number.
                        mCurPage++;
                        // mCurPage is already advanced here, so the handler's comparison with
                        // pageCount sees the new page and drops the footer after the last one.
                        mHandler.obtainMessage(0, items).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(2);
                    }

                } else {
                    // No request is made. The handler only restores the footer button and
                    // re-enables loading.
                    mHandler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Installs the pull-to-refresh handler. It repeats the first-page search in place, without the
     * progress screen that GetGoodsListAsyncTask shows.
     */
    private void downXiaLa() {
        lv_taobao.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Void>() {
                    JSONObject object;
                    String result;

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Waits one second before fetching; an interrupted sleep is logged and
                            // the refresh goes on.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Keeps only CJK ideographs (U+4E00 to U+9FA5); for example, "abc牛奶 1L"
                        // becomes "牛奶". The filtered term is written back to the shared field, so
                        // later pages use it too.
                        goodsname = goodsname.replaceAll("[^\u4e00-\u9fa5]", "");
                        String url = GetTaobaoUrl.GetTaoBaoQing(
                                sdf2.format(new Date()), goodsname, moren, "0");
                        try {
                            result = Network.executeTaobaoHttpGet(url);
                            // On a failed fetch or parse, object stays null and onPostExecute
                            // shows the "not found" toast.
                            object = new JSONObject(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached even when the fetch failed, so onPostExecute always runs its
                        // handling branch.
                        isShuaXinSuccess = true;
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {

                        if (isShuaXinSuccess) {
                            if (object != null) {
                                try {
                                    JSONObject response = object.getJSONObject("tbk_item_get_response");
                                    // A refresh restarts paging at page 1, as a new search does.
                                    mCurPage = 1;
                                    try {
                                        // Pages are 20 items each, rounded up. For example, 45
                                        // results give 44 / 20 + 1 = 3 pages, 40 give 2 and 0 give 1.
                                        // If parsing fails, the previous pageCount stays.
                                        pageCount = (Integer.parseInt(response.getString("total_results")) - 1) / 20 + 1;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                    // A single-page result (mCurPage == pageCount == 1) drops the
                                    // footer. A footer is added only when none is present, so it
                                    // is never added twice.
                                    if (mCurPage != pageCount) {
                                        if (lv_taobao.getFooterViewsCount() == 0) {
                                            lv_taobao.addFooterView(moreView);
                                        }
                                    } else {
                                        lv_taobao.removeFooterView(moreView);
                                    }
                                    // For any total of zero or more, the page formula yields at
                                    // least 1. This branch therefore applies only while pageCount
                                    // has never been parsed.
                                    if (pageCount == 0 && arraylist != null && arraylist.size() > 0) {
                                        lv_taobao.removeFooterView(moreView);
                                    }
                                    // 获取到结果显示
                                    JSONObject results = response.getJSONObject("results");
                                    JSONArray array = results.getJSONArray("n_tbk_item");
                                    // A new list and adapter replace the old ones, so rows from
                                    // the previous result are dropped rather than merged.
                                    arraylist = new ArrayList<HashMap<String, Object>>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("name", obj.get("title").toString());
                                        map.put("img2", obj.get("pict_url").toString());
                                        map.put("url", obj.get("item_url").toString());
                                        map.put("price", obj.get("zk_final_price").toString());// 现价
                                        map.put("originalPrice", obj
                                                .get("reserve_price").toString());// 原价
                                        map.put("area", obj.get("provcity").toString());// 发货地点
                                        map.put("act", obj.get("volume").toString());// 付款人数

                                        arraylist.add(map);
                                    }
                                    goodslistadapter = new GoodsListImageAndTextListAdapter(
                                            TaoByNameActivity.this, arraylist,
                                            lv_taobao);
                                    lv_taobao.setAdapter(goodslistadapter);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(TaoByNameActivity.this,
                                            "在淘宝没有找到该商品", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(TaoByNameActivity.this,
                                        "在淘宝没有找到该商品", Toast.LENGTH_SHORT).show();
                            }
                            // Resets the shared first-visible index in MyListView after the list
                            // has been replaced; onScroll updates it again.
                            MyListView.firstItemIndex = 0;
                            isShuaXinSuccess = false;
                        }
                        // Runs on every outcome, so the refresh header is always closed.
                        lv_taobao.onRefreshComplete();
                    }

                }.execute();
            }
        });
    }

    /**
     * Runs a fresh search for goodsname. onPreExecute empties the visible list and shows the
     * progress view, doInBackground fetches the first page, and onPostExecute rebuilds the list or
     * shows the retry text. The String argument (moren) is not read; the sort key comes from the
     * field.
     */
    private class GetGoodsListAsyncTask extends
            AsyncTask<String, Void, Boolean> {
        JSONObject object;
        String result;

        @Override
        protected void onPreExecute() {
            if (arraylist != null) {
                // Clears the list the current adapter holds, then notifies it, so old rows vanish
                // before the request starts.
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
            // Same ideograph filter as the refresh task. A term with no ideographs becomes "" and
            // is still sent.
            goodsname = goodsname.replaceAll("[^\u4e00-\u9fa5]", "");
            String url = GetTaobaoUrl.GetTaoBaoQing(sdf2.format(new Date()),
                    goodsname, moren, "0");
            try {
                result = Network.executeTaobaoHttpGet(url);
                object = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();

                // A false result makes onPostExecute call setNodata.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            ll_progress.setVisibility(View.GONE);
            if (result) {
                lv_taobao.setVisibility(View.VISIBLE);
                tv_notaobao.setVisibility(View.GONE);
                // object is non-null whenever the background step returned true, since both the
                // fetch and the JSON parse succeeded.
                if (object != null) {// 表示搜索到了商品
                    try {
                        JSONObject response = object
                                .getJSONObject("tbk_item_get_response");
                        // A new search starts paging again from page 1, with the total read from
                        // total_results.
                        mCurPage = 1;
                        try {
                            pageCount = (Integer.parseInt(response
                                    .getString("total_results")) - 1) / 20 + 1;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (mCurPage != pageCount) {
                            if (lv_taobao.getFooterViewsCount() == 0) {
                                lv_taobao.addFooterView(moreView);
                            }
                        } else {
                            lv_taobao.removeFooterView(moreView);
                        }
                        if (pageCount == 0 && arraylist != null
                                && arraylist.size() > 0) {
                            lv_taobao.removeFooterView(moreView);
                        }
                        // 获取到结果显示
                        JSONObject results = response.getJSONObject("results");
                        JSONArray array = results.getJSONArray("n_tbk_item");
                        // A missing key in any item throws JSONException, which discards the whole
                        // page and shows the retry text.
                        arraylist = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("name", obj.get("title").toString());
                            map.put("img2", obj.get("pict_url").toString());
                            map.put("url", obj.get("item_url").toString());
                            map.put("price", obj.get("zk_final_price").toString());// 现价
                            map.put("originalPrice", obj.get("reserve_price")
                                    .toString());// 原价
                            map.put("area", obj.get("provcity").toString());// 发货地点
                            map.put("act", obj.get("volume").toString());// 付款人数

                            arraylist.add(map);
                        }

                        goodslistadapter = new GoodsListImageAndTextListAdapter(
                                TaoByNameActivity.this, arraylist, lv_taobao);
                        lv_taobao.setAdapter(goodslistadapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        setNodata();
                    }
                } else {
                    setNodata();
                }
            } else {
                setNodata();
            }
        }
    }

    /**
     * Guards against overlapping loads. onScrollStateChanged clears it before scheduling
     * loadMoreData, and codes 0, 1 and 2 in mHandler set it again.
     */
    public boolean isFinishMore = true;

    public class onScrollListner implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Shared with MyListView through its static field; the refresh task resets it to 0.
            MyListView.firstItemIndex = firstVisibleItem;
            // Example: first visible item 14 with 8 rows visible gives 20. With 20 items in the
            // adapter, that counts as the bottom in onScrollStateChanged.
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
            // Once the last page is loaded, the footer is taken off on the next scroll while
            // either of its views is showing.
            if (mCurPage == pageCount && (bt.getVisibility() == View.VISIBLE || pg.getVisibility() == View.VISIBLE)) {
                lv_taobao.removeFooterView(moreView);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading starts only after scrolling stops at the bottom.
            if (goodslistadapter != null && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == goodslistadapter.getCount()) {
                // More pages remain, so the footer shows progress immediately, even if a load is
                // already pending.
                if (mCurPage != pageCount) {
                    pg.setVisibility(View.VISIBLE);
                    bt.setVisibility(View.GONE);
                    if (isFinishMore) {
                        isFinishMore = false;
                        // Only one delayed load can be queued at a time, because isFinishMore
                        // stays false until mHandler receives the page's outcome.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreData();
                            }
                        }, 2000);
                    }
                } else {
                    // No more pages remain, so the footer is removed instead of starting a load.
                    lv_taobao.removeFooterView(moreView);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages and the delayed loadMoreData runnable, so none of them runs after
        // the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
