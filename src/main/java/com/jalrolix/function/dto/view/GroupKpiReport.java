/*
 * Bean-style KPI report for staff groups, with every list starting empty. The column list and the
 * two summaries have setters that swap in a given list, while the daily and monthly item lists
 * have none and are filled through their getters. planDays, soldDays and progress are set
 * separately; progress is not worked out from the other two here.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The KPI per staff group for an area manager: the day's and the month's rows and totals, the KPI
 * columns and the month's progress (sold days of the planned days).
 */
public class GroupKpiReport implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<KpiItem> kpiInfo = new ArrayList<KpiItem>();
	/**
	 * Returned live by getDailyItems; add rows to it rather than replacing it.
	 */
	private List<GroupKpiItem> dailyItems = new ArrayList<GroupKpiItem>();
	private List<KpiItem> dailySummary = new ArrayList<KpiItem>();
	private List<GroupKpiItem> monthlyItems = new ArrayList<GroupKpiItem>();
	private List<KpiItem> monthlySummary = new ArrayList<KpiItem>();
	private int planDays;
	private int soldDays;
	private int progress;

	public List<KpiItem> getKpiInfo() {
		return kpiInfo;
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes to that list show in the report.
	 */
	public void setKpiInfo(List<KpiItem> kpiInfo) {
		this.kpiInfo = kpiInfo;
	}

	public List<GroupKpiItem> getDailyItems() {
		return dailyItems;
	}

	public List<KpiItem> getDailySummary() {
		return dailySummary;
	}

	public void setDailySummary(List<KpiItem> dailySummary) {
		this.dailySummary = dailySummary;
	}

	public List<GroupKpiItem> getMonthlyItems() {
		return monthlyItems;
	}

	public List<KpiItem> getMonthlySummary() {
		return monthlySummary;
	}

	public void setMonthlySummary(List<KpiItem> monthlySummary) {
		this.monthlySummary = monthlySummary;
	}

	public int getPlanDays() {
		return planDays;
	}

	public void setPlanDays(int planDays) {
		this.planDays = planDays;
	}

	public int getSoldDays() {
		return soldDays;
	}

	public void setSoldDays(int soldDays) {
		this.soldDays = soldDays;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
