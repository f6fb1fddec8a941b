/*
 * Holds stateless static helpers used across the function layer. Date helpers build a new
 * SimpleDateFormat in Locale.US for each call and convert between the stored, SQL and display
 * forms. They compare days after cutting times to midnight. Number helpers share one private
 * DecimalFormat builder with comma grouping and a chosen number of decimals. The rest read
 * resources and the language through the GlobalInfo singleton, wire search boxes and lists, and
 * check codes and names with regular expressions.
 */
package com.jalrolix.function.util;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.function.constants.DisplayConstants;
import com.jalrolix.function.dto.view.Language;
import com.jalrolix.utils.AppUtils;
import com.jalrolix.utils.StringUtils;

/**
 * Function-layer helpers: dates (the database keeps "yyyy-MM-dd HH:mm:ss", the screens show
 * "dd/MM/yyyy"), numbers and quantities, resource text and colours, weekday / visit-plan codes,
 * search boxes and list helpers.
 */
public class DateUtils {

	/** Date-time form stored in the database and sent to the server. */
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	/** Date form of the SQL filters. */
	public static final String SQL_DATE_PATTERN = "yyyy-MM-dd";
	/** Date form shown and typed on the screens. */
	public static final String DISPLAY_DATE_PATTERN = "dd/MM/yyyy";

	/** Event type sent to a search box's listener when the keyboard's search/done key is hit. */
	public static final int ACTION_SEARCH = 133;

	/**
	 * Click listener that does nothing; set on rows so a tap on the row itself is consumed.
	 */
	public static final View.OnClickListener ROW_CLICK_LISTENER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	// ---------------------------------------------------------------- resources

	/**
	 * Text of a string resource in the app's current language.
	 */
	public static String getString(int resId) {
		return GlobalInfo.getInstance().getString(resId);
	}

	/**
	 * A string resource with its placeholder filled, e.g. TEXT_X_ORDER_NOT_SEND with the count.
	 */
	public static String getFormattedString(int resId, String value) {
		return GlobalInfo.getInstance().getString(resId, value);
	}

	/**
	 * Colour value of a colour resource.
	 */
	public static int getColor(int colorResId) {
		return ContextCompat.getColor(GlobalInfo.getInstance(), colorResId);
	}

	// ---------------------------------------------------------------- dates

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss", the form of every create/update date.
	 */
	public static String getCurrentDateTime() {
		return getCurrentDate(DATE_TIME_PATTERN);
	}

	/**
	 * Now in the given pattern, e.g. getCurrentDate("dd/MM/yyyy").
	 */
	public static String getCurrentDate(String pattern) {
		return formatDate(new Date(), pattern);
	}

