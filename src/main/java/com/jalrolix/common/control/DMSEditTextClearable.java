/*
 * Every constructor runs init, which loads the clear icon and attaches a text watcher, so the
 * icon's visibility is recomputed on each edit. updateClearIcon puts the icon in the end slot of
 * the compound drawables. isOnClearIcon recognises a touch on that icon by its position, and
 * onTouchEvent uses it to empty the field on release. Subclasses reuse both helpers for their own
 * touch handling.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.jalrolix.dms.lite.R;

/**
 * Text field (with suggestions) that shows a clear button at its end while it holds text.
 */
public class DMSEditTextClearable extends AutoCompleteTextView {
	private Drawable clearIcon;
	private boolean clearButtonEnabled = true;

	public DMSEditTextClearable(Context context) {
		super(context);
		init();
	}

	public DMSEditTextClearable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DMSEditTextClearable(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		clearIcon = getResources().getDrawable(R.drawable.ic_clear_text);
		// setCompoundDrawables draws with the drawable's own bounds, so without these the icon
		// would have zero size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This runs on every change, including the setText from clearContent, so clearing
				// the field also hides the icon.
				updateClearIcon();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Sets the initial state for text that was set during super construction, such as text
		// from layout XML.
		updateClearIcon();
	}

	/** Shows or hides the clear button. */
	public void setClearButtonEnabled(boolean enabled) {
		clearButtonEnabled = enabled;
		// Refreshes at once, otherwise the change would only show after the next edit.
		updateClearIcon();
	}

	public void clearContent() {
		setText("");
	}

	protected void updateClearIcon() {
		Drawable[] drawables = getCompoundDrawables();
		// The icon is shown only while all three conditions hold. A disabled or empty field gets
		// an empty end slot.
		boolean show = clearButtonEnabled && isEnabled() && getText().length() > 0;
		// Keeps whatever start, top and bottom drawables the field already has; only index 2 (the
		// end slot) is replaced.
		setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
	}

	/** True when the touch falls on the clear button. */
	protected boolean isOnClearIcon(MotionEvent event) {
		// The identity check means a hidden icon never counts as hit. Example: width 300, right
		// padding 10 and an icon 24 px wide give a hit for any x above 266.
		return getCompoundDrawables()[2] == clearIcon
				&& event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth();
	}

	/**
	 * True when the field took the touch itself: on its clear button, or as a field one types in.
	 * A field with its clear button off shows a choice made in a picker, and leaves its touches to
	 * the screen's touch listener, which opens the picker.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event of a touch on the icon is consumed so the gesture stays here, but only the
		// release clears the text.
		if (isOnClearIcon(event)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				clearContent();
			}
			return true;
		}
		// super is evaluated first and always, so focus and cursor handling still happen even when
		// false is returned.
		return super.onTouchEvent(event) && clearButtonEnabled;
	}
}
