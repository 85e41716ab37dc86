/*
 * A ViewPager with only the two framework constructors, so it acts as the support ViewPager and
 * can be inflated from layouts.
 */
package com.quanofen.saomabijia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 可在布局中使用的 ViewPager
 */
public class SViewPager extends ViewPager {

	public SViewPager(Context context) {
		super(context);
	}

	public SViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
