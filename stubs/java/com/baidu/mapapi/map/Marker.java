/*
 * Stand-in for the Baidu map SDK marker: a small view on the map at one position.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final View view;
	private final LatLng position;
	private final int index;

	Marker(View view, LatLng position, int index) {
		this.view = view;
		this.position = position;
		this.index = index;
	}

	public LatLng getPosition() {
		return position;
	}

	/** The position of this marker's point in the data its overlay was given. */
	public int getIndex() {
		return index;
	}
}
