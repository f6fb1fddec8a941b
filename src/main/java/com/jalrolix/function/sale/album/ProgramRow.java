/*
 * A table row that shows the code and name of one AlbumDetail. Clicking the row sends that item to
 * its PageSelectListener.
 */
package com.jalrolix.function.sale.album;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.common.control.FormRow;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.AlbumDetail;

public class ProgramRow extends FormRow implements View.OnClickListener {
	protected PageSelectListener listener;
	
	TextView codeView;
	TextView nameView;
	TextView extraView;
	AlbumDetail item;
	/**
	 * Nothing in this class changes this value, so the listener always receives -1.
	 */
	int position = -1;

	public ProgramRow(Context context) {
		super(context, R.layout.img_layout_popup_display_program_row);
	}

	public void setListener(PageSelectListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void bind(int position, Object item) {
		
	}

	@Override
	public Object clone() {
		// Delegates to copy, which returns null in this class.
		return copy();
	}

	@Override
	public FormRow copy() {
		return null;
	}

	@Override
	protected View[] createViews(Object... para) {
		// The whole row becomes its own click target, and onClick accepts only clicks where the
		// view is this row.
		setOnClickListener(this);
		
		codeView = (TextView) findContentView(R.id.tvCode);
		nameView = (TextView) findContentView(R.id.tvName);
		return null;
	}

	/**
	 * The item must not be null. Its code and name go into the text views that createViews looked
	 * up.
	 */
	public void setItem(AlbumDetail item) {
		this.item = item;
		codeView.setText(item.code);
		nameView.setText(item.name);
	}

	@Override
	public void onClick(View v) {
		if (v == this) {
			if (listener != null) {
				listener.onItemSelected2(position, v, item);
			}
		}
	}

}
