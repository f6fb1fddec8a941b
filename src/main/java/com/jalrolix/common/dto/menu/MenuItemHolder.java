/*
 * Caches the icon and title views of a drawer menu row once, when the row is built, so bindItem
 * can refill a recycled row without searching the view tree again.
 */
package com.jalrolix.common.dto.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.common.menu.MenuItem2;
import com.jalrolix.dms.lite.R;

/**
 * Views of one drawer menu row (group or child), kept as the row's tag: the entry's icon and title,
 * and the row marked selected for the entry picked.
 */
public class MenuItemHolder {
	private final View rowView;
	private final ImageView iconView;
	private final TextView titleView;

	public MenuItemHolder(Context context, View rowView) {
		this.rowView = rowView;
		iconView = (ImageView) rowView.findViewById(R.id.ivMenuItemIcon);
		titleView = (TextView) rowView.findViewById(R.id.tvMenuItemTitle);
	}

	public void bindItem(MenuItem2 item) {
		titleView.setText(item.title);
		// An iconRes of 0 means no icon, and the icon view is removed from the layout rather than
		// leaving an empty gap.
		if (item.iconRes != 0) {
			iconView.setImageResource(item.iconRes);
			iconView.setVisibility(View.VISIBLE);
		} else {
			iconView.setVisibility(View.GONE);
		}
		// Selection is set on every bind because a recycled row keeps the state of the entry it
		// showed before.
		rowView.setSelected(item.isSelected());
	}
}
