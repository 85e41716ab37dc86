/*
 * Shows what is known about a scanned code and keeps a history row for it. onCreate reads the
 * intent extras. A fresh scan that is not in the list from Util.getTxm runs GetGoodsAsyncTask,
 * which queries the endpoint chosen by App.getUrl, can fall back to the url3 endpoint, and then
 * starts GetGoodsNumAsyncTask. A listed code or a history entry runs only GetGoodsNumAsyncTask,
 * which shows the scan count and, depending on isHas and isHasData, fills the views from its own
 * reply. Results go into the header views, into an AccessInfo row saved through InfoHelper, and to
 * the two pager fragments through LoadTBdata and LoadComments. The activity fields name, price,
 * number and imagename and the three boolean flags carry state between these steps, so setPage
 * must run before any task that calls the fragments.
 */
package com.quanofen.saomabijia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanofen.saomabijia.frag.FrgComments;
import com.quanofen.saomabijia.frag.FrgTbList;
import com.quanofen.saomabijia.net.Network;
import com.quanofen.saomabijia.util.CharPanduan;
import com.quanofen.saomabijia.util.ImageLoaders;
import com.quanofen.saomabijia.util.MD5;
import com.quanofen.saomabijia.util.Util;
import com.quanofen.saomabijia.view.PagerSlidingTabStrip;
import com.quanofen.saomabijia.view.SViewPager;
import com.quanofen.saomiaobijia.db.AccessInfo;
import com.quanofen.saomiaobijia.db.InfoHelper;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示二维码扫描后的结果界面
 *
 */
public class ResultActivity extends FragmentActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener,UnifiedBannerADListener{

    /**
     * Request code used when opening PingJiaActivity. onActivityResult matches it to switch to the
     * comments tab and reload the comments.
     */
    public static final int REQUEST_PINGLUN = 100;
    private ImageView iv_return;
    private TextView tv_title;
    /**
     * tv_result holds the scanned code. GetGoodsAsyncTask reads its text as the query value, so it
     * must be set before that task starts. tv_cishu shows the count from GetGoodsNumAsyncTask with
     * a suffix.
     */
    private TextView tv_result, tv_pingjia,tv_cishu;
    private TextView tv_goodsname;
    private TextView tv_price;
    /**
     * Each path sets these three layouts together: the progress layout is shown while
     * GetGoodsAsyncTask runs, and the result layout is shown once any reply or history data is in.
     */
    private LinearLayout ll_progress, ll_result, ll_noresult, ll_img;
    private TextView tv_csname;
    public static final int mPageSize = 10;

    private SViewPager pager;
    private PagerSlidingTabStrip tabs;

    /**
     * The array order fixes the tab positions. MyAdapter maps position 0 to the price list
     * fragment and position 1 to the comments fragment.
     */
    private static final String[] titles = new String[]{"比价", "评论"};
    private ImageView iv_goodsname, iv_goods;

    /**
     * Both fragments are created in setPage. The tasks and onActivityResult call LoadTBdata and
     * LoadComments on them, so they must exist before any task finishes.
     */
    private FrgTbList mFrgTbList;
    private FrgComments mFrgComments;

    /**
     * Timestamp in yyyyMMddHHmmss form. saveImageTosd sets it as the PNG file name, and every
     * AccessInfo row uses it as both ID and image name. For history entries it comes from the
     * "image" extra. When it is still null at the time a row is stored, it is filled from the
     * current time.
     */
    private String imagename;
    private String url;
    private String path;

    /**
     * sdf formats the visible record time and the inserttime upload field, while sdf1 produces the
     * compact form used for file names and row IDs.
     */
    private SimpleDateFormat sdf;
    private SimpleDateFormat sdf1;

    private ImageLoaders imgLoads;
    InsertTxmThread insertTxmThread;

    GetGoodsNumAsyncTask getGoodsNumAsyncTask;
    private GetGoodsAsyncTask getGoodsAsyncTask;

    private ArrayList<HashMap<String, Object>> mapList;

    private InfoHelper infoHelper;

    /**
     * Starts as an empty string so that the string checks and the Uri.encode calls below never see
     * null before the extras are read.
     */
    private String number = "";
    /**
     * These are shared between the tasks and onClick, which passes name and price to
     * PingJiaActivity. img is assigned only in the url4 branch of GetGoodsAsyncTask.
     */
    String name;
    String price;
    String img;
    /**
     * isHas is true when the scanned code appears in the saved list. GetGoodsNumAsyncTask then
     * fills the price and supplier views from its reply and clears the flag. isHasData holds
     * GetGoodsAsyncTask's outcome, and the count task renders its own reply only when isHas is set
     * or isHasData is false. isHistoryData stops a second history row being written for an entry
     * opened from history.
     */
    private boolean isHas = false;
    private boolean isHasData = false;
    private boolean isHistoryData = false;

    /**
     * oldBackground is the previous layered background, kept as the start of the next colour
     * transition. currentColor is written to and read from the instance state bundle.
     */
    private Drawable oldBackground = null;
    private int currentColor = 0xFFCD465A;