	public static String formatDate(Date date, String pattern) {
		// A new formatter for each call, since SimpleDateFormat keeps mutable state and is not
		// thread-safe. Locale.US keeps digits and month names the same whatever the device
		// language.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Parses a date; an empty pattern means the display form "dd/MM/yyyy". Text that is not a valid
	 * date in that pattern throws ParseException.
	 */
	public static Date parseDate(String text, String pattern) throws ParseException {
		if (StringUtils.isNullOrEmpty(pattern)) {
			pattern = DISPLAY_DATE_PATTERN;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		// Strict parsing makes a day such as 31/02 throw instead of rolling into March. parse
		// still stops at the end of the pattern, so trailing text is ignored.
		format.setLenient(false);
		return format.parse(text);
	}

	/**
	 * Rewrites a date from one pattern to another, e.g. ("2024-03-15", "yyyy-MM-dd",
	 * "dd/MM/yyyy") gives "15/03/2024". Text that does not parse gives "".
	 */
	public static String convertDateFormat(String date, String fromPattern, String toPattern) {
		if (StringUtils.isNullOrEmpty(date)) {
			return "";
		}
		try {
			// This parse is lenient, so out-of-range fields roll over instead of failing; only
			// text that cannot be read at all reaches the catch.
			return formatDate(new SimpleDateFormat(fromPattern, Locale.US).parse(date), toPattern);
		} catch (ParseException e) {
			return "";
		}
	}

	/**
	 * A stored date-time ("yyyy-MM-dd HH:mm:ss") as shown to the user: "HH:mm dd/MM/yyyy".
	 */
	public static String formatDateTime(String dateTime) {
		return convertDateFormat(dateTime, DATE_TIME_PATTERN, "HH:mm " + DISPLAY_DATE_PATTERN);
	}

	/**
	 * The time of day of a stored date-time, "HH:mm".
	 */
	public static String formatTime(String dateTime) {
		return convertDateFormat(dateTime, DATE_TIME_PATTERN, "HH:mm");
	}

	/**
	 * The display date format ("dd/MM/yyyy") of the date pickers and search boxes.
	 */
	public static SimpleDateFormat getDisplayDateFormat() {
		return new SimpleDateFormat(DISPLAY_DATE_PATTERN, Locale.US);
	}

	/**
	 * The SQL date format ("yyyy-MM-dd") of the date filters sent to the queries.
	 */
	public static SimpleDateFormat getSqlDateFormat() {
		return new SimpleDateFormat(SQL_DATE_PATTERN, Locale.US);
	}

	/**
	 * The same day at 00:00:00.000.
	 */
	public static Date normalizeDate(Date date) {
		// The calendar uses the device's default time zone, so "the same day" means the local day.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static Date addDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Negative days go back, and Calendar carries across month and year ends: the 30th of a
		// 30-day month plus 2 gives the 2nd of the next month.
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	/**
	 * Today at 00:00 moved by a number of months, e.g. -2 gives the first day of the default search
	 * range.
	 */
	public static Date getDateWithMonthOffset(int months) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(normalizeDate(new Date()));
		// Calendar clamps the day to the target month's length: from the 31st, -1 into a 30-day
		// month gives the 30th.
		cal.add(Calendar.MONTH, months);
		return cal.getTime();
	}

	/**
	 * First day (00:00:00) of the current month moved by a number of months, in the given pattern;
	 * ("yyyy-MM-dd", 1) gives the first day of next month.
	 */
	public static String getMonthStartDate(String pattern, int monthOffset) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(normalizeDate(new Date()));
		// Moving to day 1 before adding months means nothing can clamp: any day in May with -2
		// gives the first of March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, monthOffset);
		return formatDate(cal.getTime(), pattern);
	}

	/**
	 * A Calendar field of a date, e.g. getDateField(new Date(), Calendar.HOUR_OF_DAY).
	 */
	public static int getDateField(Date date, int field) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(field);
	}

	/**
	 * Compares the days of two SQL dates ("yyyy-MM-dd", time part ignored): 1 when the first is
	 * later, 0 on the same day, -1 when it is earlier, -2 when either does not parse.
	 */
	public static int compareDate(String first, String second) {
		try {
			Date d1 = new SimpleDateFormat(SQL_DATE_PATTERN, Locale.US).parse(first);
			Date d2 = new SimpleDateFormat(SQL_DATE_PATTERN, Locale.US).parse(second);
			// Parsing with "yyyy-MM-dd" stops after the date, so full date-times compare by day
			// only. signum folds compareTo into -1, 0 or 1.
			return Integer.signum(d1.compareTo(d2));
		} catch (ParseException e) {
			// -2 lies outside the range of a comparison, so callers can tell unreadable text from
			// an ordering.
			return -2;
		}
	}

	/**
	 * Compares the day of a date in the given pattern with today: 1 after today, 0 today, -1
	 * before today, -2 when the text is empty or does not parse.
	 */
	public static int compareWithToday(String date, String pattern) {
		if (StringUtils.isNullOrEmpty(date)) {
			return -2;
		}
		try {
			// Both sides are cut to midnight, so any time today compares as 0.
			Date day = normalizeDate(new SimpleDateFormat(pattern, Locale.US).parse(date));
			return Integer.signum(day.compareTo(normalizeDate(new Date())));
		} catch (ParseException e) {
			return -2;
		}
	}

