/*
 * Serializable report holder. The daily and monthly rows and summaries start non-null. progress is
 * a stored whole number set by the loader, not worked out here from planDate and soldDate.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The KPI of a supervisor's salesmen per routing: the day's rows and totals, the month's rows and
 * totals, the KPI columns and the month's progress (sold days of the planned days).
 */
public class DailyKpiReport implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<KpiItem> kpiList = new ArrayList<KpiItem>();
	public ArrayList<KpiStaffRow> dailyRows = new ArrayList<KpiStaffRow>();
	public KpiStaffRow dailySummary = new KpiStaffRow();
	public ArrayList<KpiStaffRow> monthlyRows = new ArrayList<KpiStaffRow>();
	public KpiStaffRow monthlySummary = new KpiStaffRow();
	public int planDate;
	public int soldDate;
	public int progress;
}
