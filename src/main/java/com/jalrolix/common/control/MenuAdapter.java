/*
 * Shows a flat list of MenuItem2 entries, one row each. Each row view keeps a MenuItemHolder in
 * its tag, and the holder binds the item.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalrolix.common.menu.MenuItem2;
import com.jalrolix.common.dto.menu.MenuItemHolder;
import com.jalrolix.dms.lite.R;
import com.jalrolix.utils.DebugLog;

import java.util.List;

public class MenuAdapter extends ArrayAdapter {

	private final Context context;
	private final List<MenuItem2> items;

	/**
	 * Get ma item at 1 position
	 */
	public Object getItem(int i) {
		return getItemAt(i);
	}


	/**
	 * The same list is passed to the superclass and also kept here, so getItemAt reads exactly the
	 * entries the ArrayAdapter counts.
	 */
	public MenuAdapter(Context context, int resource, List<MenuItem2> objects, Boolean variableReplaced) {
		super(context, resource, objects);

		this.items = objects;
		this.context = context;
	}

	/**
	 * Get ma item at 1 position
	 * @param index
	 * @return
	 */
	public MenuItem2 getItemAt(int index) {

		return items.get(index);
	}


	/**
	 * Every call logs its position. The row is inflated and given a holder only when no view is
	 * recycled.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DebugLog.logInfo("GET VIEW", position + "");
		MenuItemHolder item;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.layout_fragment_menu_item, null);
			item = new MenuItemHolder(context, convertView);
			convertView.setTag(item);
		} else {
			item = (MenuItemHolder) convertView.getTag();
		}

		item.bindItem(getItemAt(position));
		return convertView;
	}
}
