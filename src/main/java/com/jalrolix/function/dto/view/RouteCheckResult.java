/*
 * Holds the short or long visits of a salesman's day as a single list, with a flag saying which
 * list it is.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The visits of a salesman today that were too short (under 2 minutes) or too long (over 30
 * minutes): customer, street, start and end time, note and the revenue of the visit.
 * lessThan2Mins tells which of the two lists it is.
 */
public class RouteCheckResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<WrongCusItem> items = new ArrayList<WrongCusItem>();
	/**
	 * True means items are the short visits; false means the long ones.
	 */
	public boolean lessThan2Mins;

	/** One visit. */
	public static class WrongCusItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public String name;
		public String street;
		public String startTime;
		public String endTime;
		public String note;
		public double revenue;
	}
}
