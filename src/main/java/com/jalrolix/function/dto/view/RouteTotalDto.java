/*
 * Holds the route-monitoring table: a list of per-group rows plus the same seven counts summed
 * over all groups. It has no logic. Callers set the totals and rows, and the getters only expose
 * them for display. groupFirst is the only field not taken from data; the caller sets it so that
 * only the first row of each supervisor shows the supervisor's name.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Route monitoring of an area manager's groups today: per group (with its supervisor) the points
 * of the day's routes, the points visited, visits on and off the route and visits by duration
 * (under 2 minutes, 2 to 30 minutes, over 30 minutes), and the same counts for all groups.
 */
public class RouteTotalDto implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Totals over all groups; they are stored, not worked out from items.
	 */
	public int totalPoints;
	public int visitedPoints;
	public int onRouteCount;
	public int offRouteCount;
	public int under2MinCount;
	public int between2And30MinCount;
	public int over30MinCount;
	/**
	 * Declared as an ArrayList but handed out by getItems as a List.
	 */
	public ArrayList<RouteStaffItem> items = new ArrayList<RouteStaffItem>();

	/**
	 * Returns the held list itself, not a copy.
	 */
	public List<RouteStaffItem> getItems() {
		return items;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public int getVisitedPoints() {
		return visitedPoints;
	}

	public int getOnRouteCount() {
		return onRouteCount;
	}

	public int getOffRouteCount() {
		return offRouteCount;
	}

	public int getUnder2MinCount() {
		return under2MinCount;
	}

	public int getBetween2And30MinCount() {
		return between2And30MinCount;
	}

	public int getOver30MinCount() {
		return over30MinCount;
	}

	/** One group of staff under its supervisor. */
	public static class RouteStaffItem implements Serializable {
		private static final long serialVersionUID = 1L;

		/** The supervisor's staff id. */
		public String staffId;
		public String supervisorCode;
		public String supervisorName;
		/**
		 * A long, unlike the int counts, and separate from the supervisor's staffId.
		 */
		public long groupId;
		public String groupCode;
		public String groupName;
		/**
		 * Counts for this one group; summed together they give the top-level totals.
		 */
		public int totalPoints;
		public int visitedPoints;
		public int onRouteCount;
		public int offRouteCount;
		public int under2MinCount;
		public int between2And30MinCount;
		public int over30MinCount;
		/** First row of its supervisor in the table (the supervisor's name is shown on it). */
		private boolean groupFirst;

		public String getStaffId() {
			return staffId;
		}

		public String getSupervisorCode() {
			return supervisorCode;
		}

		public String getSupervisorName() {
			return supervisorName;
		}

		public long getGroupId() {
			return groupId;
		}

		public String getGroupCode() {
			return groupCode;
		}

		public String getGroupName() {
			return groupName;
		}

		public int getTotalPoints() {
			return totalPoints;
		}

		public int getVisitedPoints() {
			return visitedPoints;
		}

		public int getOnRouteCount() {
			return onRouteCount;
		}

		public int getOffRouteCount() {
			return offRouteCount;
		}

		public int getUnder2MinCount() {
			return under2MinCount;
		}

		public int getBetween2And30MinCount() {
			return between2And30MinCount;
		}

		public int getOver30MinCount() {
			return over30MinCount;
		}

		public boolean isGroupFirst() {
			return groupFirst;
		}

		/**
		 * Callers set this while laying out the rows; nothing here sets it.
		 */
		public void setGroupFirst(boolean groupFirst) {
			this.groupFirst = groupFirst;
		}
	}
}
