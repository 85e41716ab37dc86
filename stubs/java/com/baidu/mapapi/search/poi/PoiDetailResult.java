/*
 * Stand-in for the Baidu map SDK place detail result.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	private final String detailUrl;

	PoiDetailResult(String detailUrl) {
		this.detailUrl = detailUrl;
		if (detailUrl == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		}
	}

	public String getDetailUrl() {
		return detailUrl;
	}
}
