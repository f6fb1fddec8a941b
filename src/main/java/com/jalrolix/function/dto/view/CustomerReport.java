/*
 * Report of customers who bought against all customers, built row by row through add, which
 * appends each CustomerItem and adds its two counts to the report totals. Remain and progress are
 * worked out when read, both for the report and for each row, so they stay in step with the
 * counts.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The customers who bought this month (PSDS) against all customers on the routings, per
 * supervisor's staff member, with the totals and the progress percent.
 */
public class CustomerReport implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<CustomerItem> items = new ArrayList<CustomerItem>();
	private int totalCustomer;
	private int psdsCustomer;

	/**
	 * Live list; rows added here directly are left out of the totals.
	 */
	public List<CustomerItem> getItems() {
		return items;
	}

	public int getTotalCustomer() {
		return totalCustomer;
	}

	public int getPsdsCustomer() {
		return psdsCustomer;
	}

	public int getRemainCustomer() {
		return totalCustomer - psdsCustomer;
	}

	public int getProgress() {
		// Integer percent, truncated: 7 of 9 gives 700 / 9 = 77. With no customers it gives 0
		// instead of dividing by zero.
		return totalCustomer > 0 ? psdsCustomer * 100 / totalCustomer : 0;
	}

	public void add(CustomerItem item) {
		items.add(item);
		totalCustomer += item.totalCustomer;
		psdsCustomer += item.psdsCustomer;
	}

	/**
	 * One staff member (staffOwnerId, of the supervisor shown) and his group.
	 */
	public static class CustomerItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public long staffOwnerId;
		public String staffName;
		public String supervisorCode;
		public String supervisorName;
		public long staffGroupId;
		public String groupName;
		public int totalCustomer;
		public int psdsCustomer;
		/**
		 * Set by the builder for the screen; it is not derived from the other fields.
		 */
		private boolean showSupervisor;

		public long getStaffOwnerId() {
			return staffOwnerId;
		}

		public String getStaffName() {
			return staffName;
		}

		public String getSupervisorCode() {
			return supervisorCode;
		}

		public String getSupervisorName() {
			return supervisorName;
		}

		public long getStaffGroupId() {
			return staffGroupId;
		}

		public String getGroupName() {
			return groupName;
		}

		public int getTotalCustomer() {
			return totalCustomer;
		}

		public int getPsdsCustomer() {
			return psdsCustomer;
		}

		public int getRemainCustomer() {
			return totalCustomer - psdsCustomer;
		}

		public int getProgress() {
			return totalCustomer > 0 ? psdsCustomer * 100 / totalCustomer : 0;
		}

		public boolean isShowSupervisor() {
			return showSupervisor;
		}

		public void setShowSupervisor(boolean showSupervisor) {
			this.showSupervisor = showSupervisor;
		}
	}
}
