/*
 * Shows a paged list of comments for the item whose id comes from the launching intent, fetched
 * with Network.GetCommentList. onCreate reads the extras, wires the views, then runs
 * AsyncGetNewsList for page 1. The footer button asks for page newCurrentP + 1 after a one-second
 * delay, and pull-to-refresh runs an inline task that fetches page 1 again. Both tasks write the
 * shared fields newCount, newCountP, newCurrentP and newslist in the background, then call
 * loadNewVideoData on the UI thread, which either rebuilds the rows or appends to them and adds or
 * removes the footer. Coming back from the submit screen with RESULT_OK reloads page 1.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quanofen.saomabijia.net.Network;
import com.quanofen.saomabijia.util.CommentListParcelable;
import com.quanofen.saomabijia.util.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class PinglunActivity extends Activity {

    private ImageView iv_return;
    private TextView tv_title, tv_nopinglun;
    private MyListView lv_list;
    AsyncGetNewsList asyncGetNewsList;
    /**
     * Last page number the server reported in "p"; the load-more button asks for the page after
     * it.
     */
    private int newCurrentP = 1;
    /**
     * Total page count, rounded up from newCount / psize: 23 comments at psize 10 gives 2 + 1 = 3
     * pages.
     */
    private int newCountP = 0;
    private int newCount = 0;
    private int psize = 10;
    private ProgressBar pb_load;
    /**
     * Rows behind simpleAdapter, one map per comment holding id, username, content and createtime.
     */
    private ArrayList<HashMap<String, Object>> newArrayList;
    SimpleAdapter simpleAdapter;
    public RelativeLayout pg;
    public View moreView;
    public Button bt;
    public ArrayList<CommentListParcelable> newslist;
    private String title;
    private String videoid;
    Bundle bundle;
    private Button btn_pinglun;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinglun);
        bundle = getIntent().getExtras();
        findViewId();
        if (bundle != null) {
            title = bundle.getString("title");
            videoid = bundle.getString("videoid");
            id = bundle.getString("id");
            tv_title.setText(bundle.getString("title"));
        }

        asyncGetNewsList = new AsyncGetNewsList();
        asyncGetNewsList.execute(newCurrentP + "");
    }

    private void findViewId() {

        iv_return = (ImageView) findViewById(R.id.iv_return);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_return.setOnClickListener(onClickListener);
        tv_nopinglun = (TextView) findViewById(R.id.tv_nopinglun);
        iv_return.setOnClickListener(onClickListener);
        // 未加载完成前显示的旋转的进度条
        pb_load = (ProgressBar) findViewById(R.id.pb_load);
        lv_list = (MyListView) findViewById(R.id.lv_list);
        btn_pinglun = (Button) findViewById(R.id.btn_pinglun);
        // Footer holding the load-more button and its spinner; loadNewVideoData attaches it only
        // while pages remain.
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        bt = (Button) moreView.findViewById(R.id.bt_load);
        pg = (RelativeLayout) moreView.findViewById(R.id.pg);
        lv_list.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AsyncTask<Void, Void, Boolean>() {
                    // Fixed at 1 so that loadNewVideoData rebuilds the whole list instead of
                    // appending.
                    private int currentp = 1;
                    Bundle bundle;

                    @Override
                    protected Boolean doInBackground(Void... params) {

                        try {

                            // Waits one second before fetching; an interruption is only logged and
                            // the fetch still runs.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.currentp = 1;
                        bundle = Network.GetCommentList(currentp, psize, id);
                        // Any Result other than "0" counts as success; on "0" the server's Reason
                        // text is shown as a toast in onPostExecute.
                        if (!bundle.getString("Result").equals("0")) {
                            try {
                                // Division rounded up: a count of 20 gives 2 + 0 = 2 pages, a
                                // count of 21 gives 2 + 1 = 3. A count that is not a number leaves
                                // the previous totals in place.
                                newCountP = (Integer.parseInt(bundle.getString("count")) / psize)
                                        + (Integer.parseInt(bundle.getString("count")) % psize == 0 ? 0 : 1);
                                newCount = Integer.parseInt(bundle.getString("count"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            try {
                                newCurrentP = Integer.parseInt(bundle.getString("p"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            newslist = bundle.getParcelableArrayList("commentlist");

                            return true;
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            loadNewVideoData(newslist, currentp);
                        } else {
                            Toast.makeText(PinglunActivity.this, bundle.getString("Reason"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Runs after both success and failure, so the refresh header always
                        // resets.
                        lv_list.onRefreshComplete();
                    }

                }.execute((Void) null);

            }
        });
        bt.setOnClickListener(loadmore);
        btn_pinglun.setOnClickListener(onClickListener);

    }

    private View.OnClickListener loadmore = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shows the spinner in place of the button; AsyncGetNewsList.onPostExecute switches
            // them back.
            pg.setVisibility(View.VISIBLE);
            bt.setVisibility(View.GONE);
            moreHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    asyncGetNewsList = new AsyncGetNewsList();
                    asyncGetNewsList.execute((newCurrentP + 1) + "");

                }
            }, 1000);
        }
    };

    private Handler moreHandler = new Handler();

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_return:
                    finish();
                    break;
                case R.id.btn_pinglun:
                    Intent intent = new Intent(PinglunActivity.this, SubmitCommentActivity.class);
                    intent.putExtra("videoid", videoid);
                    startActivityForResult(intent, 2);
                    break;

                default:
                    break;
            }
        }
    };

    private class AsyncGetNewsList extends AsyncTask<String, Void, Boolean> {
        /**
         * Page this task asked for; onPostExecute passes it on so that page 1 rebuilds the list
         * and any other page appends to it.
         */
        private int currentp = 1;
        Bundle bundle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list while any page loads, including later pages, so the rows already
            // shown disappear until the result arrives.
            pb_load.setVisibility(View.VISIBLE);
            tv_nopinglun.setVisibility(View.GONE);
            lv_list.setVisibility(View.GONE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (params.length > 0) {
                // params[0] must be a decimal page number; this parse is outside the try blocks
                // below.
                this.currentp = Integer.parseInt(params[0]);

                bundle = Network.GetCommentList(currentp, psize, id);
                if (!bundle.getString("Result").equals("0")) {
                    try {
                        String count = bundle.getString("count");
                        newCount = Integer.parseInt(count);
                        newCountP = newCount / psize;
                        if (newCount % psize != 0) {
                            newCountP++;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Reads "p" through toString, so it parses whatever type the bundle stored
                        // it as.
                        newCurrentP = Integer.parseInt(bundle.get("p").toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    newslist = bundle.getParcelableArrayList("commentlist");
                    return true;
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pb_load.setVisibility(View.GONE);
            lv_list.setVisibility(View.VISIBLE);
            pg.setVisibility(View.GONE);
            bt.setVisibility(View.VISIBLE);
            // On failure the "no comments" text replaces the list, even if earlier pages had
            // loaded.
            if (result) {
                tv_nopinglun.setVisibility(View.GONE);
                lv_list.setVisibility(View.VISIBLE);
                loadNewVideoData(newslist, currentp);
            } else {
                tv_nopinglun.setVisibility(View.VISIBLE);
                lv_list.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns parsed comments into adapter rows, then shows or hides the load-more footer from
     * newCurrentP and newCountP. A null list changes nothing.
     */
    private void loadNewVideoData(ArrayList<CommentListParcelable> newslist, int currentp) {
        if (newslist != null) {
            // Page 1 starts a fresh row list and a new adapter; any other page adds to the
            // existing rows.
            if (currentp == 1) {
                newArrayList = new ArrayList<HashMap<String, Object>>();
                for (int i = 0; i < newslist.size(); i++) {
                    CommentListParcelable parcelable = newslist.get(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", parcelable.id);
                    map.put("username", parcelable.username);
                    map.put("content", parcelable.content);
                    map.put("createtime", parcelable.createtime);

                    newArrayList.add(map);
                }
                // Only content, createtime and username are shown; id stays in the map without
                // being displayed.
                simpleAdapter = new SimpleAdapter(PinglunActivity.this, newArrayList, R.layout.commentlist_item, new String[] {
                        "content", "createtime", "username" }, new int[] {R.id.tv_titile, R.id.tv_time, R.id.tv_user });
                // With zero pages the footer is removed once rows exist. Otherwise it is removed
                // on the last page and added when more remain: with newCountP 3, page 1 adds it
                // and page 3 removes it.
                if (newCountP == 0) {
                    if (lv_list != null && newArrayList.size() > 0) {
                        lv_list.removeFooterView(moreView);
                    }
                } else {
                    if (newCurrentP == newCountP)
                        lv_list.removeFooterView(moreView);
                    else if (lv_list.getFooterViewsCount() == 0)
                        lv_list.addFooterView(moreView); // 设置列表底部视图
                }
                // The footer is changed before setAdapter; on older Android versions a footer can
                // only be added before an adapter is set.
                lv_list.setAdapter(simpleAdapter);
            } else {
                // Covers a later page arriving before any page-1 list exists.
                if (newArrayList == null)
                    newArrayList = new ArrayList<HashMap<String, Object>>();

                for (int i = 0; i < newslist.size(); i++) {
                    CommentListParcelable parcelable = newslist.get(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", parcelable.id);
                    map.put("username", parcelable.username);
                    map.put("content", parcelable.content);
                    map.put("createtime", parcelable.createtime);
                    newArrayList.add(map);
                }
                if (newCountP == 0) {
                    if (lv_list != null && newArrayList.size() > 0) {
                        lv_list.removeFooterView(moreView);
                    }
                } else {
                    if (newCurrentP == newCountP)
                        lv_list.removeFooterView(moreView);
                    else if (lv_list.getFooterViewsCount() == 0)
                        lv_list.addFooterView(moreView); // 设置列表底部视图
                }
                // Works because the adapter made for page 1 wraps this same newArrayList instance.
                simpleAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one used when the submit screen is opened.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            newCurrentP = 1;
            asyncGetNewsList = new AsyncGetNewsList();
            asyncGetNewsList.execute(newCurrentP + "");
        }
    }

}
