/*
 * Stand-in for the Baidu map SDK route: here the straight line from start to end.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteLine {
	private final LatLng starting;
	private final LatLng terminal;

	public RouteLine(LatLng starting, LatLng terminal) {
		this.starting = starting;
		this.terminal = terminal;
	}

	public List<LatLng> getPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(starting);
		points.add(terminal);
		return points;
	}
}
