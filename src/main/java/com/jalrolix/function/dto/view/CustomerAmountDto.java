/*
 * Base holder for a customer's sales figures, extended by CustomerView. Subclasses reach
 * revenueList and summary directly; both are protected and created non-null. The three
 * revenueMonth fields are plain values and are not worked out from revenueList here.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A customer's sales: this month's orders, SKUs and amount (summary), and the revenue of the
 * current month and the two before it (revenueMonth1..3, from the monthly rows of revenueList).
 */
public class CustomerAmountDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public double revenueMonth1;
	public double revenueMonth2;
	public double revenueMonth3;
	protected ArrayList<MonthlySale> revenueList = new ArrayList<MonthlySale>();
	protected Summary summary = new Summary();

	public ArrayList<MonthlySale> getRevenueList() {
		return revenueList;
	}

	public Summary getSummary() {
		return summary;
	}

	/**
	 * This month's orders of the customer: how many, how many distinct products and the amount.
	 */
	public static class Summary implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * The counts are set directly by whoever loads the summary; the getters only read them.
		 */
		public int orderCount;
		public int skuCount;
		public double salesAmount;

		public int getOrderCount() {
			return orderCount;
		}

		public int getSkuCount() {
			return skuCount;
		}

		public double getSalesAmount() {
			return salesAmount;
		}
	}
}
