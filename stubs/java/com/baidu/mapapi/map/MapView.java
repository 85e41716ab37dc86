/*
 * Stand-in for the Baidu map SDK map view. No tiles are drawn: it is a plain view on which the
 * markers and the info window of its BaiduMap are child views placed by their coordinates around
 * the map centre, and route lines are drawn straight between their points.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapView extends FrameLayout {
	private final BaiduMap map;
	private final Map<View, LatLng> positions = new HashMap<View, LatLng>();
	private final Map<View, Integer> yOffsets = new HashMap<View, Integer>();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE6EEDD);
		setWillNotDraw(false);
		linePaint.setColor(0xFF1E88E5);
		linePaint.setStrokeWidth(6);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty here, while the SDK's map view pauses and resumes its map on these calls.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	void place(View view, LatLng position, int yOffset, int sizePx) {
		positions.put(view, position);
		yOffsets.put(view, yOffset);
		addView(view, new LayoutParams(sizePx, sizePx));
	}

	void unplace(View view) {
		positions.remove(view);
		yOffsets.remove(view);
		removeView(view);
	}

	Point toScreen(LatLng p) {
		MapStatus s = map.getMapStatus();
		// Unlike the SDK's Mercator map, latitude scales linearly; at zoom 12 one degree is 256 *
		// 4096 / 360, about 2913 px, on both axes.
		double pxPerDegree = 256 * Math.pow(2, s.zoom) / 360;
		int x = (int) (getWidth() / 2 + (p.longitude - s.target.longitude) * pxPerDegree);
		int y = (int) (getHeight() / 2 - (p.latitude - s.target.latitude) * pxPerDegree);
		return new Point(x, y);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LatLng p = positions.get(child);
			if (p != null) {
				Point at = toScreen(p);
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				int y = at.y + yOffsets.get(child);
				child.layout(at.x - w / 2, y - h, at.x - w / 2 + w, y);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		MyLocationData me = map.getLocationData();
		if (map.isMyLocationEnabled() && me != null) {
			Point at = toScreen(new LatLng(me.latitude, me.longitude));
			canvas.drawCircle(at.x, at.y, 12, linePaint);
		}
		for (List<LatLng> line : map.lines) {
			for (int i = 1; i < line.size(); i++) {
				Point a = toScreen(line.get(i - 1));
				Point b = toScreen(line.get(i));
				canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
			}
		}
	}
}
