/*
 * Turns a list of product rows, each a HashMap keyed by field name, into list item views from
 * taobao_listitems. getView reuses recycled views through a ViewHolder stored in the view's tag.
 * It loads the image with Glide and fills in the name, price, original price, area and activity
 * text. The adapter keeps the caller's list object itself, so later changes to that list appear
 * once the adapter is told to refresh.
 */
package com.quanofen.saomabijia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quanofen.saomabijia.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关键字搜索的商品列表的适配器
 * */
public class GoodsListImageAndTextListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Every row must hold img2, name, price, originalPrice, area and act; each value is read with
	 * toString, so a missing key throws NullPointerException.
	 */
	private ArrayList<HashMap<String, Object>> gArrayList;
	// 用于加载图片的上下文
	private Context context;
	private ListView listview;

	public GoodsListImageAndTextListAdapter(Activity a,
			ArrayList<HashMap<String, Object>> gArrayList, ListView listView) {
		this.listview = listView;
		this.inflater = a.getLayoutInflater();
		this.gArrayList = gArrayList;
		this.context = a;
	}

	@Override
	public int getCount() {
		// 这句是重要的，从上面获得数组的大小
		return gArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// 返回点击的项目时用什么表示，我一般是用这个项目的数组下标来表示。
		return position;
	}

	@Override
	public long getItemId(int position) {
		// 返回点击项目的ID
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means there is no view to recycle, so one is inflated and its child
		// views are cached in a new holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.taobao_listitems, null);
			holder.iv_goodsimage = (ImageView) convertView
					.findViewById(R.id.iv_goodsimage);
			holder.tv_goodsname = (TextView) convertView
					.findViewById(R.id.tv_goodsname);
			holder.tv_goodsprice = (TextView) convertView
					.findViewById(R.id.tv_goodsprice);
			// The original-price view also gets a strike-through below. The Paint flag stays with
			// the view, so setting it once at inflation covers every reuse.
			holder.tv_goodsmorep = (TextView) convertView
					.findViewById(R.id.tv_goodsmorep);
			// 原价添加中划线
			holder.tv_goodsmorep.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_goodsyunfei = (TextView) convertView
					.findViewById(R.id.tv_goodsyunfei);
			holder.tv_goodsxiaoliang = (TextView) convertView
					.findViewById(R.id.tv_goodsxiaoliang);
			holder.tv_goodsplace = (TextView) convertView
					.findViewById(R.id.tv_goodsplace);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String str_img;
		str_img = gArrayList.get(position).get(
				"img2").toString();

		// 用Glide加载商品图片
		Glide.with(context).load(str_img).into(holder.iv_goodsimage);

		// 利用fromHtml去除名称中的html样式
		holder.tv_goodsname.setText(Html.fromHtml(gArrayList
				.get(position).get("name").toString()));
		holder.tv_goodsprice.setText("￥"
				+ gArrayList.get(position).get(
						"price").toString());// 售价
		holder.tv_goodsmorep.setText("￥"
				+ gArrayList.get(position).get(
						"originalPrice").toString());// 原价
		// Prices are compared as strings, so "9.9" and "9.90" count as different and the original
		// price stays visible. Visibility is set in both branches because a recycled view may
		// carry the previous row's state.
		if (gArrayList.get(position).get(
				"originalPrice").toString().equals(

				gArrayList.get(position).get(
						"price").toString())) {
			holder.tv_goodsmorep.setVisibility(View.GONE);
		} else {
			holder.tv_goodsmorep.setVisibility(View.VISIBLE);
		}
		holder.tv_goodsxiaoliang.setText(gArrayList
				.get(position).get("area").toString());
		// 活动
		holder.tv_goodsplace.setText(gArrayList
				.get(position).get("act").toString());

		return convertView;
	}

	/**
	 * Holds one row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView iv_goodsimage;
		TextView tv_goodsname, tv_goodsprice, tv_goodsmorep, tv_goodsyunfei,
				tv_goodsxiaoliang, tv_goodsplace;
	}

	private boolean mBusy = false;

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

}
