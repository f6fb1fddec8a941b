/*
 * A platform Button with no added behaviour. Its three constructors forward unchanged, so it can
 * be created in code or inflated from layout XML.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's white button (dialog and form actions).
 */
public class DMSButtonWhite extends Button {

	public DMSButtonWhite(Context context) {
		super(context);
	}

	public DMSButtonWhite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DMSButtonWhite(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
