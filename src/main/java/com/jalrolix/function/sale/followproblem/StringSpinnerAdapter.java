/*
 * Adapter for string spinners that can show a hint in the closed spinner instead of an item.
 * Callers select position getCount(), one past the last string, and getView renders the hint for
 * any position at or beyond the count. Drop-down rows index the items array directly and show each
 * string in black on white.
 */
package com.jalrolix.function.sale.followproblem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;

/**
 * Spinner adapter that shows a hint text when the selected position is past the last item.
 */
public class StringSpinnerAdapter extends ArrayAdapter<String> {

	String hint;

	Context context;

	String[] items = new String[] {};

	public StringSpinnerAdapter(Context context, int textViewResourceId, String[] objects,
			String hint) {
		super(context, textViewResourceId, objects);
		// The array is kept so that getView and getDropDownView can index strings by position.
		this.items = objects;
		this.context = context;
		this.hint = hint;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With 3 items, position 3 shows the hint. This branch always inflates a new view rather
		// than reusing convertView, and sets no text color, so the layout's own color applies.
		if (position >= getCount()) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_spinner, parent,
					false);
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(hint);

			if (!AppConfig.isMockEnabled()) {
				tv.setTextSize(14.0f);
			} else {
				tv.setTextSize(14.0f);
			}

		} else {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_spinner,
						parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			// Real items are drawn in black, which sets them apart from the hint.
			tv.setText(items[position]);
			tv.setTextColor(Color.BLACK);
			if (!AppConfig.isMockEnabled()) {
				tv.setTextSize(14.0f);
			} else {
				tv.setTextSize(14.0f);
			}
		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.layout_item_spinner_drop_down,
					parent,
					false);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		// The white background is set on every call, recycled rows included.
		convertView.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
		tv.setText(items[position]);
		tv.setTextColor(Color.BLACK);
		if (!AppConfig.isMockEnabled()) {
			tv.setTextSize(14.0f);
		} else {
			tv.setTextSize(14.0f);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// The hint position equals this count, so it is never an index into the items array.
		return super.getCount();
	}
}
