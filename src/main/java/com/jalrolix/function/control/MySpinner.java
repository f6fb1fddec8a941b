/*
 * Spinner that, besides the usual selection callbacks, sends every programmatic setSelection call
 * to a second listener kept in itemSelectedListener and set through setItemSelectedListener.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * class duoc dung tao spiner co su kien onItemSelected()
 *
 *
 */
public class MySpinner extends Spinner {

	AdapterView.OnItemSelectedListener itemSelectedListener;

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		// The listener gets null parent and view and id 0, so it can use only the position; it
		// fires on every call, even when the position is unchanged.
		if (itemSelectedListener != null)
			itemSelectedListener.onItemSelected(null, null, position, (long) 0);
	}

	public void setItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}

}
