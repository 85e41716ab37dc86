/*
 * Shows a list of shop offers for a product barcode passed in as the "ean" extra. onCreate builds
 * a query URL from that barcode and starts GetGoodsAsyncTask, which fetches the response off the
 * main thread, turns the JSON array into row maps and then shows the list through MyShopAdapater,
 * a no-data panel or an error panel. The error panel works as a retry button that reruns the task
 * with the same stored url. Tapping a row opens WebViewActivity with that row's goods_url.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quanofen.saomabijia.net.Network;
import com.quanofen.saomabijia.util.ImageLoaders;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreShopActivity extends Activity implements View.OnClickListener {
	private ImageView iv_return;
	private TextView tv_title;
	private ListView lv_shop;
	private LinearLayout ll_error, ll_nodata;
	/**
	 * Rows from the most recent load; each completed load replaces this list.
	 */
	private  ArrayList<HashMap<String, Object>> mapList; 
	/**
	 * Progress dialog for one load: created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog pd;
	/**
	 * Query URL built once in onCreate and reused by every retry from the error panel.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreshop);
		findViewId();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// The current time is appended as the last query parameter, so each opening of the
			// screen sends a distinct request URL.
			long t = System.currentTimeMillis();
			url = "http://data.kuaipai.cn/sphinx/dataunion_product_seller?kws=" + bundle.getString("ean")+ "&kws1=&o=0&l=100"
					+ "&m=200&c=200&_="+t;
			// Without extras no request is made and url stays null.
			new GetGoodsAsyncTask().execute();
		}
	}

	private void findViewId() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_shop = (ListView) findViewById(R.id.lv_shop);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		iv_return.setOnClickListener(this);
		// The error panel is clickable so the user can retry a failed load.
		ll_error.setOnClickListener(this);
		tv_title.setText("精品商店");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.ll_error:
			// A retry reuses the url from onCreate, including its original timestamp.
			new GetGoodsAsyncTask().execute();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs one load in three stages: the UI reset and dialog on the main thread, the HTTP GET in
	 * the background, then parsing and switching views back on the main thread.
	 */
	private class GetGoodsAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ll_error.setVisibility(View.GONE);
			ll_nodata.setVisibility(View.GONE);
			// Because cancelable is true, the back key can dismiss the dialog, but the task keeps
			// running. Turning off outside-touch cancel stops stray taps from closing it.
			pd = ProgressDialog.show(MoreShopActivity.this, "", "正在加载中...", true, true);
			pd.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			// A null return is treated as a network failure in onPostExecute.
			return Network.executeTaobaoHttpGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// A non-null body that is empty or unparsable falls into the no-data branch, because
			// getListByJSON returns an empty list rather than null.
			if(result != null){//网络请求成功
				mapList = getListByJSON(result);
				if(mapList != null && mapList.size() > 0){
					//商店列表
					ll_error.setVisibility(View.GONE);
					lv_shop.setVisibility(View.VISIBLE);
					ll_nodata.setVisibility(View.GONE);
					// A new adapter is built for each load and also serves as the click listener,
					// so clicks read from the same list it displays.
					MyShopAdapater shopAdapater = new MyShopAdapater(MoreShopActivity.this,mapList);
					lv_shop.setAdapter(shopAdapater);
					lv_shop.setOnItemClickListener(shopAdapater);
				}else{
					lv_shop.setVisibility(View.GONE);
					lv_shop.setVisibility(View.GONE);
					ll_nodata.setVisibility(View.VISIBLE);
					Toast.makeText(MoreShopActivity.this, "暂无更多商店", Toast.LENGTH_SHORT).show();
				}
			}else{//网络请求失败
				ll_error.setVisibility(View.VISIBLE);
				lv_shop.setVisibility(View.GONE);
			}
		}

		/**
		 * Turns each element of a top-level JSON array into a map keyed img, goods_name,
		 * seller_name, goods_code, goods_url and price, and optString stores a missing field as an
		 * empty string. On a JSONException, the rows parsed before the bad element are still
		 * returned. For example, a body that is a JSON object rather than an array fails in the
		 * constructor and yields an empty list.
		 */
		private ArrayList<HashMap<String, Object>>  getListByJSON(String jsonStr) {
			ArrayList<HashMap<String, Object>> lists = new ArrayList<HashMap<String,Object>>();
			try {
				JSONArray array = new JSONArray(jsonStr);
				JSONObject temp;
				for (int i = 0; i < array.length(); i++) {
					temp = (JSONObject) array.get(i);
					HashMap<String, Object> map = new HashMap<String,Object> ();
					map.put("img", temp.optString("seller_logo"));
					map.put("goods_name", temp.optString("goods_name"));
					map.put("seller_name", temp.optString("seller_name"));
					map.put("goods_code", temp.optString("goods_code"));
					map.put("goods_url", temp.optString("goods_url"));
					map.put("price", temp.optString("price"));
					lists.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return lists;
		}
	}

	/**商店列表适配器*/
	private class MyShopAdapater extends BaseAdapter implements AdapterView.OnItemClickListener {
		/**
		 * Loader that fills each row's image view from the row's img URL.
		 */
		ImageLoaders imgLoads;
		ArrayList<HashMap<String, Object>> mapList;
		Context mCtx;

		public MyShopAdapater(Context ctx, ArrayList<HashMap<String, Object>> maps) {
			imgLoads = new ImageLoaders(ctx);
			this.mapList = maps;
			this.mCtx = ctx;
		}

		@Override
		public int getCount() {
			return mapList.size();
		}

		@Override
		public Object getItem(int position) {
			return mapList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder pattern: views are looked up only when a row is freshly inflated, and
			// recycled rows get their holder back from the tag.
			ViewHolde holde = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.listitem_moreshop, null);
				holde = new ViewHolde();
				holde.img_shop = (ImageView) convertView.findViewById(R.id.img_shop);
				holde.tv_goodname = (TextView) convertView.findViewById(R.id.tv_goodname);
				holde.tv_goodprice = (TextView) convertView.findViewById(R.id.tv_goodprice);
				convertView.setTag(holde);
			} else {
				holde = (ViewHolde) convertView.getTag();
			}
			HashMap<String, Object> map = mapList.get(position);
			// Every row has all keys set to Strings by getListByJSON, so these toString calls just
			// return the stored text.
			imgLoads.DisplayImage(map.get("img").toString(), holde.img_shop);
			holde.tv_goodname.setText(map.get("goods_name").toString());
			// The price is prefixed with a yuan sign; an empty price shows only the sign.
			holde.tv_goodprice.setText("￥" + map.get("price").toString());
			return convertView;
		}

		public class ViewHolde {
			public ImageView img_shop;
			public TextView tv_goodname;
			public TextView tv_goodprice;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(MoreShopActivity.this,WebViewActivity.class);
			// The row's goods_url is passed on as an empty string if the response lacked that
			// field.
			intent.putExtra("url", mapList.get(position).get("goods_url").toString());
			startActivity(intent);
		}
	}
}
