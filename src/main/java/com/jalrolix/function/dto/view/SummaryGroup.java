/*
 * Public-field holder of three counters, two RoutingStaffAmount lists and two single
 * RoutingStaffAmount rows, each starting at 0 or a new empty object.
 */
package com.jalrolix.function.dto.view;

import java.util.ArrayList;

public class SummaryGroup {
	public int count1 = 0;
	public int count2 = 0;
	public int count3 = 0;
	public ArrayList<RoutingStaffAmount> listA = new ArrayList<RoutingStaffAmount>();
	public RoutingStaffAmount itemA = new RoutingStaffAmount();
	public ArrayList<RoutingStaffAmount> listB = new ArrayList<RoutingStaffAmount>();
	public RoutingStaffAmount itemB = new RoutingStaffAmount();
}
