/*
 * Turns a chart x value, a whole count of days, into an axis label. When the chart shows more than
 * 180 units, the label is month and year; otherwise it is the day of the month with an English
 * ordinal suffix and the month. yearOfDay uses fixed day thresholds, while monthOfDay and
 * dayInMonth walk month lengths from day 0. The chart is read on every call, so labels follow the
 * zoom.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

// Formats an axis value, counted in days from the start of 2016, as a month label or an ordinal day label
public class OrdinalDateAxisFormatter implements IAxisValueFormatter {


    private BarLineChartBase<?> chart;



    protected String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    public OrdinalDateAxisFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // The fraction is dropped, so 40.7 is read as day 40.
        int days = (int) value;

        int year = yearOfDay(days);
        int month = monthOfDay(days) ;
        // The modulo keeps the index within the twelve names.
        String monthName = monthNames[month % monthNames.length];
        String yearName = String.valueOf(year);

        if (chart.getVisibleXRange() > 180) {

            return monthName + " " + yearName;

        } else {

            // Months elapsed since 2016 decide how many month lengths to subtract. For value 40,
            // monthOfDay gives 1, and 40 - 31 = 9, so the label is "9th Feb".
            int dayOfMonth = dayInMonth(days, (year - 2016)*12 + month);


            String appendix = "th";

            // Only 1, 2, 3, 21, 22, 23 and 31 get a special suffix, so 11, 12 and 13 keep "th".
            switch (dayOfMonth) {
                case 1:
                    appendix = "st";
                    break;
                case 21:
                    appendix = "st";
                    break;
                case 31:
                    appendix = "st";
                    break;
                case 2:
                    appendix = "nd";
                    break;
                case 22:
                    appendix = "nd";
                    break;
                case 3:
                    appendix = "rd";
                    break;
                case 23:
                    appendix = "rd";
                    break;
            }

            // A day of 0 gives an empty label; value 0 ends in month 0 with day 0, so it shows
            // nothing.
            return dayOfMonth == 0 ? "" : dayOfMonth + appendix + " " + monthName;
        }
    }

    /**
     * Months are zero-based, with 1 for February and 3, 5, 8 and 10 having 30 days. Leap years
     * follow Gregorian rules after 1582 and Julian rules before it, and 1582 itself is not a leap
     * year; 2016 gives 29 days and 2100 gives 28.
     */
    private int daysInMonth(int month, int year) {
        if (month == 1) {
            boolean leapYear = true;
            if (year < 1582) {
                // Julian calendar, with no year zero
                if ((year < 1 ? year + 1 : year) % 4 != 0) {
                    leapYear = false;
                }
            } else if (year > 1582) {
                if (year % 4 != 0 || year % 100 == 0 && year % 400 != 0) {
                    leapYear = false;
                }
            } else {
                leapYear = false;
            }
            return leapYear ? 29 : 28;
        }
        return month == 3 || month == 5 || month == 8 || month == 10 ? 30 : 31;
    }

    /**
     * Adds month lengths until the sum reaches day and returns the last month added; a day of 0 or
     * less returns 0.
     */
    private int monthOfDay(int day) {
        int month = -1;
        int days = 0;
        while (days < day) {
            month = (month + 1) % 12;
            days += daysInMonth(month, yearOfDay(days));
        }
        return Math.max(month, 0);
    }

    /**
     * Subtracts the lengths of the first month months, taking each month's year from yearOfDay at
     * that month's start.
     */
    private int dayInMonth(int day, int month) {
        int days = 0;
        int count = 0;
        while (count < month) {
            int year = yearOfDay(days);
            days += daysInMonth(count % 12, year);
            count++;
        }
        return day - days;
    }

    /**
     * Day 366 is still 2016 and 367 is 2017; anything past 1461 maps to 2020.
     */
    private int yearOfDay(int day) {
        return day <= 366 ? 2016 : day <= 366 + 365 ? 2017 : day <= 366 + 365 + 365 ? 2018 : day <= 366 + 365 + 365 + 365 ? 2019 : 2020;
    }
}
