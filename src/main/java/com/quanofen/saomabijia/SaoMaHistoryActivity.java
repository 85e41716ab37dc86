/*
 * Shows the saved scan history: onCreate reads every stored record through InfoHelper, copies them
 * in reverse order into a list of maps keyed by field name, and binds that list to the ListView
 * through the inner adapter. The adapter, the click handlers and both delete paths share that one
 * list, so removing rows from it and calling notifyDataSetChanged is how the screen follows
 * database deletes. A tap opens ResultActivity for type "1" records and TxtResultActivity
 * otherwise, a long press deletes one record and its PNG, and the delete button removes all
 * records. A banner ad is loaded only when App.isShowCp is set, and its callbacks show or hide the
 * banner container.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanofen.saomiaobijia.db.AccessInfo;
import com.quanofen.saomiaobijia.db.InfoHelper;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 历史记录
 *
 */

public class SaoMaHistoryActivity extends Activity implements View.OnClickListener, UnifiedBannerADListener {


    private ListView lv_histroy;

    private TextView tv_title;
    private TextView tv_nojilu;
    private TextView tv_delete;

    private ImageView iv_return;

    /**
     * Records as InfoHelper returned them; only read while building arraylist.
     */
    private ArrayList<AccessInfo> accessinfolist;
    /**
     * Display rows in reverse record order; an index here equals the ListView position passed to
     * the click handlers and to getView.
     */
    private ArrayList<HashMap<String, Object>> arraylist;

    private InfoHelper infoHelper;

