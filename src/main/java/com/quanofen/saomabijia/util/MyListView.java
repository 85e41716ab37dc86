/*
 * ListView with pull-to-refresh. A header row that cannot be selected holds a hidden label; a
 * touch that starts while row 0 is visible and ends more than 60 dp lower shows the label and
 * calls the listener once. The caller must call onRefreshComplete to hide it, since isRefreshing
 * blocks any further refresh until then.
 */
package com.quanofen.saomabijia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表。头部占第 0 行，所以条目点击的位置要减一。
 */
public class MyListView extends ListView {
	/** 当前第一个可见条目，由列表的滚动监听写入 */
	public static int firstItemIndex;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private TextView headerText;
	private float startY = -1;
	private boolean isRefreshing = false;
	private final int threshold;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, e.g. 180 px at density 3.0; a quarter of it pads the header label.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setText("正在刷新...");
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, threshold / 4, 0, threshold / 4);
		headerText.setVisibility(View.GONE);
		header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Passing false for selectable keeps the header from being clicked, but it still takes
		// adapter position 0.
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		isRefreshing = false;
		headerText.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// -1 marks a gesture that began away from the top, which rules out a refresh on
				// release.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				if (startY >= 0 && !isRefreshing && refreshListener != null
						&& getFirstVisiblePosition() == 0 && ev.getY() - startY > threshold) {
					isRefreshing = true;
					headerText.setVisibility(View.VISIBLE);
					refreshListener.onRefresh();
				}
				startY = -1;
				break;
		}
		// The event is always passed on, so scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}
}
