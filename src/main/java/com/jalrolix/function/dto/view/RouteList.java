/*
 * Wraps a supervisor's staff list so it can be passed around as one serializable value.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The staff members a supervisor follows, with their routing and visit figures of the day.
 */
public class RouteList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<StaffDto> staffList = new ArrayList<StaffDto>();
}
