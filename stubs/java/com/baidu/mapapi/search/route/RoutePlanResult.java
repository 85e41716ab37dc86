/*
 * Stand-in for the Baidu map SDK route results' common part: the route lines found.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanResult extends SearchResult {
	private final List<RouteLine> lines = new ArrayList<RouteLine>();

	RoutePlanResult(PlanNode from, PlanNode to) {
		if (from == null || to == null || from.location == null || to.location == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
		} else {
			lines.add(new RouteLine(from.location, to.location));
		}
	}

	public List<RouteLine> getRouteLines() {
		return lines;
	}
}
