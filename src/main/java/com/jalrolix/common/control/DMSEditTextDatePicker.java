/*
 * The inherited init runs first, and then this class's own init turns typing off. Touches are
 * rerouted, so the text changes only through the picker callback, setDateText, the clear icon, or
 * the clear listener handed to the picker listener.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Date field: it is not typed into; a touch asks its listener to open the date picker, which
 * writes the chosen date (dd/MM/yyyy) back with setDateText. The clear button empties it.
 */
public class DMSEditTextDatePicker extends DMSEditTextClearable {

	/**
	 * Told when the field is touched to pick a date; setClickListener gets the listener that
	 * clears the date.
	 */
	public interface DatePickerListener {
		void onDatePickerClick(View v);

		void setClickListener(View.OnClickListener l);
	}

	private DatePickerListener listener;
	private final View.OnClickListener clearListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clearContent();
		}
	};

	public DMSEditTextDatePicker(Context context) {
		super(context);
		init();
	}

	public DMSEditTextDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DMSEditTextDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// TYPE_NULL together with no focus keeps the soft keyboard from opening and the cursor
		// from showing.
		setInputType(InputType.TYPE_NULL);
		setFocusable(false);
		setCursorVisible(false);
	}

	public void setDatePickerListener(DatePickerListener listener) {
		this.listener = listener;
		// The listener receives clearListener so it can empty this field itself. Passing null only
		// stops picker requests.
		if (listener != null) {
			listener.setClickListener(clearListener);
		}
	}

	public String getDateText() {
		return getText().toString();
	}

	public void setDateText(String date) {
		setText(date);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isOnClearIcon(event)) {
			// The parent consumes this touch and clears the text on release.
			return super.onTouchEvent(event);
		}
		// Reacts only on release, and does nothing while the field is disabled or has no listener.
		if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && listener != null) {
			listener.onDatePickerClick(this);
		}
		// Every touch is consumed, including ACTION_DOWN, which must be taken for the release to
		// arrive here.
		return true;
	}
}
