/*
 * Builds collapsed and drop-down spinner views for a String array. Both view methods reuse
 * convertView when one is given and write values[position] into the android.R.id.text1 view in
 * black at size 14. The drop-down view also paints its row white. Each inflated layout must
 * contain a text1 view, or findViewById returns null and setText throws.
 */
package com.jalrolix.function.control;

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
 * 
	  * StringSpinnerAdapter.java
	  * purpose: represent for string spinner adapter
	  *
 */
public class StringSpinnerAdapter extends ArrayAdapter<String> {
	/**
	 * The constructor replaces this empty array with the caller's array, which is also passed to
	 * the superclass. The array is not copied, so later writes to it show up in views built
	 * afterwards.
	 */
	String[] values = new String[0];
	Context context;

	public StringSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
		this.values = objects;
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When there is no view to reuse, the layout is inflated against parent without being
		// attached.
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			convertView = vi.inflate(R.layout.layout_item_spinner, parent, false);
		}

		TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
		// A position at or past values.length throws ArrayIndexOutOfBoundsException.
		textView.setText(values[position]);
		textView.setTextColor(Color.BLACK);
		if (!AppConfig.isMockEnabled()) {
			// setTextSize with a single float sets the size in scaled pixels.
			textView.setTextSize(14f);
		} else {
			textView.setTextSize(14f);
		}
		return convertView;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			convertView = vi.inflate(R.layout.layout_item_spinner_drop_down, parent, false);
		}

		TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
		// The white background is reapplied on each call, so recycled rows do not keep an older
		// color.
		convertView.setBackgroundColor(BitmapUtil.getColor2(R.color.WHITE));
		textView.setText(values[position]);
		textView.setTextColor(Color.BLACK);
		if (!AppConfig.isMockEnabled()) {
			textView.setTextSize(14f);
		} else {
			textView.setTextSize(14f);
		}
		return convertView;
	}
	
	
}
