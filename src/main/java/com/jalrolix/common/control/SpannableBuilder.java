package com.jalrolix.common.control;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Builds a text from parts, each with its own colour and typeface style.
 */
public class SpannableBuilder {
	private final SpannableStringBuilder text = new SpannableStringBuilder();

	/**
	 * Adds plain text; a null part (a value never filled in) adds nothing.
	 */
	public SpannableBuilder append(String part) {
		if (part == null) return this;
		text.append(part);
		return this;
	}

	/**
	 * Adds text in a colour (a colour value, not a resource id) and a Typeface style (NORMAL, BOLD,
	 * ITALIC, BOLD_ITALIC); a null part adds nothing.
	 */
	public SpannableBuilder append(String part, int color, int style) {
		if (part == null) return this;
		int start = text.length();
		text.append(part);
		int end = text.length();
		text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (style != Typeface.NORMAL) {
			text.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this;
	}

	public SpannableString build() {
		return new SpannableString(text);
	}
}
