/*
 * Serializable holder of one day's attendance data, with every field starting non-null. params is
 * read by position, so its order must keep the start, end and distance entries at indexes 0, 1 and
 * 2.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.function.dto.debit.AttendanceParamDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A supervisor's attendance check for the day: the attendance settings (params 0 and 1 the start
 * and end of the working window "HH:mm", param 2 the distance limit in metres), the shop's
 * position, and the check-ins of the staff (several per staff are possible).
 */
public class AttendanceListDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<AttendanceParamDto> params = new ArrayList<AttendanceParamDto>();
	public Position shopPosition = new Position();
	public List<StaffAttendanceDto> staffList = new ArrayList<StaffAttendanceDto>();

	/** A point; -1, -1 when there is none. */
	public static class Position implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Both values at -1 mark the no-shop-position case, so check for it before measuring any
		 * distance.
		 */
		public double lat;
		public double lng;
	}
}
