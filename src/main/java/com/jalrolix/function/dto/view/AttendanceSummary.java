/*
 * Running totals of attendance over staff groups. Each AttendanceStaffItem row is appended through
 * add, which also adds its four counts into the report totals, so the totals equal the sums of the
 * rows added that way. The totals have no setters, so add is the only way to change them.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The day's attendance of an area manager's staff groups: per supervisor and group, how many staff
 * checked in on time, late or not at all, and the totals.
 */
public class AttendanceSummary implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<AttendanceStaffItem> staffItems = new ArrayList<AttendanceStaffItem>();
	private int totalStaff;
	private int onTimeCount;
	private int lateCount;
	private int notCheckedCount;

	/**
	 * Returns the live list. Rows appended here directly are not counted in the totals, so use add
	 * instead.
	 */
	public List<AttendanceStaffItem> getStaffItems() {
		return staffItems;
	}

	public int getTotalStaff() {
		return totalStaff;
	}

	public int getOnTimeCount() {
		return onTimeCount;
	}

	public int getLateCount() {
		return lateCount;
	}

	public int getNotCheckedCount() {
		return notCheckedCount;
	}

	/**
	 * Adds a group's row to the totals and the list.
	 */
	public void add(AttendanceStaffItem item) {
		// Appends first, then sums. Each count is added as given, so adding the same row twice
		// counts it twice; for example, rows of 5 and 3 staff give totalStaff 8.
		staffItems.add(item);
		totalStaff += item.totalStaff;
		onTimeCount += item.onTimeCount;
		lateCount += item.lateCount;
		notCheckedCount += item.notCheckedCount;
	}

	/**
	 * One staff group of a supervisor.
	 */
	public static class AttendanceStaffItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public String staffId;
		public String supervisorCode;
		public String supervisorName;
		public long groupId;
		public String groupCode;
		public String groupName;
		/**
		 * The per-group counts are public and set directly by whoever builds the row. Nothing
		 * checks that the on-time, late and not-checked counts add up to totalStaff.
		 */
		public int totalStaff;
		public int onTimeCount;
		public int lateCount;
		public int notCheckedCount;
		private boolean groupStart;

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

		public int getTotalStaff() {
			return totalStaff;
		}

		public int getOnTimeCount() {
			return onTimeCount;
		}

		public int getLateCount() {
			return lateCount;
		}

		public int getNotCheckedCount() {
			return notCheckedCount;
		}

		public boolean isGroupStart() {
			return groupStart;
		}

		public void setGroupStart(boolean groupStart) {
			this.groupStart = groupStart;
		}
	}
}
