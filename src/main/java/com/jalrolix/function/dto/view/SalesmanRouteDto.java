/*
 * Carries a supervisor's salesmen as a list of serializable entries, each holding only a staff id,
 * code and name as strings. The list starts empty and there is no logic beyond the fields.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The salesmen of a supervisor for the salesman picker of the customer list.
 */
public class SalesmanRouteDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<Entry> entries = new ArrayList<Entry>();

	/** One salesman. */
	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;

		public String staffId;
		public String staffCode;
		public String staffName;
	}
}
