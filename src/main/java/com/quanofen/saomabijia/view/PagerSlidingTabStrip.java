/*
 * Tab bar for a ViewPager. setViewPager, called once the pager has its adapter, builds one
 * equal-width TextView per page, each switching the pager on click, and becomes the pager's page
 * listener so a page change recolours the tab text and moves the underline that onDraw paints.
 * select and onDraw share the selected index. Other code that wants page events registers through
 * setOnPageChangeListener, which receives all three callbacks forwarded.
 */
package com.quanofen.saomabijia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签，点击标签切换页面，选中的标签用指示色标出
 */
public class PagerSlidingTabStrip extends LinearLayout {
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegateListener;
	private int indicatorColor = 0xFFCD465A;
	private int selected = 0;
	private final Paint paint = new Paint();
	private final int indicatorHeight;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw by default; this turns it on so the underline is painted.
		setWillNotDraw(false);
		indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		removeAllViews();
		// Tabs are built once; a later change in page count shows only after setViewPager runs
		// again.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 splits the bar evenly, e.g. three tabs each take a third.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// This replaces any listener already on the pager, which is why others are forwarded
		// through delegateListener.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (delegateListener != null) {
					delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				if (delegateListener != null) {
					delegateListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegateListener != null) {
					delegateListener.onPageScrollStateChanged(state);
				}
			}
		});
		// Colours the current tab now instead of waiting for the first page change.
		select(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegateListener = listener;
	}

	public void setIndicatorColor(int color) {
		this.indicatorColor = color;
		// Reapplies the text colours and redraws the underline in the new colour.
		select(selected);
	}

	private void select(int position) {
		selected = position;
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? indicatorColor : 0xFF555555);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = getChildAt(selected);
		if (tab != null) {
			paint.setColor(indicatorColor);
			// At density 2 the bar is 6 px, so in a 96 px strip it spans y 90 to 96 under the
			// selected tab.
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), paint);
		}
	}
}
