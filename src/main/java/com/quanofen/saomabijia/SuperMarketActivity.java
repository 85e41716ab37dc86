/*
 * Shows a Baidu map centred on the device's location and lets the user search nearby places by
 * category button or the current city by typed keyword. Tapping a result marker opens a popup and
 * a route panel for driving, transit or walking routes from the user's location. Location fixes
 * fill myLocation and App.mCity: category searches need myLocation, and city and transit searches
 * read App.mCity. Searches run asynchronously; each one opens a progress dialog that the matching
 * result callback closes. A marker tap stores the chosen place in info, and the route and detail
 * buttons read it from there.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 地图界面，定位我的位置
 */
public class SuperMarketActivity extends Activity implements
        OnGetPoiSearchResultListener, InfoWindow.OnInfoWindowClickListener,
        OnGetRoutePlanResultListener {

    /**
     * Set to null in onDestroy; the location listener checks for null so that fixes arriving after
     * destruction are ignored.
     */
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    /**
     * Serves nearby searches, city keyword searches and detail lookups; all of their results
     * arrive at this activity's onGetPoiResult or onGetPoiDetailResult.
     */
    private PoiSearch mSearch = null;
    private AutoCompleteTextView keyWorldsView = null;
    private ArrayAdapter<String> sugAdapter = null;
    /**
     * Page number shared by category and keyword searches. A new search resets it to 0 and
     * goToNextPage raises it by one.
     */
    private int load_Index = 0;
    public ArrayList<View> popView;
    // 定位相关
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Cycles NORMAL to FOLLOWING to COMPASS and back to NORMAL on each tap of the location button.
     */
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker = null;
    /**
     * Replaced on each successful POI result and registered as the map's marker click listener.
     */
    MyPoiOverlay poiOverlay;
    /**
     * Last successful POI result; onPoiClick turns a marker position into a place by indexing its
     * list.
     */
    PoiResult result;
    RoutePlanSearch mRouteSearch = null;

    /**
     * Reset to -1 whenever a new route is drawn.
     */
    int nodeIndex = -1;// 节点索引
    /**
     * First route line of the latest successful route result.
     */
    RouteLine route = null;
    /**
     * Last route overlay drawn; reMoveRoute takes it off the map before each POI or route result
     * is handled.
     */
    OverlayManager routeOverlay = null;
    boolean useDefaultIcon = false;
    private LinearLayout ll_route;
    TextView tv_jiache, tv_gongjiao, tv_buxing, tv_xxinfo;
    // UI相关
    Button requestLocButton = null;
    boolean isRequest = false;// 是否手动触发请求定位
    /**
     * Only the first fix sets myLocation and moves the camera. Later periodic fixes only move the
     * location marker, so myLocation keeps the first fix.
     */
    boolean isFirstLoc = true;// 是否首次定位
    private ImageView iv_return;
    private Button btn_cs;// 超市按钮
    private Button btn_cg;// 餐馆按钮
    private Button btn_jd;// 酒店按钮
    private Button btn_cesuo;// 厕所按钮
    private Button btn_gj;// 公交按钮
    /**
     * Null until the first fix; category searches refuse to run while it is null, and every route
     * starts from it.
     */
    private LatLng myLocation = null;
    /**
     * Reused for every category search: each tap overwrites its keyword, page and location, while
     * its radius and page size stay as set in inintmSearch.
     */
    private PoiNearbySearchOption poiOption;
    /**
     * Holds only the most recently created dialog, which is the one colseDialog dismisses.
     */
    private ProgressDialog progressDialog;
    private String adress;
    private String strAdress;

    /**
     * Search radius in metres for nearby searches.
     */
    private int juli = 5000;// 半径设置成5000米
    private boolean isXianShi = true;
    /**
     * Zoom level applied when the first location fix centres the map.
     */
    private float zoom = 16;

    /**
     * Place chosen by the last marker tap; the route buttons and the detail link read it at click
     * time.
     */
    private PoiInfo info = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supermarket_activity);

        App.SetSatus(this);
        df = new DecimalFormat("#");
        requestLocButton = (Button) findViewById(R.id.btn_location);
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // initRoute looks up ll_route, so it must run before the panel is hidden on the next line.
        initRoute();
        ll_route.setVisibility(View.GONE);
        initLocation();
        // Creates mSearch and poiOption; myLocation is still null here, so each category tap sets
        // the location again.
        inintmSearch();
        // 初始化路线搜索模块，注册事件监听
        mRouteSearch = RoutePlanSearch.newInstance();
        mRouteSearch.setOnGetRoutePlanResultListener(this);

        setStup();
    }

    /**
     * Binds the route panel; each of its three buttons starts an asynchronous route search from
     * myLocation to info.location.
     */
    private void initRoute() {
        ll_route = (LinearLayout) findViewById(R.id.ll_route);
        tv_jiache = (TextView) findViewById(R.id.tv_jiache);
        tv_gongjiao = (TextView) findViewById(R.id.tv_gongjiao);
        tv_buxing = (TextView) findViewById(R.id.tv_buxing);
        tv_xxinfo = (TextView) findViewById(R.id.tv_xxinfo);
        /**
		 * 驾车
		 */
        tv_jiache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opened here is closed in onGetDrivingRouteResult whatever the
                // outcome.
                initProgressDialog("获取驾车路线...");
                PlanNode stNode = PlanNode.withLocation(myLocation);
                PlanNode enNode = PlanNode.withLocation(info.location);
                mRouteSearch.drivingSearch((new DrivingRoutePlanOption())
                        .from(stNode).to(enNode));
            }
        });
        /**
		 * 公交
		 */
        tv_gongjiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initProgressDialog("获取公交路线...");
                PlanNode stNode = PlanNode.withLocation(myLocation);
                PlanNode enNode = PlanNode.withLocation(info.location);
                // A transit search needs a city. With no city known, no search is sent and the
                // dialog closes.
                if (App.mCity != null) {
                    mRouteSearch.transitSearch((new TransitRoutePlanOption())
                            .from(stNode).to(enNode).city(App.mCity));
                } else {
                    colseDialog();
                }
            }
        });
        /**
		 * 步行
		 */
        tv_buxing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closed in onGetWalkingRouteResult, in the same way as the driving search.
                initProgressDialog("获取步行路线...");
                PlanNode stNode = PlanNode.withLocation(myLocation);
                PlanNode enNode = PlanNode.withLocation(info.location);
                mRouteSearch.walkingSearch((new WalkingRoutePlanOption())
                        .from(stNode).to(enNode));
            }
        });
    }

    /**
     * Shows the route panel. The underlined detail link appears only when the chosen place has
     * catering details; tapping it sends a detail search whose result opens a web page in
     * onGetPoiDetailResult.
     */
    private void showRouteView() {
        ll_route.setVisibility(View.VISIBLE);
        if (info != null) {
            if (info.hasCaterDetails) {
                tv_xxinfo.setVisibility(View.VISIBLE);
                tv_xxinfo.setText(Html
                        .fromHtml("<font color=\"#ffffff\"><U>详情</U></font>"));
                tv_xxinfo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mSearch.searchPoiDetail(new PoiDetailSearchOption()
                                .poiUid(info.uid));
                    }
                });
            } else {
                tv_xxinfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 界面上控件的初始化
     */
    private void setStup() {
        // All five category buttons share onClickListener, which picks the keyword from the tapped
        // view's id.
        iv_return = (ImageView) findViewById(R.id.iv_return);
        btn_cs = (Button) findViewById(R.id.btn_cs);
        btn_cg = (Button) findViewById(R.id.btn_cg);
        btn_jd = (Button) findViewById(R.id.btn_jd);
        btn_cesuo = (Button) findViewById(R.id.btn_cesuo);
        btn_gj = (Button) findViewById(R.id.btn_gj);
        btn_cs.setOnClickListener(onClickListener);
        btn_cg.setOnClickListener(onClickListener);
        btn_jd.setOnClickListener(onClickListener);
        btn_cesuo.setOnClickListener(onClickListener);
        btn_gj.setOnClickListener(onClickListener);

        iv_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SuperMarketActivity.this.finish();
            }
        });
    }

    /**
     * Hides the route panel, then checks the network and the location before searching. For
     * example, tapping the supermarket button after a fix sends a nearby search for page 0, 15
     * results per page, within 5000 metres of myLocation.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ll_route.setVisibility(View.GONE);
            if (networkStatus()) {
                if (myLocation == null) {
                    Toast.makeText(SuperMarketActivity.this, "未获取到位置",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // A new category search always restarts paging, so it is never left on a page
                    // from an earlier search.
                    load_Index = 0;
                    poiOption.pageNum(load_Index);
                    // Each listed button id goes on to send a search, so the result callback
                    // closes this dialog.
                    initProgressDialog("获取数据中...");
                    poiOption.location(myLocation);

                    switch (v.getId()) {
                        case R.id.btn_cs:
                            poiOption.keyword("超市");
                            mSearch.searchNearby(poiOption);
                            break;
                        case R.id.btn_cg:
                            poiOption.keyword("餐馆");
                            mSearch.searchNearby(poiOption);
                            break;
                        case R.id.btn_jd:
                            poiOption.keyword("酒店");
                            mSearch.searchNearby(poiOption);
                            break;
                        case R.id.btn_cesuo:
                            poiOption.keyword("厕所");
                            mSearch.searchNearby(poiOption);
                            break;
                        case R.id.btn_gj:
                            poiOption.keyword("公交");
                            mSearch.searchNearby(poiOption);
                            break;
                    }
                }
            } else {
                Toast.makeText(SuperMarketActivity.this, "无可用网络",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Wires the mode button and starts continuous location updates into myListener.
     */
    private void initLocation() {
        mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
        View.OnClickListener btnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (mCurrentMode) {
                    case NORMAL:

                        Toast.makeText(SuperMarketActivity.this, "跟随",
                                Toast.LENGTH_SHORT).show();
                        mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.FOLLOWING;
                        // The new configuration keeps direction display on and uses
                        // mCurrentMarker, which stays null here, so the map's default location
                        // icon is used.
                        mBaiduMap
                                .setMyLocationConfigeration(new com.baidu.mapapi.map.MyLocationConfiguration(
                                        mCurrentMode, true, mCurrentMarker));
                        break;

                    case FOLLOWING:
                        Toast.makeText(SuperMarketActivity.this, "罗盘",
                                Toast.LENGTH_SHORT).show();
                        mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.COMPASS;
                        mBaiduMap
                                .setMyLocationConfigeration(new com.baidu.mapapi.map.MyLocationConfiguration(
                                        mCurrentMode, true, mCurrentMarker));
                        break;
                    case COMPASS:
                        Toast.makeText(SuperMarketActivity.this, "普通",
                                Toast.LENGTH_SHORT).show();
                        mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
                        mBaiduMap
                                .setMyLocationConfigeration(new com.baidu.mapapi.map.MyLocationConfiguration(
                                        mCurrentMode, true, mCurrentMarker));
                        break;
                }
            }
        };
        // This button changes only the display mode; requestLocClick is the method that asks for a
        // fresh fix.
        requestLocButton.setOnClickListener(btnClickListener);

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);

        // 设置定位监听
        mLocClient.registerLocationListener(myListener);

        // GPS on, bd09ll coordinates (Baidu latitude and longitude, which the map and search
        // expect) and a 1000 ms scan span, so a fix arrives about once a second.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        // From here on, onReceiveLocation is called for each fix until mLocClient.stop in
        // onDestroy.
        mLocClient.start();
    }

    /**
     * 初始化搜索功能，和界面上控件的初始化
     */
    private void inintmSearch() {
        mSearch = PoiSearch.newInstance();
        mSearch.setOnGetPoiSearchResultListener(SuperMarketActivity.this);
        poiOption = new PoiNearbySearchOption();
        poiOption.location(myLocation);
        // Fifteen places per page within juli metres; only the page, keyword and location change
        // later.
        poiOption.pageCapacity(15);
        poiOption.pageNum(load_Index);
        poiOption.radius(juli);

        // The typed keyword is read from this same view by searchButtonProcess.
        keyWorldsView = (AutoCompleteTextView) findViewById(R.id.searchkey);
        sugAdapter = new ArrayAdapter<String>(SuperMarketActivity.this,
                android.R.layout.simple_dropdown_item_1line);
        keyWorldsView.setAdapter(sugAdapter);
        keyWorldsView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
                // The watcher returns on empty text and otherwise does nothing, so typing never
                // fills sugAdapter.
                if (cs.length() <= 0) {
                    return;
                }
            }

        });
    }

    @Override
    protected void onPause() {
        // The map view must follow the activity lifecycle, so pause and resume are forwarded to
        // it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Location updates are stopped first. Nulling mMapView then makes any fix that still
        // arrives return early in the listener.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 发起搜索
     */
    public void searchButtonProcess(View v) {
        EditText editSearchKey = (EditText) findViewById(R.id.searchkey);
        // An empty keyword stops the search with a prompt. A tap on search starts the city search
        // from page 0; goToNextPage passes no view and keeps the page it moved to.
        if (editSearchKey.getText().toString().equals("")) {
            Toast.makeText(SuperMarketActivity.this, "请输入要搜索的内容",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (networkStatus()) {
                initProgressDialog("获取数据中...");
                if (v != null) {
                    load_Index = 0;
                }
                // Searches the city stored by the location listener, using the keyword from the
                // text box and the current page.
                mSearch.searchInCity((new PoiCitySearchOption())
                        .city(App.mCity)
                        .keyword(editSearchKey.getText().toString())
                        .pageNum(load_Index));
            } else {
                Toast.makeText(SuperMarketActivity.this, "无可用网络",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Advances the shared page, then reruns only the keyword city search; passing null keeps the
     * new page. After a search on page 0, the first call asks for page 1 and the second for page
     * 2; the hint toast shows every time.
     */
    public void goToNextPage(View v) {
        load_Index++;
        // Also stores the page in poiOption, but the next category tap resets it to 0 anyway.
        poiOption.pageNum(load_Index);
        searchButtonProcess(null);
        Toast.makeText(SuperMarketActivity.this, "先搜索开始，然后再搜索下一组数据",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing while the activity is finishing. Otherwise each call builds a new dialog and
     * replaces the field, and touches outside the dialog do not cancel it.
     */
    private void initProgressDialog(String str) {
        if (!this.isFinishing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(str);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Safe to call before any dialog exists; it dismisses only the dialog stored last.
     */
    private void colseDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 手动触发一次定位请求
     */
    public void requestLocClick() {
        isRequest = true;
        mLocClient.requestLocation();
        Toast.makeText(SuperMarketActivity.this, "正在定位……", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * 显示自定义弹出泡泡
     *
     * @return View 用于显示泡泡背景
     */
    public View createPaopaolist(final String title, LatLng p, PoiInfo info) {
        // Builds the popup layout for a place; onPoiClick turns it into a bitmap for an
        // InfoWindow.
        View viewCachelist = getLayoutInflater().inflate(R.layout.poi_view,
                null);
        TextView popupTextlist = (TextView) viewCachelist
                .findViewById(R.id.tv_poiname);
        LinearLayout layout = (LinearLayout) viewCachelist
                .findViewById(R.id.ll_info);
        TextView tv_phone = (TextView) viewCachelist
                .findViewById(R.id.tv_phone);
        TextView tv_adress = (TextView) viewCachelist
                .findViewById(R.id.tv_adress);
        // An empty phone number falls back to a placeholder text; the address below is handled the
        // same way.
        if (!info.phoneNum.equals("")) {
            tv_phone.setText(info.phoneNum);
        } else {
            tv_phone.setText("暂无电话");
        }
        if (!info.address.equals("")) {
            tv_adress.setText(info.address);
        } else {
            tv_adress.setText("暂无详细地址");
        }
        popupTextlist.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Toast.makeText(SuperMarketActivity.this, title,
                        Toast.LENGTH_SHORT).show();

            }
        });
        viewCachelist.setVisibility(View.VISIBLE);
        // The title is set last, after the listener and visibility, and the view is then returned
        // for rendering.
        popupTextlist.setText(title);
        return viewCachelist;
    }

    /**
     * Closes the dialog and removes any drawn route before checking the result. Null or not-found
     * results show a toast and stop; an ambiguous keyword shows the same toast but draws nothing;
     * other errors draw nothing silently.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        colseDialog();
        reMoveRoute();
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(SuperMarketActivity.this, "未找到结果",
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            Toast.makeText(SuperMarketActivity.this, "未找到结果",
                    Toast.LENGTH_LONG).show();
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Clearing the map removes the previous markers and info window before the new overlay
            // is added.
            mBaiduMap.clear();
            this.result = result;
            poiOverlay = new MyPoiOverlay(SuperMarketActivity.this,
                    mBaiduMap);
            // The new overlay becomes the marker click listener, so taps route to onPoiClick
            // against this result.
            mBaiduMap.setOnMarkerClickListener(poiOverlay);
            poiOverlay.setData(result);
            // 将所有的overlay 添加到地图上
            poiOverlay.addToMap();
            // Zooms so that all markers of the page fit on screen.
            poiOverlay.zoomToSpan();
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Each fix updates the location marker and App.mCity, which the keyword and transit
         * searches read.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 一定要先做是否为空的校验
            if (location == null || mMapView == null)
                return;

            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            App.mCity = location.getCity();

            // Example: the first fix at some latitude and longitude sets myLocation to that point
            // and animates the camera there at zoom 16; every later fix skips this block.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                myLocation = ll;
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().zoom(zoom).target(ll)
                                .build());
                mBaiduMap.animateMapStatus(u);
            }
        }

        /**
         * 接收POI信息
         */
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 判断手机是否联网
     *
     * @return true联网 false未联网
     */
    private boolean networkStatus() {
        // Connected or still connecting, on either network, counts as online.
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only mobile data and Wi-Fi are checked, so any other kind of connection counts as
        // offline.
        NetworkInfo gprs = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (gprs != null) {
            if (gprs.isConnectedOrConnecting()) {
                return true;
            }
        }
        if (wifi != null) {
            if (wifi.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any error shows a toast. Success opens WebViewActivity with the place's detail page under
     * the extra key "url".
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SuperMarketActivity.this, "抱歉，未找到结果",
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", result.getDetailUrl());
            startActivity(intent);
        }
    }

    // 除去上一个路线
    private void reMoveRoute() {
        // Only the overlay stored last is removed, and the field keeps pointing to it afterwards.
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
        }
    }

    /**
     * Marker overlay for one page of results; a tap selects a place, shows its popup and route
     * panel, and centres the map on it.
     */
    public class MyPoiOverlay extends PoiOverlay {
        BaiduMap mapView;

        public MyPoiOverlay(Activity activity, BaiduMap baiduMap) {
            super(baiduMap);
            mapView = baiduMap;
        }

        @Override
        public boolean onPoiClick(int position) {
            // The position indexes result.getAllPoi(); a missing result or an out-of-range
            // position changes nothing.
            if (result != null && result.getAllPoi().size() > position) {
                info = result.getAllPoi().get(position);
                showRouteView();
                // The popup view becomes a bitmap at the place's location with a vertical offset
                // of -50, and this activity receives taps on it.
                InfoWindow infoWindow = new InfoWindow(
                        BitmapDescriptorFactory.fromView(createPaopaolist(
                                info.name, info.location, info)), info.location,
                        -50, SuperMarketActivity.this);
                this.mapView.showInfoWindow(infoWindow);
                // Moves the camera to the place and keeps the current zoom, since no zoom is set.
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newMapStatus(new MapStatus.Builder().target(info.location)
                                .build());
                mBaiduMap.animateMapStatus(u);
            }
            // Returning true marks the tap as handled, even when the position was out of range.
            return true;
        }
    }

    /**
     * Tapping the popup hides it and the route panel; the markers stay on the map.
     */
    @Override
    public void onInfoWindowClick() {
        mBaiduMap.hideInfoWindow();
        ll_route.setVisibility(View.GONE);
    }

    /**
     * Any error, including an ambiguous address, returns at the first check, so the later branches
     * run only on NO_ERROR. Only the first route line is drawn and zoomed to.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        colseDialog();
        reMoveRoute();
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SuperMarketActivity.this, "抱歉，未找到结果",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            route = result.getRouteLines().get(0);
            DrivingRouteOverlay overlay = new DrivingRouteOverlay(
                    mBaiduMap);
            // Stored before drawing so that the next POI or route result can remove this overlay.
            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     * Same flow as the driving result, drawn with a transit overlay for the first line.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        colseDialog();
        reMoveRoute();
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SuperMarketActivity.this, "抱歉，未找到结果",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            route = result.getRouteLines().get(0);
            TransitRouteOverlay overlay = new TransitRouteOverlay(
                    mBaiduMap);
            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     * Same flow as the driving result, drawn with a walking overlay for the first line.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        colseDialog();
        reMoveRoute();
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SuperMarketActivity.this, "抱歉，未找到结果",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            // 起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            route = result.getRouteLines().get(0);
            WalkingRouteOverlay overlay = new WalkingRouteOverlay(
                    mBaiduMap);
            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        }
    }

    /**
     * Created in onCreate with pattern "#", which formats numbers with no fraction digits.
     */
    private DecimalFormat df;
}
