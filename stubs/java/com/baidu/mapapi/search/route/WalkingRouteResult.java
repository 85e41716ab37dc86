/*
 * Stand-in for the Baidu map SDK walking route result.
 */
package com.baidu.mapapi.search.route;

public class WalkingRouteResult extends RoutePlanResult {
	WalkingRouteResult(PlanNode from, PlanNode to) {
		super(from, to);
	}
}
