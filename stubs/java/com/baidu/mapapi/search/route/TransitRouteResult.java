/*
 * Stand-in for the Baidu map SDK transit route result.
 */
package com.baidu.mapapi.search.route;

public class TransitRouteResult extends RoutePlanResult {
	TransitRouteResult(PlanNode from, PlanNode to) {
		super(from, to);
	}
}
