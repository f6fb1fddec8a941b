/*
 * Holds fixed display values such as default coordinates, limits and one-letter type strings, plus
 * three methods that build weekday label arrays. Two of the methods read localized text through
 * DateUtils.getString on every call, while the third returns a fixed English array.
 */
package com.jalrolix.function.constants;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;

public class DisplayConstants {
    public static final double LAT_DEFAULT = 10.729793;
    public static final double LNG_DEFAULT = 106.724388;
    public static final String TYPE_CUSTOMER = "CUSTOMER";
    public static final String SEPARATOR_SPACE = " ";
    /**
     * DEFAULT_PAGE_SIZE and LIMIT_20 are separate constants that both hold 20, so changing one
     * leaves the other as it is.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;
    public static final int MAX_LENGTH_250 = 250;
    public static final double LAT_MAX = 16.852914;
    public static final double LNG_MAX = 106.849365;
    public static final int DECIMAL_PLACES = 2;
    public static final String PLACEHOLDER_XXX = "xxx";
    public static final String EMPTY_STRING = "";
    public static final String TYPE_A = "A";
    public static final String TYPE_B = "B";
    public static final String TYPE_C = "C";
    public static final int LIMIT_20 = 20;
    public static final int DAYS_IN_WEEK = 7;
    public static final int MONTHS_IN_YEAR = 12;
    public static final int LIMIT_5 = 5;
    public static final int LIMIT_2 = 2;
    public static final int LIMIT_950 = 950;


    // weekday labels
    private static final String[] WEEKDAY_NAMES = {"Monday", "Tuesday",
            "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    /**
     * Get short weekday label array.
     *
     * @return short day text
     */
    public static String[] getShortWeekdayLabels() {
        // Builds a new seven-entry array on every call, ordered TEXT_T2 through TEXT_T7 and then
        // TEXT_CN at index 6. Because the array is fresh each time, a caller may change it freely,
        // and its text follows whatever resources are active at the moment of the call.
        return new String[]{DateUtils.getString(R.string.TEXT_T2),
                DateUtils.getString(R.string.TEXT_T3), DateUtils.getString(R.string.TEXT_T4),
                DateUtils.getString(R.string.TEXT_T5), DateUtils.getString(R.string.TEXT_T6),
                DateUtils.getString(R.string.TEXT_T7), DateUtils.getString(R.string.TEXT_CN)};
    }

    /**
     * Get weekday label array.
     *
     * @return day text
     */
    public static String[] getWeekdayLabels() {
        // Returns eight entries, not seven: Monday at index 0 through Sunday at index 6, then
        // TEXT_ALL at index 7. Code that indexes by day must not treat the last entry as a day.
        return new String[]{DateUtils.getString(R.string.TEXT_MONDAY),
                DateUtils.getString(R.string.TEXT_TUESDAY),
                DateUtils.getString(R.string.TEXT_WEDNESDAY),
                DateUtils.getString(R.string.TEXT_THURSDAY),
                DateUtils.getString(R.string.TEXT_FRIDAY),
                DateUtils.getString(R.string.TEXT_SATURDAY),
                DateUtils.getString(R.string.TEXT_SUNDAY),
                DateUtils.getString(R.string.TEXT_ALL)};
    }

    /**
     * Get weekday name array.
     *
     * @return day text
     */
    public static String[] getWeekdayNames() {
        // Unlike the two methods above, this returns the same array object every time, and its
        // names are fixed English strings rather than resource text.
        return WEEKDAY_NAMES;
    }
}
