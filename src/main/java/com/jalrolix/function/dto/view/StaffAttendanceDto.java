/*
 * Serializable record of staff check-ins with no logic. Both position fields start as fresh
 * Position objects, so they are not null unless replaced. The time and text strings stay null
 * until set.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * One check-in of a staff member (time "yyyy-MM-dd HH:mm:ss", position and distance from the shop
 * in metres), and on the kept row of a staff the on-time and late check-ins with their display
 * texts; valid marks an on-time check-in within the distance limit.
 */
public class StaffAttendanceDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public String staffId;
	public String staffCode;
	public String staffName;
	public String checkInTime;
	public AttendanceListDto.Position checkInPosition = new AttendanceListDto.Position();
	public long distance;
	public String checkInText;
	public String lateCheckInTime;
	public AttendanceListDto.Position latePosition = new AttendanceListDto.Position();
	/**
	 * Same unit as distance, for the late check-in.
	 */
	public long lateDistance;
	public String lateCheckInText;
	public boolean valid;
}