    /**
     * Binds the views and helpers, then branches on the extras: a fresh scan versus an entry
     * opened from history (islishi). With no extras, only the banner step runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reuslt_activity);
        App.SetSatus(this);
        findViewId();

        infoHelper = new InfoHelper(this);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
        imgLoads = new ImageLoaders(this);

        // 行为：获取意图，显示二维码扫描内容
        Bundle extras = getIntent().getExtras();
        // If there are no extras, no lookup task is started and the views keep their layout
        // defaults.
        if (extras != null) {
            // 显示扫描到的内容
            boolean islishi = extras.getBoolean("islishi");
            // A fresh scan saves the scanner's bitmap and queries the network. A history entry
            // fills the views from the extras instead.
            if (!islishi) {
                isHistoryData = false;
                number = extras.getString("number");
                tv_result.setText(number);
                // Util.getTxm gives a comma separated list of codes, so "a,b" becomes ["a","b"].
                // Java's split drops trailing empty strings, so a value made only of commas yields
                // an empty array and takes the else branch below.
                String txm = Util.getTxm();
                String[] svae_txm = txm.split(",");

                // setPage must run before any task is started, because both tasks' onPostExecute
                // call into mFrgTbList and mFrgComments.
                setPage();
                if (svae_txm != null && svae_txm.length > 0) {
                    // This is an exact string match against the saved list. When it matches,
                    // GetGoodsAsyncTask is skipped and the count service's reply supplies the
                    // record.
                    isHas = isHas(svae_txm, number);
                    if (isHas) {
                        // MainActivity.RESULT_BITMAP is the static bitmap left by the scan. Saving
                        // it sets imagename, so the history row created later refers to this PNG.
                        if (MainActivity.RESULT_BITMAP != null) {
                            saveImageTosd(MainActivity.RESULT_BITMAP);
                        }
                        // With isHas true and isHasData still false, the count task will render
                        // its reply, store the row and feed the fragments.
                        getGoodsNumAsyncTask = new GetGoodsNumAsyncTask();
                        getGoodsNumAsyncTask.execute(number);
                    } else {
                        // 发送http请求
                        if (!tv_result.getText().toString().equals("")) {
                            if (MainActivity.RESULT_BITMAP != null) {
                                saveImageTosd(MainActivity.RESULT_BITMAP);
                            }
                            // Only the connectivity state is checked here. When offline, a toast
                            // is the only result and the views stay in their layout defaults.
                            boolean netState = networkStatus();
                            if (netState) {
                                new GetGoodsAsyncTask().execute();
                            } else {
                                Toast.makeText(this, "无可用网络", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    if (!tv_result.getText().toString().equals("")) {
                        if (MainActivity.RESULT_BITMAP != null) {
                            saveImageTosd(MainActivity.RESULT_BITMAP);
                        }
                        boolean netState = networkStatus();
                        if (netState) {
                            new GetGoodsAsyncTask().execute();
                        } else {
                            Toast.makeText(this, "无可用网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                // History mode fills the visible fields straight from the extras, so nothing waits
                // on the network. Note that the place value is read under the key "palce".
                isHistoryData = true;
                ll_progress.setVisibility(View.GONE);
                ll_result.setVisibility(View.VISIBLE);
                ll_noresult.setVisibility(View.GONE);
                price = extras.getString("price");
                tv_price.setText("￥" + price);
                name = extras.getString("name");
                number = extras.getString("number");
                imagename = extras.getString("image");
                tv_goodsname.setText(name);
                tv_result.setText(number);
                tv_csname.setText(extras.getString("palce"));
                name = extras.getString("name");
                setPage();
                // Here isHas and isHasData are both false, so the count task still renders its
                // reply and reloads the fragments. isHistoryData keeps it from inserting another
                // row.
                boolean netState = networkStatus();
                if (netState) {
                    getGoodsNumAsyncTask = new GetGoodsNumAsyncTask();
                    getGoodsNumAsyncTask.execute(number);
                    // This runs before the task's onPostExecute, which later reassigns name once
                    // the reply parses. So the place value only lasts if no usable reply arrives.
                    if (name.equals("暂无商品信息")) {
                        name = extras.getString("palce");
                    }
                } else {
                    Toast.makeText(this, "无可用网络", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // App.isShowCp controls whether the banner is created at all. When it is false,
        // bannerContainer and bv stay null and the ad callbacks and onDestroy skip them.
        if (App.isShowCp) {
            getBanner().loadAD();
        }
    }


    /**
     * The container is looked up only inside getBanner. The ad callbacks check it for null,
     * because it stays unset when no banner was requested.
     */
    RelativeLayout bannerContainer;
    UnifiedBannerView bv;
    /**
     * Creates the banner once and caches it in bv, so repeated calls return the same view and add
     * it to the container only once.
     */
    private UnifiedBannerView getBanner() {
        if (this.bv != null) {
            return this.bv;
        }

        bannerContainer = (RelativeLayout) this.findViewById(R.id.rl_ad);
        //注意：如果开发者的banner不是始终展示在屏幕中的话，请自行处理好资源回收
        if (this.bv != null) {
            bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }
        // Passing this registers the activity as the UnifiedBannerADListener, so the onAD* methods
        // at the end of the class receive this banner's events.
        this.bv = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        bannerContainer.addView(this.bv, getUnifiedBannerLayoutParams());

        return this.bv;
    }
    
