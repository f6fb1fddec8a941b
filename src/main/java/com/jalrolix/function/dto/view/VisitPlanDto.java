/*
 * Holds a list of StaffPosition, created empty. Each position is only a latitude and a longitude
 * as doubles, both 0 until set.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The positions a salesman's device sent today, the latest first (the map of his visit route
 * marks where he is from the first one).
 */
public class VisitPlanDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<StaffPosition> staffPositions = new ArrayList<StaffPosition>();

	/** One position of the staff (STAFF_POSITION_LOG row). */
	public static class StaffPosition implements Serializable {
		private static final long serialVersionUID = 1L;

		public double lat;
		public double lng;
	}
}
