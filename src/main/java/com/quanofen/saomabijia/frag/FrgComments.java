/*
 * Shows paged comments for the barcode held in number, which comes from the fragment argument or
 * from LoadComments. initPinglun runs an AsyncTask that empties the list, fetches page 1 with 10
 * rows, turns the returned count into a page total and installs a new adapter over the returned
 * list. Further pages are fetched on a plain thread by loadMoreData, started by the footer button
 * or by scrolling to the end, and appended on the UI thread. mHandler reports the outcome, and
 * isFinishMore together with tCurPage and tPageCount is shared by the scroll listener, the handler
 * and the loader.
 */
package com.quanofen.saomabijia.frag;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanofen.saomabijia.R;
import com.quanofen.saomabijia.ResultActivity;
import com.quanofen.saomabijia.net.Network;
import com.quanofen.saomabijia.util.MyListView;
import com.quanofen.saomabijia.util.TxmCommentList;

import java.util.ArrayList;

public class FrgComments extends Fragment implements ResultActivity.UpdateComments, View.OnClickListener{

	String number;
	String goodsname;
	View rootView;
	private LinearLayout ll_progress;
	private TextView tv_nopl;
	private MyTxmCommentAdapter myTxmAdapter;
	private MyListView lv_pingl;
	private int lastVisibleIndex;
	public int tCurPage=1; //评论当前页数
    public int tPageCount;  //评论总页数

    public Button bt ;/// 更多加载按钮
	public RelativeLayout pg;//记加载的进度条
    public View moreView;
    private boolean isNoPingLun = false;
    /**
     * Set false when a load-more starts and back to true by handler messages 4, 5 and 6, so only
     * one load-more runs at a time.
     */
    public boolean isFinishMore = true;
    private GetTxmPListAsyncTask getTxmPListAsyncTask;
    
	private static final String ARG_TXM ="arg_txm";
	
