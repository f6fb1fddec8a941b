/*
 * A TextView that removes itself from layout (GONE) whenever its text is empty, and becomes
 * visible again once non-empty text is set.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.utils.StringUtils;

public class DMSHideEmptyTextView extends TextView {


	public DMSHideEmptyTextView(Context context) {
		super(context);
	}

	public DMSHideEmptyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DMSHideEmptyTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);

		// Reads the text after super.setText has stored it and lets StringUtils.isNullOrEmpty on
		// its string form decide visibility.
		if (getText() != null && !StringUtils.isNullOrEmpty(getText().toString())) {
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.GONE);
		}

	}


}
