/*
 * Inflates the staff-position header layout into this LinearLayout at construction, so the
 * layout's views become this view's children.
 */
package com.jalrolix.function.map2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalrolix.dms.lite.R;

public class StaffPositionHeaderView extends LinearLayout {
	private Context context;

	public StaffPositionHeaderView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater vi =(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(R.layout.layout_asm_staff_position_header_view, this);
	}
}
