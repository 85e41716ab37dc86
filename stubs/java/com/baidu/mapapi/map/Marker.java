/*
 * Stand-in for the Baidu map SDK marker: a small view on the map at one position.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class Marker {
	final View view;
	private final int index;

	Marker(View view, int index) {
		this.view = view;
		this.index = index;
	}

	/** The position of this marker's point in the data its overlay was given. */
	public int getIndex() {
		return index;
	}
}
