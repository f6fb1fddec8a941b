/*
 * Holds a customer's sales history page and a three-month summary for the report screen.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A customer's sales history page (items, total rows) and the sales of the last three months.
 */
public class ReportData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<SalesHistory> items = new ArrayList<SalesHistory>();
	public int total;
	public ArrayList<MonthlySale> monthlyReports = new ArrayList<MonthlySale>();
	/**
	 * The current month and the two before it, exposed as separate fields next to monthlyReports.
	 */
	public double currentMonthValue;
	public double previousMonthValue;
	public double twoMonthsAgoValue;
}
