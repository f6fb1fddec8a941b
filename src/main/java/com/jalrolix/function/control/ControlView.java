/*
 * Adds nothing to LinearLayout but its two constructors: one for building in code, one for
 * inflating from a layout with attributes.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Spare input row of a form: a place for a label and an input that a screen fills in.
 */
public class ControlView extends LinearLayout {

	public ControlView(Context context) {
		super(context);
	}

	public ControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
