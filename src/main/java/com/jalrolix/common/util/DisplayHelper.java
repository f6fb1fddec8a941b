/*
 * Lazily created singleton that turns popup text into display text. An empty or null value, or a
 * placeholder, becomes the localised N/A string; anything else is returned as its string form.
 */
package com.jalrolix.common.util;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.constants.DisplayConstants;
import com.jalrolix.function.util.DateUtils;

/**
 * Text of the map popups: tells the placeholders (N/A, xxx, "null") from real values and writes
 * an empty value as N/A.
 */
public class DisplayHelper {
	private static DisplayHelper instance;

	public static DisplayHelper getInstance() {
		if (instance == null) {
			instance = new DisplayHelper();
		}
		return instance;
	}

	/**
	 * True for a placeholder instead of a value: N/A, "xxx" or "null".
	 */
	public boolean isPlaceholder(String text) {
		// N/A and "null" are matched case-sensitively and the xxx constant in any case; a null
		// text matches none of them and gives false.
		return DateUtils.getString(R.string.TEXT_BLANK_N_A).equals(text)
				|| DisplayConstants.PLACEHOLDER_XXX.equalsIgnoreCase(text) || "null".equals(text);
	}

	/**
	 * The value as shown: N/A when it is empty or a placeholder.
	 */
	public String format(CharSequence text) {
		if (text == null || text.length() == 0 || isPlaceholder(text.toString())) {
			return DateUtils.getString(R.string.TEXT_BLANK_N_A);
		}
		return text.toString();
	}
}
