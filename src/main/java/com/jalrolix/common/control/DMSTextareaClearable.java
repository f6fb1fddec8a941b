/*
 * An EditText with a clear button, inflated from a layout, where the button shows only while there
 * is text. The view watches its own text to toggle the button and clears the text on click. Text,
 * hint, colour, filters, input type and extra watchers are forwarded to the inner EditText.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalrolix.dms.lite.R;

public class DMSTextareaClearable extends LinearLayout implements TextWatcher,
		View.OnClickListener, View.OnTouchListener {
	private Context context;
	private EditText editText;
	private ImageButton clearButton;

	public DMSTextareaClearable(Context context, AttributeSet attrs) {
		// Delegates to the three-argument constructor, which inflates and wires the views; the
		// context is then stored again.
		this(context, attrs, 0);
		this.context = context;
	}

	public DMSTextareaClearable(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.textarea_layout, this,
				true);

		initViews();
	}

	public DMSTextareaClearable(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.textarea_layout, this,
				true);

		initViews();
	}

	/**
	 * Must run after inflation, since it looks up both children; the button starts hidden when the
	 * field starts empty.
	 */
	private void initViews() {
		editText = (EditText) findViewById(R.id.textErea);
		clearButton = (ImageButton) findViewById(R.id.imbClear);
		if ("".equals(editText.getText().toString())) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
		editText.addTextChangedListener(this);
		clearButton.setOnClickListener(this);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An empty field hides the button with INVISIBLE, which keeps its space, whereas initViews
		// and onClick use GONE.
		if (s.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		if (v == clearButton) {
			// Clearing the text first triggers onTextChanged, which makes the button INVISIBLE;
			// the next line then sets GONE so the button takes no space.
			editText.setText("");
			clearButton.setVisibility(View.GONE);
		}
	}

	public void setText(String s) {
		editText.setText(s);
	}

	public void setHintRes(int resId) {
		editText.setHint(resId);
	}

	public void setHint(String s) {
		editText.setHint(s);
	}

	public void setTextColorRes(int resId) {
		// The resource id is resolved to a colour value before it is applied.
		editText.setTextColor(context.getResources().getColor(resId));
	}

	public void setHint(CharSequence s) {
		editText.setHint(s);
	}

	public void setTextColor(int color) {
		editText.setTextColor(color);
	}

	public void setFilters(InputFilter[] inputFilters) {
		editText.setFilters(inputFilters);
	}

	public void setInputType(int inputType) {
		editText.setInputType(inputType);
	}

	public void removeTextWatcher(TextWatcher textWatcher) {
		editText.removeTextChangedListener(textWatcher);
	}

	/**
	 * Added watchers run alongside the internal one that toggles the clear button.
	 */
	public void addTextWatcher(TextWatcher textWatcher) {
		editText.addTextChangedListener(textWatcher);
	}

	public String getText() {
		return editText.getText().toString();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
