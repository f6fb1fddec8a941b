/*
 * Supplies spinner views over a Vector of SpinnerItem. The collapsed spinner always shows one
 * caption string, set through setText, whatever item is chosen. Each drop-down row shows the
 * item's name and, when present, its content. The public textVisible and highlightContent flags
 * are read each time a view is built, so changing them affects only views built afterwards.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.supervisor.route.CustomerLocationHeader;
import com.jalrolix.utils.StringUtils;

import java.util.Vector;

/**
 * 
 * Represent adapter for spinner
 *
 */
public class ItemSpinnerAdapter extends ArrayAdapter<SpinnerItem> {
	CustomerLocationHeader header;
	/**
	 * The constructor replaces this empty Vector with the caller's Vector, which is also handed to
	 * the superclass.
	 */
	Vector<SpinnerItem> items = new Vector<SpinnerItem>();
	public boolean textVisible = true;
	private String text = "";
	TextView textView = null;
	public boolean highlightContent = false;
	Context context;

	public ItemSpinnerAdapter(Context context, int textViewResourceId, Vector<SpinnerItem> items) {
		super(context, textViewResourceId, android.R.id.text1, items);
		this.items = items;
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call and convertView is ignored. position is never
		// read, so every selection shows the same caption.
		textView = new TextView(parent.getContext());
		// The caption is hidden when textVisible is false or text is null. An empty string still
		// gives a visible but blank view.
		if (this.textVisible && this.text != null) {
			SpannableBuilder builder = new SpannableBuilder();
			builder.append(this.text, BitmapUtil.getColor2(R.color.BLACK), 0);
			textView.setText(builder.build());
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
		return textView;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused. Otherwise the row is inflated against parent without being
		// attached, so its layout params come from parent.
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			convertView = vi.inflate(R.layout.layout_spinner_text_row, parent, false);
		}
		
		// When position is past the end of items, the view is returned without setting any text.
		if (position < items.size()) {
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			if (tvName != null) tvName.setText(items.get(position).name);
			
			TextView tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			// Rows with null or empty content hide tvContent, so only the name line takes space.
			if (tvContent != null && !StringUtils.isNullOrEmpty(items.get(position).content)) {
				tvContent.setText(items.get(position).content);
				tvContent.setVisibility(View.VISIBLE);
				if (this.highlightContent) tvContent.setTextColor(BitmapUtil.getColor2(R.color.BLUE));
			} else {
				if (tvContent != null) tvContent.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Sets the text shown in the collapsed spinner view
	 * @param text
	 */
	public void setText(String text) {
		// Only stores the caption. The collapsed view shows it the next time getView runs.
		this.text = text;
	}	
}
