/*
 * Stand-in for the Baidu map SDK map controller: keeps the camera, location layer, markers,
 * lines and info window, and shows them on its MapView.
 */
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;
	private OnMarkerClickListener markerClickListener;
	private final List<Marker> markers = new ArrayList<Marker>();
	final List<List<LatLng>> lines = new ArrayList<List<LatLng>>();
	private View infoWindowView;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.myLocationConfiguration = configuration;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return myLocationConfiguration;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	/**
	 * Unlike the SDK, the camera jumps at once with no animation; a null target or a negative zoom
	 * in the update keeps the current value.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		LatLng target = update.status.target != null ? update.status.target : status.target;
		float zoom = update.status.zoom >= 0 ? update.status.zoom : status.zoom;
		status = new MapStatus(target, zoom);
		mapView.requestLayout();
		mapView.invalidate();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	/** Adds a marker for point {@code index} of an overlay's data. */
	public Marker addMarker(LatLng position, int index) {
		// The SDK has no such method and adds markers through addOverlay; here a marker is a red
		// view 16 dp square.
		View dot = new View(mapView.getContext());
		dot.setBackgroundColor(0xFFE53935);
		final Marker marker = new Marker(dot, index);
		dot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		int size = (int) (16 * mapView.getResources().getDisplayMetrics().density);
		mapView.place(dot, position, 0, size);
		markers.add(marker);
		return marker;
	}

	public void removeMarker(Marker marker) {
		markers.remove(marker);
		mapView.unplace(marker.view);
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void addPolyline(List<LatLng> points) {
		lines.add(points);
		mapView.invalidate();
	}

	public void removePolyline(List<LatLng> points) {
		lines.remove(points);
		mapView.invalidate();
	}

	public void showInfoWindow(final InfoWindow infoWindow) {
		hideInfoWindow();
		infoWindowView = infoWindow.descriptor.view;
		infoWindowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindow.listener != null) {
					infoWindow.listener.onInfoWindowClick();
				}
			}
		});
		mapView.place(infoWindowView, infoWindow.position, infoWindow.yOffset, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void hideInfoWindow() {
		if (infoWindowView != null) {
			mapView.unplace(infoWindowView);
			infoWindowView = null;
		}
	}

	/** The info window's view while one is shown, else null. */
	public View getInfoWindowView() {
		return infoWindowView;
	}

	public void clear() {
		for (Marker marker : new ArrayList<Marker>(markers)) {
			removeMarker(marker);
		}
		lines.clear();
		hideInfoWindow();
		mapView.invalidate();
	}
}