	/**
	 * True while a visit that started at the given stored date-time is still in its day.
	 */
	public static boolean isInVisitTime(String startTime) {
		// The SQL date pattern reads only the date part of the stored date-time. A start earlier
		// today gives 0 and true; a start yesterday gives -1 and false.
		return compareWithToday(startTime, SQL_DATE_PATTERN) == 0;
	}

	/**
	 * Weekday of today as an index into the weekday labels: 0 = Monday ... 6 = Sunday.
	 */
	public static int getCurrentDayOfWeekIndex() {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar counts Sunday as 1 and Saturday as 7: Monday (2) gives (2+5)%7 = 0 and Sunday
		// (1) gives 6.
		return (day + 5) % 7;
	}

	/**
	 * Visit-plan code of a weekday label (DisplayConstants.getWeekdayLabels()): the short label of
	 * that day (T2 ... CN), or "" for the final "all" entry.
	 */
	public static String getVisitPlan(String weekdayLabel) {
		String[] labels = DisplayConstants.getWeekdayLabels();
		String[] codes = DisplayConstants.getShortWeekdayLabels();
		// The loop is bounded by the code list, so the label list must be at least as long. The
		// final "all" label has no code and falls through to the empty result.
		for (int i = 0; i < codes.length; i++) {
			if (labels[i].equals(weekdayLabel)) {
				return codes[i];
			}
		}
		return "";
	}

	// ---------------------------------------------------------------- numbers

