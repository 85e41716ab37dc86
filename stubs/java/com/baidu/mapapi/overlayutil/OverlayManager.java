/*
 * Stand-in for the Baidu map SDK sample overlay base: adds its points to the map as markers, or
 * as one line for a route, removes them again, and moves the camera to show them all.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap baiduMap;
	private final List<Marker> markers = new ArrayList<Marker>();
	private List<LatLng> line;

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	/** The points of this overlay's data, in order. */
	protected abstract List<LatLng> getPoints();

	/** True for a route, drawn as a line; false for points, drawn as markers. */
	protected abstract boolean isLine();

	public final void addToMap() {
		removeFromMap();
		List<LatLng> points = getPoints();
		if (isLine()) {
			line = points;
			baiduMap.addPolyline(points);
		} else {
			for (int i = 0; i < points.size(); i++) {
				markers.add(baiduMap.addMarker(points.get(i), i));
			}
		}
	}

	public final void removeFromMap() {
		for (Marker marker : markers) {
			baiduMap.removeMarker(marker);
		}
		markers.clear();
		if (line != null) {
			baiduMap.removePolyline(line);
			line = null;
		}
	}

	public void zoomToSpan() {
		List<LatLng> points = getPoints();
		if (points.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : points) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 0.001);
		// Fit the span into about 300 px: 256 * 2^zoom / 360 px per degree.
		float zoom = (float) Math.min(19, Math.log(300 * 360 / (256 * span)) / Math.log(2));
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
				.target(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)).zoom(zoom).build()));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
