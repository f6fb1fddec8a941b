/*
 * Plain holder with no logic. Both statistics objects are created empty, so readers need no null
 * check. The day counts and progress are ints and default to 0.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;

/**
 * A salesman's sales of the day and of the month so far, with the month's progress: working days
 * passed (soldDays) of the month's working days (planDays), as a percent.
 */
public class StatisticsSummary implements Serializable {
	private static final long serialVersionUID = 1L;

	public GeneralStatisticsData dailyStats = new GeneralStatisticsData();
	public GeneralStatisticsData accumulatedStats = new GeneralStatisticsData();
	public int planDays;
	public int soldDays;
	public int progress;
}