    HistoryBaseAdapter historyBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.saomahistory_activity);

        App.SetSatus(this);

        infoHelper = new InfoHelper(this);

        // findViewId must run first because loadData and setStup both use the views it looks up.
        findViewId();

        loadData();

        setStup();

        // getBanner creates and attaches the banner view, so it must return before loadAD starts
        // the request.
        if (App.isShowCp) {
            getBanner().loadAD();
        }
    }
    RelativeLayout bannerContainer;
    UnifiedBannerView bv;

    /**
     * Returns the cached banner if there is one; otherwise looks up the rl_ad container, creates
     * the banner with this activity as its listener, and adds it at full screen width.
     */
    private UnifiedBannerView getBanner() {
        if (this.bv != null) {
            return this.bv;
        }
        bannerContainer = findViewById(R.id.rl_ad);
        if (this.bv != null) {
            bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }
        this.bv = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", this);
        bannerContainer.addView(this.bv, getUnifiedBannerLayoutParams());
        return this.bv;
    }


    /**
     * Width is the full screen width and height is width / 6.4; for example a 1080 px wide screen
     * gives 1080 / 6.4 = 168.75, rounded to 169 px.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    private void findViewId() {

        iv_return = (ImageView) findViewById(R.id.iv_return);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("历史记录");

        lv_histroy = (ListView) findViewById(R.id.lv_histroy);

        tv_nojilu = (TextView) findViewById(R.id.tv_nojilu);

        tv_delete = (TextView) findViewById(R.id.tv_delete);
    }

    /**
     * 加载数据
     */
    private void loadData() {

        // A fresh list on each call, so rows never carry over from an earlier load.
        arraylist = new ArrayList<HashMap<String, Object>>();

        accessinfolist = infoHelper.getAccessInfos();

        // With no records the adapter is never created and historyBaseAdapter stays null, which is
        // why both delete handlers check it before notifying.
        if (accessinfolist.size() > 0) {

            tv_nojilu.setVisibility(View.GONE);
            lv_histroy.setVisibility(View.VISIBLE);

            // Walks from the last record to the first; with records at indices 0, 1 and 2, list
            // row 0 shows record 2.
            for (int i = accessinfolist.size() - 1; i >= 0; i--) {

                HashMap<String, Object> maps = new HashMap<String, Object>();

                AccessInfo info = accessinfolist.get(i);

                // The keys below are the ones the rest of this class reads back: "saomaid" for
                // deletes, "image" for the picture file name, "type" to pick the result screen.
                maps.put("id", info.getID());
                maps.put("saomaid", info.getSaoMaID());
                maps.put("time", info.getSaoMaTime());
                maps.put("type", info.getSaoMaType());
                maps.put("image", info.getSaoMaImageName());
                maps.put("typecontent", info.getSaoMaTypeContent());
                maps.put("content", info.getSaoMaContent());
                maps.put("price", info.getSaoMaPrice());
                maps.put("place", info.getSaoMaPlace());

                arraylist.add(maps);

            }


            historyBaseAdapter = new HistoryBaseAdapter(SaoMaHistoryActivity.this, arraylist);

            lv_histroy.setAdapter(historyBaseAdapter);


        } else {
            tv_nojilu.setVisibility(View.VISIBLE);
            lv_histroy.setVisibility(View.GONE);
        }
    }


    private void setStup() {

        // Long press offers a one-item dialog; choosing it deletes the database row by saomaid,
        // then the image file, then the list row.
        lv_histroy.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {


                String[] strings = new String[]{"点击删除"};

                new AlertDialog.Builder(SaoMaHistoryActivity.this).setTitle("选择")
                        .setItems(strings, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // A row without a saomaid does nothing at all, with no toast.
                                if (arraylist.get(position).get("saomaid") != null) {

                                    if (infoHelper.delete(arraylist.get(position).get("saomaid").toString())) {

                                        // The image is removed only after the database delete
                                        // succeeds, so a failed delete leaves both in place.
                                        deleteImage(arraylist.get(position).get("image").toString());

                                        // Bounds check before removal, because the position was
                                        // captured when the dialog opened.
                                        if (position < arraylist.size()) {

                                            arraylist.remove(position);

                                            if (historyBaseAdapter != null) {
                                                historyBaseAdapter.notifyDataSetChanged();
                                            }

                                        }
                                        Toast.makeText(SaoMaHistoryActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(SaoMaHistoryActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }

                        }).setNegativeButton("取消", null).create().show();

                // Returning true consumes the long press so the item click handler does not also
                // fire.
                return true;

            }
        });

        lv_histroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Type "1" rows go to ResultActivity with price, name, image, number and place
                // extras; any other type goes to TxtResultActivity with image, time and number.
                // Both set islishi to true, whereas the barcode search screen sets it false or
                // leaves it out.
                if (arraylist.get(position).get("type").toString().equals("1"))
                {
                    Intent intent = new Intent(SaoMaHistoryActivity.this, ResultActivity.class);

                    intent.putExtra("islishi", true);
                    intent.putExtra("price", arraylist.get(position).get("price").toString());
                    intent.putExtra("name", arraylist.get(position).get("content").toString());
                    intent.putExtra("image", arraylist.get(position).get("image").toString());
                    intent.putExtra("number", arraylist.get(position).get("typecontent").toString());
                    intent.putExtra("palce", arraylist.get(position).get("place").toString());

                    startActivity(intent);
                } else
                {
                    Intent intent = new Intent(SaoMaHistoryActivity.this, TxtResultActivity.class);

                    intent.putExtra("islishi", true);
                    intent.putExtra("image", arraylist.get(position).get("image").toString());
                    intent.putExtra("time", arraylist.get(position).get("time").toString());
                    intent.putExtra("number", arraylist.get(position).get("typecontent").toString());

                    startActivity(intent);
                }

            }
        });

        iv_return.setOnClickListener(this);

        tv_delete.setOnClickListener(this);
    }

    /**
     * 删除扫描图片
     */

    private void deleteImage(String imageName) {

        String status = Environment.getExternalStorageState();

        if (status.equals(Environment.MEDIA_MOUNTED)) {

            String fileString = Environment.getExternalStorageDirectory().getPath() + "/SaoMaBiJia/" + imageName + ".png";

            File file = new File(fileString);

            file.delete();
        }

    }

    /**
     * Back icon closes the screen; the delete text opens its confirmation only when there are rows
     * to delete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_delete:
                if (arraylist != null && arraylist.size() > 0) {
                    new AlertDialog.Builder(this).setTitle("删除历史记录")
                            .setMessage("历史记录删除后无法恢复，是否删除所有记录？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    // The no-argument delete removes all records; the list is
                                    // cleared and refreshed only when it reports success.
                                    if (infoHelper.delete()) {

                                        arraylist.clear();

                                        if (historyBaseAdapter != null) {
                                            historyBaseAdapter
                                                    .notifyDataSetChanged();
                                        }

                                        Toast.makeText(SaoMaHistoryActivity.this,
                                                "删除成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(SaoMaHistoryActivity.this,
                                                "删除失败", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }).setNegativeButton("取消", null).create().show();
                }
                break;
        }
    }


    /**
     * No failure handling: the container keeps whatever visibility it already had.
     */
    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADReceive() {


        // Null check because bannerContainer is assigned only inside getBanner, which runs only
        // when App.isShowCp is set.
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onADExposure() {


    }


    /**
     * Closing the banner hides the whole container so it takes no space in the layout.
     */
    @Override
    public void onADClosed() {

        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADClicked() {


    }

    @Override
    public void onADLeftApplication() {


    }

    /**
     * Row adapter over the list passed in; getItem and getItemId both return the position itself.
     */
    private class HistoryBaseAdapter extends BaseAdapter {

        Context mContext;
        ArrayList<HashMap<String, Object>> arrayList;

        public HistoryBaseAdapter(Context mContext, ArrayList<HashMap<String, Object>> arrayList) {
            this.mContext = mContext;
            this.arrayList = arrayList;
        }


        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds a row's child views and is stored in the row's tag, so recycled rows skip
         * findViewById.
         */
        public class ViewHolder {

            public ImageView iv_ewm;
            private TextView tv_time;
            private TextView tv_typecontent;
            private TextView tv_content;
            private TextView tv_price;
        }

        /**
         * 刷新每项信息
         */


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            ViewHolder holder = null;

            // Inflates and tags a new row only when no recycled view is offered; otherwise the
            // holder comes back from the tag.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.histroy_listitems, null);


                holder.iv_ewm = (ImageView) convertView.findViewById(R.id.iv_ewm);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_typecontent = (TextView) convertView.findViewById(R.id.tv_typecontent);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            Bitmap bitmap = null;

            // getBitmap is tried only when an image name exists; a missing name or an undecodable
            // file falls back to the empty_photo placeholder.
            if (arraylist.get(position).get("image") != null) {

                bitmap = getBitmap(arraylist.get(position).get("image").toString() + ".png");
            }


            if (bitmap == null) {
                holder.iv_ewm.setImageResource(R.drawable.empty_photo);
            } else {
                holder.iv_ewm.setImageBitmap(bitmap);
            }

            holder.tv_time.setText(arraylist.get(position).get("time").toString());
            holder.tv_typecontent.setText(arraylist.get(position).get("typecontent").toString());
            holder.tv_content.setText(arraylist.get(position).get("content").toString());


            String type = arraylist.get(position).get("type").toString();

            // Only type "1" rows show a price, and only when it is non-empty, prefixed with "￥",
            // so "12.5" displays as "￥12.5". Each branch sets visibility, which a recycled row
            // needs because it may still hold the previous row's state.
            if (type.equals("1"))
            {
                String price = arraylist.get(position).get("price").toString();

                if (price == null || price.equals("")) {
                    holder.tv_price.setVisibility(View.GONE);
                    holder.tv_price.setText("");

                } else {
                    holder.tv_price.setVisibility(View.VISIBLE);
                    holder.tv_price.setText("￥" + price);
                }
            } else {
                holder.tv_price.setVisibility(View.GONE);
            }

            return convertView;


        }

        /**
         * Looks in App.mstrFilePathForDat first, then in SaoMaBiJia on external storage, and
         * returns null when neither applies; BitmapFactory.decodeFile also returns null for a file
         * it cannot decode, which getView turns into the placeholder.
         */
        public Bitmap getBitmap(String imageName) {

            File file = new File(App.mstrFilePathForDat + "/" + imageName);

            if (file.exists()) {

                return BitmapFactory.decodeFile(App.mstrFilePathForDat + "/" + imageName);

            } else {
                String status = Environment.getExternalStorageState();

                if (status.equals(Environment.MEDIA_MOUNTED)) {

                    String fileString = Environment.getExternalStorageDirectory().getPath() + "/SaoMaBiJia/" + imageName;

                    return BitmapFactory.decodeFile(fileString);

                } else
                    return null;
            }
        }
    }
}
