/*
 * Stand-in for the Baidu map SDK driving route result.
 */
package com.baidu.mapapi.search.route;

public class DrivingRouteResult extends RoutePlanResult {
	DrivingRouteResult(PlanNode from, PlanNode to) {
		super(from, to);
	}
}
