/*
 * Stand-in for the Baidu map SDK place search. It searches a small place file shipped with the
 * stand-ins (baidu_pois.tsv: name, kind words, lat, lng, address, phone, city, uid, catering
 * flag): nearby = within the radius of the location and matching the keyword, nearest first;
 * in-city = in that city and matching; both in pages of pageCapacity. Results arrive on the main
 * thread, as the SDK's do.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private static List<String[]> rows;
	private OnGetPoiSearchResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Searches the local place file at once and always returns true; an empty or null keyword
	 * matches nothing.
	 */
	public boolean searchNearby(final PoiNearbySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		if (option.location != null) {
			for (String[] row : rows()) {
				PoiInfo info = toInfo(row);
				if (matches(row, option.keyword) && info.location.distanceTo(option.location) <= option.radius) {
					found.add(info);
				}
			}
			Collections.sort(found, new Comparator<PoiInfo>() {
				@Override
				public int compare(PoiInfo a, PoiInfo b) {
					return Double.compare(a.location.distanceTo(option.location), b.location.distanceTo(option.location));
				}
			});
		}
		deliver(page(found, option.pageNum, option.pageCapacity));
		return true;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (String[] row : rows()) {
			if (row[6].equals(option.city) && matches(row, option.keyword)) {
				found.add(toInfo(row));
			}
		}
		deliver(page(found, option.pageNum, option.pageCapacity));
		return true;
	}

	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		String url = null;
		for (String[] row : rows()) {
			if (row[7].equals(option.uid)) {
				// Unlike the SDK, the detail URL is only built from the uid, never fetched.
				url = "http://map.example/place/detail?uid=" + row[7];
			}
		}
		final PoiDetailResult result = new PoiDetailResult(url);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiDetailResult(result);
			}
		});
		return true;
	}

	/** City of the place nearest to {@code p}, or null when the file holds none. */
	public static String nearestCity(LatLng p) {
		// Not an SDK method; LocationClient.requestLocation uses it to fill each fix's city.
		String city = null;
		double best = Double.MAX_VALUE;
		for (String[] row : rows()) {
			double d = toInfo(row).location.distanceTo(p);
			if (d < best) {
				best = d;
				city = row[6];
			}
		}
		return city;
	}

	private void deliver(final PoiResult result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	private static PoiResult page(List<PoiInfo> found, int pageNum, int pageCapacity) {
		int from = Math.min(found.size(), pageNum * pageCapacity);
		int to = Math.min(found.size(), from + pageCapacity);
		return new PoiResult(new ArrayList<PoiInfo>(found.subList(from, to)));
	}

	private static boolean matches(String[] row, String keyword) {
		return keyword != null && !keyword.isEmpty() && (row[0].contains(keyword) || row[1].contains(keyword));
	}

	private static PoiInfo toInfo(String[] row) {
		PoiInfo info = new PoiInfo();
		info.name = row[0];
		info.location = new LatLng(Double.parseDouble(row[2]), Double.parseDouble(row[3]));
		info.address = row[4];
		info.phoneNum = row[5];
		info.city = row[6];
		info.uid = row[7];
		info.hasCaterDetails = "1".equals(row[8]);
		return info;
	}

	private static synchronized List<String[]> rows() {
		if (rows == null) {
			rows = new ArrayList<String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						PoiSearch.class.getResourceAsStream("/baidu_pois.tsv"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					if (!line.isEmpty() && !line.startsWith("#")) {
						rows.add(line.split("\t", -1));
					}
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rows;
	}
}