	/**
	 * Stores txm under ARG_TXM; onCreate copies it into number.
	 */
	public static final Fragment newInstance(String txm){
		Fragment fragment = new FrgComments();
		Bundle b = new Bundle();
		b.putString(ARG_TXM, txm);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments()!=null){
			if(getArguments().containsKey(ARG_TXM))
				number=getArguments().getString(ARG_TXM);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The view is inflated once and kept, so list state survives the fragment's view being
        // recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frg_comments, container, false);
    		lv_pingl = (MyListView) rootView.findViewById(R.id.lv_pingl);
    		tv_nopl = (TextView) rootView.findViewById(R.id.tv_nopl);
    		ll_progress = (LinearLayout) rootView.findViewById(R.id.ll_progress);
    		tv_nopl.setOnClickListener(this);
    		lv_pingl.setOnScrollListener(new onScrollListner());
    		// Inflated with no parent because it is attached later as the list footer, and only
    		// while more pages remain.
    		moreView = getActivity().getLayoutInflater().inflate(R.layout.moredata,
            		null);
            bt = (Button) moreView.findViewById(R.id.bt_load);
            pg = (RelativeLayout) moreView.findViewById(R.id.pg);
            bt.setOnClickListener(this);
        }
        // A kept view still attached to its old container must be detached, or returning it for a
        // new container throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}
	@Override
	public void LoadComments(String number,String goodsname) {
		this.number=number;
		this.goodsname=goodsname;
		initPinglun();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_nopl:
			// Tapping the "no comments" text retries page 1 when a barcode is known.
			if(number!=null){
				 initPinglun();
			}else{
				Toast.makeText(getActivity(), "获取条形码失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bt_load:
			// The load-more button starts the same load as scrolling to the end.
			if (isFinishMore) {
				isFinishMore = false;
				loadMoreData();
			}
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages and the delayed load-more runnable so none of them run after the
		// fragment is gone.
		mHandler.removeCallbacksAndMessages(null);
	}
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent when loadMoreData throws; the button comes back so the user can retry.
			case 5:
				isFinishMore = true;
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				break;
			// Sent after every fetch that did not throw, even when Result was not "1". The append
			// runnable was posted to the same queue first, so the list already holds the new rows
			// when the adapter is notified.
			case 6:
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				if (tCurPage != tPageCount) {
					if (lv_pingl.getFooterViewsCount()==0)
					lv_pingl.addFooterView(moreView);
				} else {
					lv_pingl.removeFooterView(moreView);
				}
				myTxmAdapter.notifyDataSetChanged();
				isFinishMore = true;
				break;
			// Sent when no page is left to fetch.
			case 4:
				isFinishMore = true;
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				break;
			// Reloads from page 1.
			case 7:
				initPinglun();
				break;
			}

		}
	};

	/**
	 * 获取评论
	 */
	private void initPinglun() {
			// A new task is built on each call because an AsyncTask instance can execute only
			// once.
			getTxmPListAsyncTask = new GetTxmPListAsyncTask();
			getTxmPListAsyncTask.execute();
	}
	
	private class GetTxmPListAsyncTask extends AsyncTask<String, Void, Boolean>{
		Bundle bResult;
		@Override
		protected void onPreExecute() {
			// Emptying the old list first makes the current adapter show no rows while page 1
			// loads.
			if (txmArraylist!=null) {
				txmArraylist.clear();
			}
			if (myTxmAdapter!=null) {
				myTxmAdapter.notifyDataSetChanged();
			}
			tv_nopl.setVisibility(View.GONE);
			ll_progress.setVisibility(View.VISIBLE);
			lv_pingl.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (goodsname != null) {
				goodsname=goodsname.replaceAll("[^\u4e00-\u9fa5]", "");
			}
			try {
				// Always page 1 with 10 rows; any exception yields false and the retry text.
				bResult = Network.GetTxmPlList(1, 10, number);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			ll_progress.setVisibility(View.GONE);
			if (result&&bResult!=null) {
				// A Result of "1" means success; any other value shows the retry text.
				if (bResult.getString("Result").equals("1")) {
					isNoPingLun = false;
					lv_pingl.setVisibility(View.VISIBLE);
					tv_nopl.setVisibility(View.GONE);
					tCurPage = 1;
					try {
						// count is the total number of comments, turned into pages of 10: 25 gives
						// 25/10+1 = 3, 30 gives 3, and anything up to 10 gives 1. If parsing
						// fails, tPageCount keeps its previous value.
						tPageCount = Integer.parseInt(bResult.getString("count"));
						if (tPageCount <= 10) {
							tPageCount = 1;
						} else if (tPageCount % 10 == 0) {
							tPageCount = (tPageCount / 10);
						} else {
							tPageCount = (tPageCount / 10) + 1;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// The footer appears only when more than one page exists; the footer count
					// check keeps it from being added twice.
					if (tCurPage != tPageCount) {
						if (lv_pingl.getFooterViewsCount()==0)
						lv_pingl.addFooterView(moreView);
					} else {
						lv_pingl.removeFooterView(moreView);
					}
					if (tPageCount == 0 && txmArraylist != null
							&& txmArraylist.size() > 0) {
						lv_pingl.removeFooterView(moreView);
					}
					// The adapter is built on this same list object, so the addAll in
					// loadMoreData becomes visible through it.
					txmArraylist = bResult
							.getParcelableArrayList("txmpllist");
					myTxmAdapter = new MyTxmCommentAdapter(FrgComments.this.getActivity(),
							txmArraylist);
					lv_pingl.setAdapter(myTxmAdapter);
				} else {
					tv_nopl.setText("无评论信息，点击重新加载");
					tv_nopl.setVisibility(View.VISIBLE);
					lv_pingl.setVisibility(View.GONE);
					isNoPingLun = true;
				}
			} else {
				isNoPingLun = true;
				tv_nopl.setText("无评论信息，点击重新加载");
				tv_nopl.setVisibility(View.VISIBLE);
				lv_pingl.setVisibility(View.GONE);
			}
		}
		
	}
	
    private ArrayList<TxmCommentList> txmArraylist;
	/**
	 * Reads rows straight from the list it was given, so rows appended to that same list show up
	 * after notifyDataSetChanged.
	 */
	private class MyTxmCommentAdapter extends BaseAdapter{
		Context ctx;
		private ArrayList<TxmCommentList> list;
        public MyTxmCommentAdapter(Context ctx,ArrayList<TxmCommentList> list){
        	this.ctx=ctx;
        	this.list=list;
        }
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder h;
			// The ViewHolder is kept in the view's tag so recycled rows skip the findViewById
			// lookups.
			if (convertView==null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.adapter_txmpl, null);
				h = new ViewHolder();
				h.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
				h.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				h.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				h.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				h.ll_agree=(LinearLayout) convertView.findViewById(R.id.ll_agree);
				h.iv_agree=(ImageView) convertView.findViewById(R.id.iv_agree);
				h.tv_agree=(TextView) convertView.findViewById(R.id.tv_agree);
				h.tv_remark=(TextView) convertView.findViewById(R.id.tv_remark);
				convertView.setTag(h);
			}else{
				h = (ViewHolder) convertView.getTag();
			}
			h.tv_name.setText(list.get(position).person);
			h.tv_person.setText(list.get(position).name);
			h.tv_price.setText(list.get(position).price);
			h.tv_content.setText(list.get(position).content);
			h.tv_agree.setText("+"+list.get(position).agree);
			h.tv_remark.setText(list.get(position).remark);
			// Both branches set the icon and the colour, so a recycled row never keeps the like
			// state of a previous item.
			if (!list.get(position).isAgree) {
				h.iv_agree.setBackgroundResource(R.drawable.icon_zan_normal);
				h.tv_agree.setTextColor(ColorStateList.valueOf(ctx.getResources().getColor(R.color.comment_hui)));
			}else{
				h.iv_agree.setBackgroundResource(R.drawable.icon_zan_pressed);
				h.tv_agree.setTextColor(ColorStateList.valueOf(ctx.getResources().getColor(R.color.comment_red)));
			}
			h.ll_agree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A row can be liked once: after the first tap isAgree is true and later taps
					// do nothing. The stored and shown counts both rise by one, so agree 4 shows
					// "+5", and the request is then sent in the background.
					if (!list.get(position).isAgree) {
						h.iv_agree.setBackgroundResource(R.drawable.icon_zan_pressed);
						list.get(position).isAgree=true;
						h.tv_agree.setText("+"+(list.get(position).agree+1));
						list.get(position).agree=list.get(position).agree+1;
						h.tv_agree.setTextColor(ColorStateList.valueOf(ctx.getResources().getColor(R.color.comment_red)));
						new ZanAyncTask().execute(list.get(position).id);
						}
				}
			});
			return convertView;
		}
		
		private class ZanAyncTask extends AsyncTask<String, Void, Boolean>{

			@Override
			protected Boolean doInBackground(String... params) {
				Bundle bResult = Network.ClickZan(params[0]);
				// Only a Result of "1" counts as success, but onPostExecute refreshes either way,
				// and the local increment is never undone.
				if (bResult.getString("Result").equals("1")) {
					return true;
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (myTxmAdapter!=null) {
					myTxmAdapter.notifyDataSetChanged();
				}
			}
			
		}
		
		public class ViewHolder {
			public TextView tv_person, tv_name, tv_content, tv_price,tv_agree,tv_remark;
			public LinearLayout ll_agree;
			public ImageView iv_agree;
		}
	}
	
	public void loadMoreData() {
        // Swaps the button for the spinner at once; the handler swaps them back when the thread
        // reports.
        pg.setVisibility(View.VISIBLE);
        bt.setVisibility(View.GONE);

		new Thread() {
	        @Override
	        public void run() {
	            // Fetches only while pages remain; otherwise message 4 restores the button.
	            if(tCurPage<tPageCount){
	                try {
	                	// Requests the page after the current one, for example page 3 when
	                	// tCurPage is 2.
	                	final Bundle data = Network.GetTxmPlList(tCurPage+1, 10, number);
	        			if (data.getString("Result").equals("1")) {
							try {
								// Unlike the first-page code, a count of up to 10 is not forced to
								// 1, so a count of 0 gives 0 pages; the tPageCount == 0 check
								// below handles that case.
								tPageCount = Integer.parseInt(data.getString("count"));
								 if(tPageCount%10==0){
                                     tPageCount =  (tPageCount/10);
                                 }else {
                                     tPageCount = (tPageCount/10) + 1;
                                 }
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// The footer and the list change on the UI thread only, before message 6.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (tCurPage != tPageCount) {
										if (lv_pingl.getFooterViewsCount()==0)
											lv_pingl.addFooterView(moreView);
									} else {
										lv_pingl.removeFooterView(moreView);
									}
									if (tPageCount == 0 && txmArraylist != null
											&& txmArraylist.size() > 0) {
										lv_pingl.removeFooterView(moreView);
									}
									ArrayList<TxmCommentList> tempList = data.getParcelableArrayList("txmpllist");
									txmArraylist.addAll(tempList);
								}
							});
                            // The page number advances only when Result is "1", so a failed page
                            // is requested again next time.
                            tCurPage++;
	        			}
	                    mHandler.sendEmptyMessage(6);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    mHandler.sendEmptyMessage(5);
	                }

	            }
	            else
	                mHandler.sendEmptyMessage(4);
	        }
	    }.start();
    }

    public class onScrollListner implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstItemIndex, int visibleItemCount,
                             int count) {
        	// Stores the first visible index in a static field of MyListView.
        	MyListView.firstItemIndex=firstItemIndex;
            // With firstItemIndex 5 and 7 visible items this gives 10, which matches an adapter
            // holding 10 rows when the footer is the last visible item.
            lastVisibleIndex = firstItemIndex + visibleItemCount-2;//包含了addfootview
            // On the last page the footer is removed once it is showing.
            if(tCurPage == tPageCount&&(bt.getVisibility()==View.VISIBLE||pg.getVisibility()==View.VISIBLE)) {
            	lv_pingl.removeFooterView(moreView);
            }
        }

        // 在滑动状态改变时被调用

        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            if (myTxmAdapter != null){
                // A load starts only when scrolling stops with the last row in view, that is when
                // lastVisibleIndex equals the adapter's row count.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&(lastVisibleIndex == myTxmAdapter.getCount())){
                	if (tCurPage!=tPageCount) {
						pg.setVisibility(View.VISIBLE);
		                bt.setVisibility(View.GONE);
		                if (isFinishMore) {
		                	isFinishMore=false;
		                    // The spinner shows at once, but loading starts 2000 ms later; with
		                    // isFinishMore false, further scrolls and button taps start nothing in
		                    // the meantime.
		                    mHandler.postDelayed(new Runnable() {
		                        @Override
		                        public void run() {
		                            loadMoreData();
		                        }}, 2000);
						}
					}else{
						// Reaching the end of the last page just removes the footer.
						lv_pingl.removeFooterView(moreView);
					}
                } 
            }
        }

    }
}