    /**
     * The banner fills the screen width at a 6.4:1 ratio. For example, a 1080 px wide screen gives
     * 1080 / 6.4 = 168.75, which rounds to a height of 169 px.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4f));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every pending message and runnable also removes any drawable animation steps
        // that drawableCallback scheduled, so none run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (bv != null) {
            bv.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * This is a linear scan with equals. An empty array returns false, and a null value matches
     * nothing because equals(null) is false.
     */
    public static boolean isHas(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A network that is only connecting already counts as available. getNetworkInfo returns null
     * for a network type the device lacks, hence the null checks before each call.
     */
    private boolean networkStatus() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 获取GPRS标识
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // 获取wifi标识

        if ((gprs != null && gprs.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting())) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Writes the bitmap as a PNG named with the current second under App.mstrFilePathForDat, and
     * sets imagename and path as side effects. Two saves in the same second produce the same name,
     * and the second overwrites the first. PNG is lossless, so the quality argument of 100 has no
     * effect.
     */
    public void saveImageTosd(Bitmap image) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            imagename = sdf1.format(new Date());
            File file = new File(App.mstrFilePathForDat);
            if (!file.exists()) {
                file.mkdirs();
            }
            path = App.mstrFilePathForDat + "/" + imagename + ".png";
            FileOutputStream outputStream = null;
            File file1 = new File(path);
            try {
                // A failure here only shows a toast. The write is still attempted below, because
                // FileOutputStream creates the file itself if it can.
                file1.createNewFile();
            } catch (IOException e) {
                Toast.makeText(ResultActivity.this, "在保存图片时出错", Toast.LENGTH_SHORT).show();
            }
            try {
                outputStream = new FileOutputStream(file1);
                image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Flush and close each get their own try, so a failed flush still leads to the stream
            // being closed.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // When no external storage is mounted, imagename keeps its previous value, and a later
            // record fills it from the clock if it is null.
            Toast.makeText(ResultActivity.this, "无sd卡,保存图片失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds every view field used elsewhere and registers this activity as the click handler for
     * the back icon and the rating text, which are the two ids onClick handles for these views.
     */
    private void findViewId() {
        iv_return = (ImageView) findViewById(R.id.iv_return);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_pingjia = (TextView) findViewById(R.id.tv_pingjia);
        tv_pingjia.setVisibility(View.VISIBLE);
        tv_cishu = (TextView) findViewById(R.id.tv_cishu);
        iv_goods = (ImageView) findViewById(R.id.iv_goods);
        tv_title.setText("商品条码");
        tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_result = (TextView) findViewById(R.id.tv_result);

        // 给文本添加下划线
        TextPaint tp = tv_result.getPaint();
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        tv_csname = (TextView) findViewById(R.id.tv_csname);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        ll_result = (LinearLayout) findViewById(R.id.ll_result);
        ll_noresult = (LinearLayout) findViewById(R.id.ll_noresult);
        ll_img = (LinearLayout) findViewById(R.id.ll_img);
        iv_goodsname = (ImageView) findViewById(R.id.iv_goodsname);
        pager = (SViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        iv_return.setOnClickListener(this);
        tv_pingjia.setOnClickListener(this);
    }

    /**
     * Sets the tab indicator to the new colour and builds a layered background from the colour
     * plus the actionbar_bottom drawable. The first call has no previous layer, so there is
     * nothing to animate. Later calls cross-fade from the old layer over 200 ms. Before Jelly Bean
     * MR1, drawableCallback is attached so that redraws are pushed to the action bar.
     */
    private void changeColor(int newColor) {
        tabs.setIndicatorColor(newColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ColorDrawable colorDrawable = new ColorDrawable(newColor);
            Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
            LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });

            if (oldBackground == null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ld.setCallback(drawableCallback);
                }

            } else {
                TransitionDrawable td = new TransitionDrawable(new Drawable[] { oldBackground, ld });
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    td.setCallback(drawableCallback);
                }
                td.startTransition(200);
            }
            // The new layer becomes the start point of the next transition.
            oldBackground = ld;
        }
        currentColor = newColor;
    }

    /**
     * The clicked view's tag must be a colour string that Color.parseColor accepts, such as
     * "#CD465A". Any other tag throws IllegalArgumentException.
     */
    public void onColorClicked(View v){
        int color = Color.parseColor(v.getTag().toString());
        changeColor(color);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The colour is saved so that onRestoreInstanceState can reapply it after the activity is
        // recreated.
        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The default of 0 from getInt is only used if the key is missing. onSaveInstanceState
        // always writes the key.
        currentColor = savedInstanceState.getInt("currentColor");
        changeColor(currentColor);
    }

