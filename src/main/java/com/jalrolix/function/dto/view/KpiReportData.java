/*
 * Holds a salesman's KPI report for the screen. Callers fill it, and the two staff rows start out
 * non-null.
 */
package com.jalrolix.function.dto.view;

import java.util.ArrayList;

/**
 * A salesman's KPI report: the KPIs (names, order, decimals), the staff's values of the day and of
 * the month so far, and the month's progress in working days (soldDays of planDays, as a percent).
 */
public class KpiReportData {
	public ArrayList<KpiItem> kpiItems = new ArrayList<KpiItem>();
	public KpiStaffRow dailyRow = new KpiStaffRow();
	public KpiStaffRow accumulatedRow = new KpiStaffRow();
	public int planDays;
	public int soldDays;
	/**
	 * A whole percent of soldDays over planDays, stored as it is set.
	 */
	public int progress;
}
