/*
 * Stand-in for the Baidu map SDK sample route overlays' common part: the route drawn as one line.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends OverlayManager {
	private RouteLine route;

	public RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(RouteLine route) {
		this.route = route;
	}

	@Override
	protected List<LatLng> getPoints() {
		return route == null ? new ArrayList<LatLng>() : route.getPoints();
	}

	@Override
	protected boolean isLine() {
		return true;
	}
}
