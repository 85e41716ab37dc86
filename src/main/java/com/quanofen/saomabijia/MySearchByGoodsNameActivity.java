/*
 * Lets the user search goods by a typed name and keeps a history of submitted names in the
 * "lgygoodsname" preferences under the key "goodsname", stored as one string joined by "&".
 * Submitting a name appends it to that string, then opens WebViewActivity on a search page for the
 * URL-encoded name. Tapping a history row does the same for that entry. onResume reloads the
 * history every time the screen becomes visible, so a name added before leaving for the web page
 * appears on return.
 */
package com.quanofen.saomabijia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MySearchByGoodsNameActivity extends Activity {
	private ImageView iv_return;
	private EditText et_name;
	private Button btn_search;
	private LinearLayout ll_list;
	private Button btn_clear;
	private ListView lv_tiaoma;
	private TextView tv_nodata;
	/**
	 * History entries split out by loadData; list row positions index directly into this array.
	 */
	String[] tiaoma = null;

	private SharedPreferences sp;
	/**
	 * One editor is shared by every history write and by the clear action.
	 */
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchbygoodsname_activity);
		App.SetSatus(MySearchByGoodsNameActivity.this);
		findViewId();
		setEvents();
		sp = getSharedPreferences("lgygoodsname", MODE_PRIVATE);
		editor = sp.edit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	private void findViewId() {
		iv_return = (ImageView) findViewById(R.id.iv_return);
		et_name = (EditText) findViewById(R.id.et_name);
		btn_search = (Button) findViewById(R.id.btn_search);
		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		btn_clear = (Button) findViewById(R.id.btn_clear);
		lv_tiaoma = (ListView) findViewById(R.id.lv_tiaoma);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		lv_tiaoma.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// tiaoma is null only until the first onResume has run loadData.
				if (tiaoma != null) {
						Intent serIntent = new Intent(MySearchByGoodsNameActivity.this, WebViewActivity.class);
						try {
							// The entry is URL-encoded as UTF-8 so spaces and non-ASCII text
							// survive in the query. UTF-8 is always supported, so the checked
							// exception is handled only because Java requires it.
							serIntent.putExtra("url", "https://uland.taobao.com/semm/tbsearch?keyword="+ URLEncoder.encode(tiaoma[position], "utf-8"));
							startActivity(serIntent);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
				}
			}
		});
	}

	private void setEvents() {
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected; text made of spaces passes.
				if (et_name.getText().toString().equals("")) {
					Toast.makeText(MySearchByGoodsNameActivity.this, "条形码不能为空",Toast.LENGTH_SHORT).show();
				} else {
					// The first name is stored alone and later ones are appended after "&". For
					// example, "milk" then "tea" stores "milk&tea". Repeated names are appended
					// again, and a name containing "&" comes back as two entries.
					if (sp.getString("goodsname", "").equals("")) {
						editor.putString("goodsname",et_name.getText().toString());
					} else {
						editor.putString("goodsname",sp.getString("goodsname", "")+ "&"+ et_name.getText().toString());
					}
					// commit writes synchronously, so the entry is saved before the web screen
					// starts.
					editor.commit();
					Intent serIntent = new Intent(MySearchByGoodsNameActivity.this,WebViewActivity.class);
					try {
						serIntent.putExtra("url", "https://uland.taobao.com/semm/tbsearch?keyword="+ URLEncoder.encode(et_name.getText().toString(), "utf-8"));
						startActivity(serIntent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MySearchByGoodsNameActivity.this);
				builder.setTitle("操作提示").setMessage("是否清空历史记录").setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// clear removes every key in this preferences file, not only goodsname.
						editor.clear();
						editor.commit();
						// The views are switched here directly, because loadData runs only on
						// resume.
						ll_list.setVisibility(View.GONE);
						tv_nodata.setVisibility(View.VISIBLE);
					}
				}).setNegativeButton("取消", null);
				builder.create().show();
			}
		});
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadData() {
		// Splitting an empty stored string gives a one-element array holding "", which the
		// tiaoma[0] check below treats as no history.
		tiaoma = sp.getString("goodsname", "").split("&");
		if (tiaoma.length > 0) {
			if (tiaoma[0].equals("")) {
				ll_list.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
			} else {
				ll_list.setVisibility(View.VISIBLE);
				tv_nodata.setVisibility(View.GONE);
				// Each entry becomes one row in the order it was entered, oldest first.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.sousuohistroy_items, tiaoma);
				lv_tiaoma.setAdapter(adapter);
			}
		} else {
			ll_list.setVisibility(View.GONE);
			tv_nodata.setVisibility(View.VISIBLE);
		}
	}
}
