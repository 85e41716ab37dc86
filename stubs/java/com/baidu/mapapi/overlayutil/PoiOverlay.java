/*
 * Stand-in for the Baidu map SDK sample POI overlay: one marker per POI of a result; a marker tap
 * calls onPoiClick with the POI's index.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager {
	private PoiResult result;

	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(PoiResult result) {
		this.result = result;
	}

	@Override
	protected List<LatLng> getPoints() {
		List<LatLng> points = new ArrayList<LatLng>();
		if (result != null) {
			for (PoiInfo info : result.getAllPoi()) {
				points.add(info.location);
			}
		}
		return points;
	}

	@Override
	protected boolean isLine() {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return onPoiClick(marker.getIndex());
	}

	public boolean onPoiClick(int index) {
		return false;
	}
}
