/*
 * Serializable row of the supervisor staff list. The member's identity lives in the nested
 * StaffItemDto, which is created up front so setStaffId can write into it at once. Routing,
 * position, visit and order counts are public fields, while status, owner and group details sit
 * behind accessors.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.StaffItemDto;

import java.io.Serializable;

/**
 * A staff member as the supervisor screens list him: who he is, his last position and today's
 * visits on his routing (planned, visited, visited off the route, visits shorter than 2 minutes
 * or longer than 30).
 */
public class StaffDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public StaffItemDto staff = new StaffItemDto();
	public long routingId;
	public String routingCode;
	public String routingName;
	public double lat;
	public double lng;
	public String address;
	public String updateTime;
	public double battery;
	public String visitInfo;
	public String orderInfo;
	public int planCount;
	public int visitedCount;
	public int wrongRouteCount;
	public int lessThan2MinCount;
	public int moreThan30MinCount;
	public int orderCount;
	public double amount;
	public int correctRouteCount;
	public int between2And30MinCount;
	public String lessThan2MinCustomers;
	public String moreThan30MinCustomers;
	/**
	 * Private, and read and written only through getStatus and setStatus.
	 */
	private int status;
	private long staffOwnerId;
	/**
	 * Has a setter in this class but no getter.
	 */
	private String groupName;
	private String groupCode;
	private long groupId;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getStaffOwnerId() {
		return staffOwnerId;
	}

	public void setStaffOwnerId(long staffOwnerId) {
		this.staffOwnerId = staffOwnerId;
	}

	/**
	 * Takes an int and writes it into the nested staff record rather than into a field of this
	 * class.
	 */
	public void setStaffId(int staffId) {
		staff.staffId = staffId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
}