    /**
     * Each invalidation sets the drawable as the action bar background. Animation frames are
     * scheduled on mHandler with its uptime-based postAtTime, which is the same time base Drawable
     * uses, and onDestroy clears them.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }
        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            mHandler.postAtTime(what, when);
        }
        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            mHandler.removeCallbacks(what);
        }
    };

    /**
     * Builds new fragment instances and a new adapter on each call, then links the tab strip,
     * which forwards page events to this activity, and applies currentColor. The 2 dp margin
     * converts with the screen density: at a density of 3 it is 6 px.
     */
    private void setPage() {
        mFrgTbList = new FrgTbList();
        mFrgComments = new FrgComments();
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager(), titles);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(this);
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        pager.setCurrentItem(0);
        changeColor(currentColor);
    }


    /**
     * Hands out the two fragment instances created in setPage. Tab order follows titles: 0 is the
     * price list, 1 is comments. Any other position returns null. After the activity is recreated,
     * the pager shows the fragments the fragment manager restored, so instantiateItem points
     * mFrgTbList and mFrgComments at those.
     */
    public class MyAdapter extends FragmentPagerAdapter {

        String[] _titles;

        public MyAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this._titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return _titles[position];
        }

        @Override
        public int getCount() {
            return _titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mFrgTbList;
                case 1:
                    return mFrgComments;
            }

            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 0) {
                mFrgTbList = (FrgTbList) fragment;
            } else {
                mFrgComments = (FrgComments) fragment;
            }
            return fragment;
        }
    }


    /**
     * Looks up the stored record for a code through GetTxmByEan. The reply is decoded as GBK and
     * read as JSON with count, name, price, remark and supplier keys. onPostExecute always updates
     * the count, and renders the record only when isHas is set or GetGoodsAsyncTask found nothing.
     */
    private class GetGoodsNumAsyncTask extends AsyncTask<String, Void, Boolean> {

        String str_result;
        @Override
        protected Boolean doInBackground(String... params) {
            String number = params[0];
            // Uri.encode percent-encodes the code, so spaces or '&' in a scanned string stay
            // inside the ean parameter.
            String url = "http://txm-api.example/GetTxmByEan?ean=" + Uri.encode(number);
            try {
                InputStream inputStream = Network.getResponse(url);
                str_result = Network.inputStreamTOString(inputStream, "gbk");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any exception leaves str_result null, so a failed request and an empty reply both
            // give false.
            if (str_result != null && !str_result.equals("")) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // For example, a reply with "count":5 shows "5次". A reply that is present but
                // cannot be parsed shows the fallback count of 1 from JixiJson.
                tv_cishu.setText(JixiJson(str_result)+"次");
            }else {
                tv_cishu.setText("");
            }
            // The record is rendered when the code came from the saved list, or when
            // GetGoodsAsyncTask found no data. History entries also pass, because isHasData is
            // never set on that path.
            if (isHas || !isHasData) {
                ll_progress.setVisibility(View.GONE);
                ll_result.setVisibility(View.VISIBLE);
                ll_noresult.setVisibility(View.GONE);

                String msg = str_result;
                // This returns before isHas is cleared at the end, so an empty reply leaves the
                // flag as it was.
                if (msg == null || msg.equals("")) {
                    Log.i("ResultActivity", "msg:" + msg);
                    return;
                } else {// 显示内容
                    JSONObject json;
                    try {
                        // get throws JSONException for a missing key, and the catch below then
                        // skips the remaining view updates, the history row and the fragment
                        // loads.
                        json = new JSONObject(msg);
                        AccessInfo accessInfo = new AccessInfo();
                        name = json.get("name").toString();
                        price = json.get("price").toString();
                        String tag = json.get("remark").toString();
                        // Price and supplier are only copied here for codes from the saved list.
                        // The other cases rely on the remark and placeholder checks further down.
                        if (isHas) {
                            if (json.get("price").toString() != null) {
                                tv_price.setText("￥" + json.get("price").toString());
                            } else {
                                tv_price.setText("");
                            }
                            tv_csname.setText(json.get("supplier").toString());
                        }

                        if (name != null && !name.equals("")) {
                            if (isHas) {
                                tv_goodsname.setText(name);
                            }
                            // If saveImageTosd ran, imagename is already set and the row points at
                            // that PNG. Otherwise a fresh timestamp is used.
                            if (imagename==null) {
                                imagename = sdf1.format(new Date());
                            }
                            accessInfo.setSaoMaID(imagename);
                            accessInfo.setSaoMaImageName(imagename);
                            accessInfo.setSaoMaPrice(json.get("price").toString());
                            accessInfo.setSaoMaPlace(json.get("supplier").toString());
                            accessInfo.setSaoMaContent(name);
                            accessInfo.setSaoMaTime(sdf.format(new Date()));
                            // The checks run in order, and the first one that matches decides the
                            // type code stored with the row: "1" numeric, "2" link, "3" anything
                            // else.
                            if (CharPanduan.isNum(number)) {
                                // 数字,一维码
                                accessInfo.setSaoMaType("1");
                            } else if (CharPanduan.isHttp(number)) {
                                // 网址
                                accessInfo.setSaoMaType("2");
                            } else {
                                // 其他二维码
                                accessInfo.setSaoMaType("3");
                            }
                            accessInfo.setSaoMaTypeContent(number);
                            // History entries already have a row, so a new one is written only for
                            // fresh scans.
                            if (!isHistoryData) {
                                infoHelper.create(accessInfo);
                            }

                            // The goods name is the search key passed to both fragments. The
                            // comments fragment also gets the code first.
                            mFrgTbList.LoadTBdata(name, number);
                            mFrgComments.LoadComments(number, name);

                        } else {
                            // With no name in the reply, the row stores the placeholder content.
                            // The fragments are searched by supplier when one exists, and
                            // otherwise with an empty key.
                            if (imagename==null) {
                                imagename = sdf1.format(new Date());
                            }
                            accessInfo.setSaoMaID(imagename);
                            accessInfo.setSaoMaImageName(imagename);
                            accessInfo.setSaoMaPrice(json.get("price").toString());
                            accessInfo.setSaoMaPlace(json.get("supplier").toString());
                            accessInfo.setSaoMaContent("暂无商品信息");
                            accessInfo.setSaoMaTime(sdf.format(new Date()));
                            if (CharPanduan.isNum(number)) {
                                // 数字,一维码
                                accessInfo.setSaoMaType("1");
                            } else if (CharPanduan.isHttp(number)) {
                                // 网址
                                accessInfo.setSaoMaType("2");
                            } else {
                                // 其他二维码
                                accessInfo.setSaoMaType("3");
                            }
                            accessInfo.setSaoMaTypeContent(number);
                            if (!isHistoryData) {
                                infoHelper.create(accessInfo);
                            }
                            tv_goodsname.setText("暂无商品名称");
                            if (json.get("supplier").toString() != null && !json.get("supplier").toString().equals("")) {
                                name = json.get("supplier").toString();
                                mFrgTbList.LoadTBdata(name, number);
                                mFrgComments.LoadComments(number, name);
                            } else {
                                mFrgTbList.LoadTBdata("", number);
                                mFrgComments.LoadComments(number, "");
                            }
                        }
                        // A remark of "1" shows the reply's name, price and supplier whatever
                        // isHas is, overwriting the placeholder set just above.
                        if (tag != null && tag.equals("1")){
                            ll_progress.setVisibility(View.GONE);
                            ll_result.setVisibility(View.VISIBLE);
                            ll_noresult.setVisibility(View.GONE);
                            name = json.get("name").toString();
                            price = json.get("price").toString();
                            tag = json.get("remark").toString();

                            // 有数据，相当与手机查询过了
                            if (price != null) {
                                tv_price.setText("￥" + price);
                            } else {
                                tv_price.setText("");
                            }
                            tv_csname.setText(json.get("supplier").toString());
                            tv_goodsname.setText(name);
                        }else if (name != null && !name.equals("")) { // 有基本数据商品名称,需要获取详细数据
                            if (tv_goodsname.getText().toString().equals("暂无商品信息")){
                                if (price != null) {
                                    tv_price.setText("￥" + price);
                                } else {
                                    tv_price.setText("");
                                }
                                tv_csname.setText(json.get("supplier").toString());
                                tv_goodsname.setText(name);
                            }
                        }else { // 接口返回为空商品名称，商品价格等

                            // Sent when the reply has neither an empty-remark override nor a name.
                            // mHandler's switch has a case only for what == 3.
                            mHandler.sendEmptyMessage(7);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // isHas is cleared so that any later run of this task treats the code as not
                // coming from the saved list.
                isHas = false;
            }
        }
        /**
         * Reads "count" as an integer. Values of zero or below are raised by one: 0 becomes 1 and
         * -1 becomes 0. A missing key, an unparseable number or bad JSON returns 1.
         */
        private int JixiJson(String jsonStr) {
            int rCount = 1;
            try {
                JSONObject json = new JSONObject(jsonStr);
                int count = Integer.parseInt(json.get("count").toString());
                if (count<=0){
                    count = count + 1;
                    return count;
                }
                return count;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rCount;
        }
    }

    /**
     * Queries one product service chosen by comparing App.getUrl with the url1 and url4 string
     * resources. Any other URL takes the default branch. flag records where the data came from: 1
     * for url1, 4 for url4, 2 for the default, and 3 once getResult has queried url3.
     * onPostExecute uses flag to choose which JSON keys to read.
     */
    private class GetGoodsAsyncTask extends AsyncTask<Void, Void, Boolean> {

        String result;
        JSONObject json;
        String tUrl = "";
        int flag = 1;

        @Override
        protected void onPreExecute() {
            ll_progress.setVisibility(View.VISIBLE);
            ll_result.setVisibility(View.GONE);
            ll_noresult.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String urls1 = getString(R.string.url1);
            String urls3 = getString(R.string.url3);
            String urls4 = getString(R.string.url4);
            String url = App.getUrl(ResultActivity.this);
            // The branch is chosen by exact string equality with the configured resource.
            if (url.equals(urls1)) {
                flag = 1;
                tUrl = "快拍二维码" + url;
                try {
                    // The url1 service answers in XML, which xmlToJson reduces to a flat JSON
                    // object with name, price and supplier.
                    result = Network.executeTaobaoHttpGet(urls1 + Uri.encode(tv_result.getText().toString()));
                    result = xmlToJson(result);
                    json = new JSONObject(result);
                    if (json != null) {
                        String name = json.get("name").toString();
                        // && binds tighter than ||, so this reads as (name present or price
                        // present) and supplier empty. For example,
                        // {"name":"","price":"3.5","supplier":""} triggers the url3 fallback. If
                        // that fallback returns null, the url1 reply is kept.
                        if ((name != null && !name.equals("") || !json.get("price").toString().equals(""))
                                && (json.getString("supplier") == null || json.getString("supplier").equals(""))) {
                            if (name == null || name.equals("")) {
                                result = getResult();
                                if (result != null) {
                                    json = new JSONObject(result);
                                }
                            }
                        }
                    }
                    // True is returned here even when the fallback failed, as long as the first
                    // reply parsed.
                    return true;
                } catch (Exception e) {
                    // A network or parse failure from the primary service falls back to url3. The
                    // task succeeds only if that reply parses as JSON.
                    e.printStackTrace();
                    result = getResult();
                    if(result != null) {
                        try {
                            json = new JSONObject(result);
                            return true;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else if (url.equals(urls4)) {
                flag = 4;
                tUrl = "诚品快拍" + url;
                // The millisecond timestamp in the "_" parameter makes every request URL unique.
                String url_str = url + Uri.encode(tv_result.getText().toString())+"&_="+System.currentTimeMillis();
                try {
                    result = Network.executeTaobaoHttpGet(url_str);
                    if (result == null) {
                        result = getResult();
                    }
                    json = new JSONObject(result);
                    if (json != null) {
                        String name ="";
                        if (json.has("name")){
                            name = json.get("name").toString();
                        }
                        String goodsPrice = "";
                        if (json.has("price")){
                            goodsPrice = json.get("price").toString();
                        }
                        // img is kept on the activity, so onPostExecute shows a product image only
                        // when this branch set it.
                        if (json.has("img")){
                            img = json.get("img").toString();
                        }
                        // A price of "0" counts as no price. If the reply has a name or a non-zero
                        // price but no "manu" key, getString throws JSONException and the catch
                        // below queries the fallback.
                        if ((name != null && !name.equals("") || !goodsPrice.equals("") && !goodsPrice.equals("0"))
                                && (json.has("manu")|| json.getString("manu") == null || json.getString("manu").equals(""))) {
                            if (name == null || name.equals("")) {
                                result = getResult();
                                if (result != null) {
                                    json = new JSONObject(result);
                                }
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = getResult();
                    if(result != null) {
                        try {
                            json = new JSONObject(result);
                            return true;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } else {
                // Any URL other than url1 and url4 is handled here, with the same rules as the
                // url4 branch but checking "supplier" instead of "manu".
                flag = 2;
                tUrl = "3533二维码" + url;
                String url_str = url + Uri.encode(tv_result.getText().toString());
                try {
                    result = Network.executeTaobaoHttpGet(url_str);
                    if (result == null) {
                        result = getResult();
                    }
                    json = new JSONObject(result);
                    if (json != null) {
                        String name ="";
                        if (json.has("name")){
                            name = json.get("name").toString();
                        }
                        String goodsPrice = "";
                        if (json.has("price")){
                            goodsPrice = json.get("price").toString();
                        }
                        // As above, if the reply has a name or a non-zero price but no "supplier"
                        // key, getString throws and control goes to the fallback in the catch.
                        if ((name != null && !name.equals("") || !goodsPrice.equals("") && !goodsPrice.equals("0"))
                                && (json.has("supplier")|| json.getString("supplier") == null || json.getString("supplier").equals(""))) {
                            if (name == null || name.equals("")) {
                                result = getResult();
                                if (result != null) {
                                    json = new JSONObject(result);
                                }
                            }
                        }
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = getResult();
                    if(result != null) {
                        try {
                            json = new JSONObject(result);
                            return true;
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            // Reached only when the chosen service threw and the url3 fallback gave nothing that
            // parses.
            return false;
        }

        /**
         * Queries url3 with the encoded code and returns null on any exception. flag is set to 3
         * before the request, so it stays 3 even if the request fails.
         */
        private String getResult() {
            String res = null;
            String url = getString(R.string.url3);
            flag = 3;
            String url_str = url + Uri.encode(tv_result.getText().toString());
            try {
                res = Network.executeTaobaoHttpGet(url_str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        /**
         * Takes the text between the first <Name>, <Price> and <Company> tag pairs using plain
         * indexOf, with no entity decoding. For a missing <Name> tag, st becomes -1 + 6 = 5. If
         * "</Name>" is also absent, e is -1, st < e fails, and the name stays empty. For example,
         * "<Name>Milk</Name><Price>3.5</Price>" gives {"name":"Milk","price":"3.5","supplier":""}.
         */
        private String xmlToJson(String res) {
            int st = res.indexOf("<Name>");
            st = st + 6;
            int e = res.indexOf("</Name>", st);
            String name = "";
            // This bounds check keeps substring from throwing when a closing tag is missing or
            // comes before the opening one.
            if (res.length() > st && res.length() > e && st < e) {
                name = res.substring(st, e);
            }
            st = res.indexOf("<Price>");
            st = st + 7;
            e = res.indexOf("</Price>", st);
            String price = "";
            if (res.length() > st && res.length() > e && st < e) {
                price = res.substring(st, e);
            }
            st = res.indexOf("<Company>");
            st = st + 9;
            e = res.indexOf("</Company>", st);
            String supplier = "";
            if (res.length() > st && res.length() > e && st < e) {
                supplier = res.substring(st, e);
            }
            // Values are quoted as JSON strings. Any tag that was not found contributes "", so
            // the three keys are always present.
            String json = "{\"name\":" + JSONObject.quote(name) + ",\"price\":" + JSONObject.quote(price) + ",\"supplier\":" + JSONObject.quote(supplier) + "}";

            return json;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // isHasData is set before the count task is started at the end of this method, and
            // that task reads it in its onPostExecute.
            isHasData = result;
            if (result) {
                ll_progress.setVisibility(View.GONE);
                ll_result.setVisibility(View.VISIBLE);
                ll_noresult.setVisibility(View.GONE);
                if (json != null){
                    try {

                        // The product image is shown only when the url4 branch supplied a
                        // non-empty img.
                        if (img != null && !img.equals("")){
                            iv_goods.setVisibility(View.VISIBLE);
                            imgLoads.DisplayImage(img,iv_goods);
                        }else {
                            iv_goods.setVisibility(View.GONE);
                        }


                        // The activity's name and price fields are overwritten only for keys the
                        // reply contains, so earlier values survive otherwise.
                        if (json.has("name")){
                            name = json.get("name").toString();
                        }
                        if (json.has("price")){
                            price = json.get("price").toString();
                        }

                        if (price != null) {
                            tv_price.setText("￥" + price);
                        } else {
                            tv_price.setText("");
                        }
                        // url4 replies name the maker under "manu", and all others under
                        // "supplier". A missing key throws JSONException and goes to the catch at
                        // the end.
                        if(flag == 4){
                            tv_csname.setText(json.get("manu").toString());
                        }else{
                            tv_csname.setText(json.get("supplier").toString());
                        }
                        tv_result.setText(number);
                        AccessInfo accessInfo = new AccessInfo();
                        // A named result stores a history row, feeds both fragments, and uploads
                        // the record through InsertTxmThread. No isHistoryData check is needed,
                        // because this task starts only on onCreate's fresh-scan path.
                        if (name != null && !name.equals("")) {
                            isHasData = true;
                            tv_goodsname.setText(name);
                            if (imagename==null) {
                                imagename = sdf1.format(new Date());
                            }
                            accessInfo.setSaoMaID(imagename);
                            accessInfo.setSaoMaImageName(imagename);
                            accessInfo.setSaoMaPrice(json.get("price").toString());
                            if(flag == 4){
                                accessInfo.setSaoMaPlace(json.get("manu").toString());
                            }else{
                                accessInfo.setSaoMaPlace(json.get("supplier").toString());
                            }
                            accessInfo.setSaoMaContent(name);
                            accessInfo.setSaoMaTime(sdf.format(new Date()));
                            if (CharPanduan.isNum(number)) {
                                // 数字,一维码
                                accessInfo.setSaoMaType("1");
                            } else if (CharPanduan.isHttp(number)) {
                                // 网址
                                accessInfo.setSaoMaType("2");
                            } else {
                                // 其他二维码
                                accessInfo.setSaoMaType("3");
                            }
                            accessInfo.setSaoMaTypeContent(number);
                            infoHelper.create(accessInfo);

                            mFrgTbList.LoadTBdata(name, number);
                            mFrgComments.LoadComments(number, name);
                            // These locals shadow the activity fields and are read fresh from the
                            // reply for the upload.
                            String ean = number;
                            String name = json.get("name").toString();
                            String price = json.get("price").toString();
                            String palce = "";
                            String supplier;
                            String inserttime = sdf.format(new Date());
                            String remark = "";
                            // For url4 the manu value is used for both place and supplier. The
                            // other services supply supplier, plus place only when the reply has
                            // that key.
                            if(flag == 4){
                                palce = json.get("manu").toString();
                                supplier = palce;
                            }else{
                                supplier = json.get("supplier").toString();
                                if (json.has("place")) {
                                    palce = "" + json.get("place");
                                }
                            }
                            // The same supplier value is passed as the supplier, status and
                            // production parameters of the upload.
                            if (price != null) {
                                insertTxmThread = new InsertTxmThread(ean, name, palce, price, supplier, supplier, supplier, inserttime, remark);
                                insertTxmThread.start();
                            } else {
                                insertTxmThread = new InsertTxmThread(ean, name, palce, "", supplier, supplier, supplier, inserttime, "0");
                                insertTxmThread.start();
                            }

                        } else {
                            // With no name, the row stores the placeholder content, and the search
                            // key is derived from what is left in the reply.
                            if (imagename==null) {
                                imagename = sdf1.format(new Date());
                            }
                            accessInfo.setSaoMaID(imagename);
                            accessInfo.setSaoMaImageName(imagename);
                            accessInfo.setSaoMaPrice(json.get("price").toString());
                            if(flag == 4){
                                accessInfo.setSaoMaPlace(json.get("manu").toString());
                            }else{
                                accessInfo.setSaoMaPlace(json.get("supplier").toString());
                            }
                            accessInfo.setSaoMaContent("暂无商品信息");
                            accessInfo.setSaoMaTime(sdf.format(new Date()));
                            if (CharPanduan.isNum(number)) {
                                // 数字,一维码
                                accessInfo.setSaoMaType("1");
                            } else if (CharPanduan.isHttp(number)) {
                                // 网址
                                accessInfo.setSaoMaType("2");
                            } else {
                                // 其他二维码
                                accessInfo.setSaoMaType("3");
                            }
                            accessInfo.setSaoMaTypeContent(number);
                            infoHelper.create(accessInfo);
                            // For a url3 fallback reply, the name text is replaced by the image
                            // block, which shows the titleSrc picture when one is given.
                            if (flag == 3) {
                                ll_img.setVisibility(View.VISIBLE);
                                tv_goodsname.setVisibility(View.GONE);
                                if (imgLoads != null && json.has("titleSrc") && !json.getString("titleSrc").equals("")) {
                                    imgLoads.DisplayImage(json.getString("titleSrc"), iv_goodsname);
                                }

                            } else {
                                ll_img.setVisibility(View.GONE);
                                tv_goodsname.setVisibility(View.VISIBLE);
                                tv_goodsname.setText("暂无商品名称");
                            }

                            // In this branch the name field is null or empty, so the test comes
                            // down to a price that is non-empty and not "0". Only then is the
                            // supplier tried as the search key, which also decides isHasData.
                            if ((name != null && !name.equals("")) || (price !=null && !price.equals("") && !price.equals("0"))) {
                                if (json.get("supplier").toString() != null && !json.get("supplier").toString().equals("")) {
                                    isHasData = true;
                                    name = json.get("supplier").toString();
                                    mFrgTbList.LoadTBdata(name, number);
                                    mFrgComments.LoadComments(number, name);
                                } else {
                                    // Leaving isHasData false makes the count task started below
                                    // render its stored record over this result.
                                    isHasData = false;
                                    mFrgTbList.LoadTBdata("", number);
                                    mFrgComments.LoadComments(number, name);
                                }
                            }else {
                                mFrgTbList.LoadTBdata("", number);
                                mFrgComments.LoadComments(number, name);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isHasData = false;
                        tv_goodsname.setText("暂无商品信息");
                        mFrgComments.LoadComments(number, name);
                        insertTxmThread = new InsertTxmThread(number, "", "", "", "", "", "", sdf.format(new Date()), "0");
                        insertTxmThread.start();
                    }
                }
            } else {
                // When no service produced parseable data, the code is uploaded as an empty record
                // with remark "0", the placeholder is shown, and a history row with empty price
                // and place is saved.
                insertTxmThread = new InsertTxmThread(number, "", "", "", "", "", "", sdf.format(new Date()), "0");
                insertTxmThread.start();
                isHasData = false;
                ll_progress.setVisibility(View.GONE);
                ll_result.setVisibility(View.VISIBLE);
                ll_noresult.setVisibility(View.GONE);
                tv_goodsname.setText("暂无商品信息");
                AccessInfo accessInfo = new AccessInfo();
                if (imagename==null) {
                    imagename = sdf1.format(new Date());
                }
                accessInfo.setSaoMaID(imagename);
                accessInfo.setSaoMaImageName(imagename);
                accessInfo.setSaoMaPrice("");
                accessInfo.setSaoMaPlace("");
                accessInfo.setSaoMaContent("暂无商品信息");
                accessInfo.setSaoMaTime(sdf.format(new Date()));
                if (CharPanduan.isNum(number)) {
                    // 数字,一维码
                    accessInfo.setSaoMaType("1");
                } else if (CharPanduan.isHttp(number)) {
                    // 网址
                    accessInfo.setSaoMaType("2");
                } else {
                    // 其他二维码
                    accessInfo.setSaoMaType("3");
                }
                accessInfo.setSaoMaTypeContent(number);
                infoHelper.create(accessInfo);
                mFrgComments.LoadComments(number, name);
            }
            // The count task is started on both the success and failure paths, and only after
            // isHasData has been given its final value above.
            getGoodsNumAsyncTask = new GetGoodsNumAsyncTask();
            getGoodsNumAsyncTask.execute(number);
        }
    }


    /**
     * The tab strip forwards page events here through setOnPageChangeListener in setPage. None of
     * them needs handling.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
    }


    /**
     * Uploads one record to InsertTxm in the background. The constructor copies the values, and
     * nothing waits on the thread or reads its result.
     */
    private class InsertTxmThread extends Thread {

        String ean;
        String name;
        String palce;
        String price;
        String supplier;
        String status;
        String production;
        String inserttime;
        String remark;

        public InsertTxmThread(String ean, String name, String palce, String price, String supplier, String status,
                               String production, String inserttime, String remark) {
            super();
            this.ean = ean;
            this.name = name;
            this.palce = palce;
            this.price = price;
            this.supplier = supplier;
            this.status = status;
            this.production = production;
            this.inserttime = inserttime;
            this.remark = remark;
        }

        @Override
        public void run() {
            // Each value is percent-encoded as UTF-8, so '&', '#' and spaces stay inside it.
            // The reply is read and discarded, and failures are only logged.
            String url = ("http://txm-api.example/InsertTxm?ean=" + Uri.encode(ean) + "&name=" + Uri.encode(name) +"&palce=" + Uri.encode(palce) + "&price=" + Uri.encode(price)
                    + "&supplier=" + Uri.encode(supplier) + "&status=" + Uri.encode(status) + "&production=" + Uri.encode(production) + "&inserttime=" + Uri.encode(inserttime)+ "&remark=" + Uri.encode(remark))
                    .replace(" ", "%20");
            try {
                InputStream inputStream = Network.getResponse(url);
                Network.inputStreamTOString(inputStream, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the JSON text to <external storage>/Txm/<filename>.cache, creating the folder and the
     * file when needed. Errors are only printed.
     */
    public static void saveJsonToSD(String filename, String json) {
        // SD卡路径
        String sd = Environment.getExternalStorageDirectory().toString();
        File file = new File(sd + "/Txm/");
        if (!file.exists()) {// 文件夹不存在回创建文件夹
            file.mkdirs();
        }
        File saveFile = new File(sd + "/Txm/" + filename + ".cache");
        if (!saveFile.exists()) {// txt文件没有创建
            // 创建txt
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 写文件

        BufferedWriter writer = null;
        try {
            // false opens the file in truncate mode, so each call replaces the previous contents
            // instead of appending.
            writer = new BufferedWriter(new FileWriter(saveFile, false));
            writer.write(json);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Keys are sorted in ascending order, so {b:"2", a:"1"} with secret "s" builds "sa1b2s". Pairs
     * whose key or value MD5.isNotEmpty rejects are skipped. The string is hashed with MD5 and
     * returned as uppercase hex.
     */
    public static String signTopRequest(Map<String, String> params, String secret, String signMethod) throws IOException {
        // 第一步：把字典参数(key，value)按照key的ASCII码升序排序
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        // 第二步：把所有参数名和参数值串在一起
        StringBuilder query = new StringBuilder();
        query.append(secret);
        for (String key : keys) {
            String value = params.get(key);
            if (MD5.isNotEmpty(key) && MD5.isNotEmpty(value)) {
                query.append(key).append(value);
            }
        }

        query.append(secret);
        byte[] bytes = encryptMD5(query.toString());
        return byte2hex(bytes);
    }

    /**
     * getBytes with a charset name can throw UnsupportedEncodingException, which is an
     * IOException, hence the throws clause.
     */
    public static byte[] encryptMD5(String data) throws IOException {
        return MD5.byteMd5(data.getBytes("UTF-8"));
    }

    // 例：b=-54 转换结果为CA b=28 转换结果为1C
    public static String byte2hex(byte[] b) {
        // & 0xFF turns the signed byte into the range 0 to 255 before formatting, so -54 gives
        // "ca" rather than the sign-extended "ffffffca". Single digits get a leading 0, so a
        // 16-byte MD5 digest yields 32 characters.
        StringBuilder sb = new StringBuilder();
        String tmp = "";
        for (int i = 0; i < b.length; i++) {
            tmp = Integer.toHexString(b[i] & 0XFF);
            if (tmp.length() == 1) {// 每个字节8为，转为16进制标志，2个16进制位
                sb.append("0");
            }
            sb.append(tmp.toUpperCase());
        }

        return sb.toString();
    }




    /**
     * Anything not starting with "http:" gets that prefix, so a scheme-relative value beginning
     * with two slashes becomes an http one. A value starting with "https:" would also get the
     * prefix.
     */
    private String getUrlByUrl(String u) {
        if (u.startsWith("http:")) {
            return u;
        } else {
            return "http:" + u;
        }
    }



    /*按默认字符集重新构造字符串*/
    public String ascii2Native(String str) {
        // The string goes through the platform default charset and back. A null input returns
        // null.
        if (str != null) {
            return new String(str.getBytes());
        } else {
            return null;
        }
    }

    /**
     * Declares the same LoadTBdata signature that this activity calls on its price list fragment.
     */
    public interface UpdateTaoBao {
        public void LoadTBdata(String data, String number);
    }

    /**
     * Declares the same LoadComments signature, with the code first and then the name, that this
     * activity calls on its comments fragment.
     */
    public interface UpdateComments {
        public void LoadComments(String number, String name);
    }



    /**
     * Handles only what == 3, showing the bundle's "json" string as a toast. Any other code is
     * ignored. The handler also runs drawableCallback's scheduled frames and is cleared in
     * onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 3:
                    Bundle bundle = msg.getData();
                    // 成功或者失败的消息
                    String jsonStr = bundle.getString("json");
                    Toast.makeText(ResultActivity.this,jsonStr, Toast.LENGTH_SHORT).show(); // 失败
                    break;
            }
        }
    };




    @Override
    public void onClick(View v) {
        // Both rating entries open PingJiaActivity for a result with the current name, price and
        // code under the key "ean". If no lookup has finished yet, name and price may still be
        // null.
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_pingjia:
                Intent intent = new Intent(this, PingJiaActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("price", price);
                intent.putExtra("ean", number);
                startActivityForResult(intent, REQUEST_PINGLUN);
                break;
            case R.id.tv_notaobao:
                Intent intent1 = new Intent(this, PingJiaActivity.class);
                intent1.putExtra("name", name);
                intent1.putExtra("price", price);
                intent1.putExtra("ean", number);
                startActivityForResult(intent1, REQUEST_PINGLUN);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to REQUEST_PINGLUN switches to the comments tab and reloads the
        // list for the current code and name.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PINGLUN:
                    pager.setCurrentItem(1);
                    mFrgComments.LoadComments(number, name);
                    break;
            }
        }
    }

    //    将ScrollView中的ListView高度重新计算后，重新显示高度
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Measures every adapter item with UNSPECIFIED specs, then fixes the list height to the
        // sum of the item heights, plus the dividers, plus 80 px. For example, 3 items of 100 px
        // with a 2 px divider give 300 + 4 + 80 = 384. An empty adapter gives 80 minus one divider
        // height.
        if (listView == null) {
            return;
        }
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 80;
        listView.setLayoutParams(params);
    }


    @Override
    public void onADReceive() {
        if (this.bannerContainer != null) {
            this.bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        
    }

    @Override
    public void onADExposure() {
        
    }

    @Override
    public void onADClicked() {
        
    }

    @Override
    public void onADClosed() {
        if (this.bannerContainer != null) {
            this.bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication() {
        
    }

}
