/*
 * Holds one page of customer rows plus a count across all pages. Comparing totalCount with the
 * rows fetched so far shows whether more pages remain.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the customers a staff has not sold to this month ("not PSDS"), with the number of such
 * customers in all pages.
 */
public class VisitReport implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Created empty; its size is the rows of this page, not totalCount.
	 */
	public ArrayList<VisitListener> customers = new ArrayList<VisitListener>();
	public int totalCount;

	/**
	 * One customer of the list: code, name, address, route, last order date, the revenue of the
	 * previous month and how many times it was visited this month.
	 */
	public static class VisitListener implements Serializable {
		private static final long serialVersionUID = 1L;

		public String staffId;
		public String customerId;
		public String customerCode;
		public String customerName;
		public String address;
		public int routingId;
		public String route;
		public String lastOrder;
		public double previousMonthRevenue;
		/**
		 * Kept as a string, not a number.
		 */
		public String visitCount;
		/**
		 * Row flag for the screen, false by default.
		 */
		public boolean selected;
	}
}