	private static DecimalFormat numberFormat(int maxFractionDigits) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		// "#,##0" groups by thousands with no forced decimals; the US symbols make the separator a
		// comma and the decimal mark a point. Trailing zeros are dropped: 2.50 shows as "2.5" and
		// 2.00 as "2".
		DecimalFormat format = new DecimalFormat("#,##0", symbols);
		format.setMaximumFractionDigits(maxFractionDigits);
		return format;
	}

	/**
	 * A whole number with thousand separators: 1500000 gives "1,500,000".
	 */
	public static String formatNumber(long value) {
		return numberFormat(0).format(value);
	}

	/**
	 * A number with thousand separators. Type "f" keeps up to two decimals (1234.5 gives
	 * "1,234.5"); any other type shows the whole number.
	 */
	public static String formatNumber(double value, String type) {
		// Example: 1234.567 gives "1,234.57" with "f" and "1,235" with any other type, including
		// null.
		return numberFormat("f".equals(type) ? 2 : 0).format(value);
	}

	/**
	 * As formatNumber(value, type), with "f" keeping up to the given number of decimals.
	 */
	public static String formatNumber(double value, String type, int decimals) {
		return numberFormat("f".equals(type) ? decimals : 0).format(value);
	}

	/**
	 * A percentage value without the sign: up to one decimal, e.g. 66.67 gives "66.7".
	 */
	public static String formatPercent(double value) {
		return numberFormat(1).format(value);
	}

	/**
	 * A quantity in packages and units with convfact units per package: 25 with convfact 12 gives
	 * "2/1". A convfact of 1 or less shows the plain number.
	 */
	public static String formatQuantity(long quantity, int convfact) {
		if (convfact <= 1) {
			return String.valueOf(quantity);
		}
		// Integer division gives the packages and the remainder the loose units: 25 / 12 = 2 and
		// 25 % 12 = 1.
		return (quantity / convfact) + "/" + (quantity % convfact);
	}

	/**
	 * Reads a typed quantity in units: "2/1" with convfact 12 gives 25, "7" gives 7. Empty text
	 * gives 0.
	 */
	public static int parseQuantity(String text, int convfact) {
		if (StringUtils.isNullOrEmpty(text)) {
			return 0;
		}
		text = text.trim();
		int slash = text.indexOf('/');
		if (slash < 0) {
			// Text without a slash is plain units. Non-numeric text throws NumberFormatException
			// from Integer.parseInt.
			return Integer.parseInt(text);
		}
		String packages = text.substring(0, slash).trim();
		String units = text.substring(slash + 1).trim();
		int result = 0;
		// Either side of the slash may be empty: "2/" gives 2 * convfact and "/5" gives 5.
		if (packages.length() > 0) {
			result += Integer.parseInt(packages) * convfact;
		}
		if (units.length() > 0) {
			result += Integer.parseInt(units);
		}
		return result;
	}

	/**
	 * True for a whole or decimal number without sign or separators, e.g. "12" or "12.5".
	 */
	public static boolean isValidNumber(String text) {
		// The whole text must match, so "12.", ".5", "-3" and "1,000" are all rejected.
		return text != null && text.matches("\\d+(\\.\\d+)?");
	}

	/**
	 * Amount of a line as shown in the list: quantity times unit price, formatted.
	 */
	public static String calculate(long quantity, double unitPrice) {
		// The long quantity is widened to double before multiplying, and "f" keeps up to two
		// decimals: 3 at 1250.5 gives "3,751.5".
		return formatNumber(quantity * unitPrice, "f");
	}

	/**
	 * Amount of an order line: quantity times unit price less its discount, which is the discount
	 * amount when one is given, else the discount percent of the gross amount.
	 */
	public static double computeAmount(double quantity, double unitPrice, double discountPercent,
			double discountAmount) {
		double gross = quantity * unitPrice;
		// A positive discount amount takes precedence and the percent is then ignored. 10 at 5000
		// with 2000 off gives 48000; with no amount and 10 percent it gives 45000.
		if (discountAmount > 0) {
			return gross - discountAmount;
		}
		return gross - gross * discountPercent / 100;
	}

	/**
	 * Progress in whole percent, value * 100 / total, rounded with the given BigDecimal rounding
	 * mode (3 = ROUND_FLOOR). A total of 0 or less gives 0.
	 */
	public static int calcPercent(int roundingMode, double value, double total) {
		if (total <= 0) {
			return 0;
		}
		// Example: 2 of 3 is 66.67 before rounding; ROUND_FLOOR (3) gives 66 and ROUND_HALF_UP (4)
		// gives 67. setScale(0, mode) keeps no decimals.
		return new BigDecimal(value * 100 / total).setScale(0, roundingMode).intValue();
	}

	public static long clamp(long value, long min, long max) {
		// Expects min <= max; values below min give min and values above max give max.
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Length of a field holding a number of the given digits with its thousand separators, e.g. 12
	 * digits need 15 characters.
	 */
	public static int getMaxLength(int digits) {
		// One separator for each full group of three after the first digit: 4 digits need 5
		// characters ("1,000") and 3 digits need 3.
		return digits + (digits - 1) / 3;
	}

	/**
	 * Tag of an input field: its value type (QUANTITY, PRICE, MONEY, PERCENT) and the name shown for
	 * it, as "type;name".
	 */
	public static String buildTag(String type, String name) {
		return type + ";" + name;
	}

	// ---------------------------------------------------------------- views

	/**
	 * Makes the keyboard's search / done / enter key of a search box send ACTION_SEARCH (133) to the
	 * listener, the same event as its search button.
	 */
	public static void setSearchActionListener(final EditText input, final ItemClickListener listener) {
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter counts only on ACTION_DOWN, so one key press sends one search, not two.
				// Returning true consumes the key.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					listener.onItemClick(ACTION_SEARCH, input, null);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Shows the scroll-to-top button only when the list is scrolled past its first row; a click on
	 * it goes back to the top.
	 */
	public static void setupScrollTop(final ListView listView, final View scrollTopButton) {
		scrollTopButton.setVisibility(View.GONE);
		scrollTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});
		// A ListView holds one scroll listener, so this replaces any listener set earlier.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// firstVisibleItem stays 0 while any part of the first row shows, so the button
				// appears only once that row has scrolled fully out.
				scrollTopButton.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Hint of an input: the label, followed by the expected form in brackets when one is given,
	 * e.g. "Input number (package/unit)".
	 */
	public static void setInputHint(EditText input, CharSequence label, String format) {
		if (StringUtils.isNullOrEmpty(format)) {
			input.setHint(label);
		} else {
			input.setHint(label + " (" + format + ")");
		}
	}

	/**
	 * A dialog width in dp as pixels on this screen (horizontal density). MATCH_PARENT,
	 * WRAP_CONTENT and other negative sizes are returned unchanged.
	 */
	public static int scaleWidth(Activity activity, int widthDp) {
		if (widthDp < 0) {
			return widthDp;
		}
		// Physical xdpi over the 160-dpi baseline, rounded by adding 0.5 before truncation: 300 dp
		// at 240 xdpi gives 450 px.
		return (int) (widthDp * getDisplayMetrics(activity).xdpi / DisplayMetrics.DENSITY_DEFAULT + 0.5f);
	}

	/**
	 * A dialog height in dp as pixels on this screen (vertical density). Negative sizes are
	 * returned unchanged.
	 */
	public static int scaleHeight(Activity activity, int heightDp) {
		if (heightDp < 0) {
			return heightDp;
		}
		return (int) (heightDp * getDisplayMetrics(activity).ydpi / DisplayMetrics.DENSITY_DEFAULT + 0.5f);
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	// ---------------------------------------------------------------- checks

	public static boolean isFileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * True for the success result code (200) of a server reply.
	 */
	public static boolean isSuccess(int code) {
		return code == 200;
	}

	/**
	 * A customer code: 1 to 50 letters, digits, '_' or '-', without spaces.
	 */
	public static boolean isValidCustomerCode(String code) {
		// The pattern must match the whole code, so an empty or 51-character code fails.
		return code != null && code.matches("[A-Za-z0-9_\\-]{1,50}");
	}

	/**
	 * A customer name: not blank, at most 250 characters, without the characters that break the
	 * statements and files (' " < > \ ; ).
	 */
	public static boolean isValidCustomerName(String name) {
		// A blank name fails first, so the length and character checks only see real text. The
		// pattern rejects a name holding any one of the listed characters.
		return !StringUtils.isBlank(name) && name.length() <= DisplayConstants.MAX_LENGTH_250
				&& !name.matches(".*['\"<>\\\\;].*");
	}

	// ---------------------------------------------------------------- language and config

	/**
	 * The language the user chose, kept under GlobalInfo.KEY_LANGUAGE; null when none was chosen.
	 */
	public static Language getCurrentLanguage() {
		Object language = AppUtils.loadObject(GlobalInfo.getInstance().getAppContext(), GlobalInfo.KEY_LANGUAGE);
		// Both absent data and data of another type give null.
		if (language instanceof Language) {
			return (Language) language;
		}
		return null;
	}

	/**
	 * Applies the app's language (GlobalInfo.getLanguageCode()) to an activity's resources; call it
	 * before the activity inflates its views.
	 */
	public static void applyLocale(Activity activity) {
		Locale locale = new Locale(GlobalInfo.getInstance().getLanguageCode());
		// The configuration is copied before its locale is set, so the activity's current
		// configuration object is not edited in place.
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.locale = locale;
		// Updating the base context's resources affects strings and layouts loaded afterwards, not
		// views already inflated.
		activity.getBaseContext().getResources().updateConfiguration(config,
				activity.getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * The device configuration the app's layout switches are read from (see AppConfig.applyConfig).
	 */
	public static Configuration readConfig(Context context) {
		return context.getResources().getConfiguration();
	}
}
