package com.jalrolix.common.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;

public class RightHeaderMenuBar extends LinearLayout {
	private int selectedIndex = -1;
	
	public LinearLayout container;
	public Context context;
	public ItemClickListener listener;

	/**
	 * Constructor
	 * @param mContext
	 */
	public RightHeaderMenuBar(Context mContext) {
		super(mContext);
		context = mContext;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		container = (LinearLayout) inflater.inflate(R.layout.layout_right_header_menu_bar, this);
	}

	/**
	 * Add MenuItemView
	 * @param iconResource
	 * @param position
	 * @param separatorVisibility
	 * @param customerDto
	 */
	public void addMenuItem(int iconResource, int position, int separatorVisibility, CustomerDto customerDto) {
		
		// The listener is copied at creation time, so setListener must be called before items are
		// added or they keep the old one.
		MenuItemView item = new MenuItemView(context, iconResource, position, customerDto);
		item.setListener(listener);
		item.setSeparatorVisibility(separatorVisibility);
		container.addView(item);
	}
	
	/**
	 * Add MenuItemView
	 * @param mTitle
	 * @param iconResource
	 * @param position
	 * @param separatorVisibility
	 * @param customerDto
	 */
	public void addTitledMenuItem(String mTitle, int iconResource, int position, int separatorVisibility, CustomerDto customerDto) {
		
		String title = "";
		
		// Titles are shown only when mock mode is on; otherwise the item shows its icon alone.
		if(AppConfig.isMockEnabled()) {
			title = mTitle;
		}
		
		MenuItemView item = new MenuItemView(context, title, iconResource, position, customerDto);
		item.setListener(listener);
		item.setSeparatorVisibility(separatorVisibility);
		container.addView(item);
	}

	/**
	 * Set onItemClick listener
	 * @param listener
	 */
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Set the selected menu item
	 * @param index
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		LinearLayout item = (LinearLayout)container.getChildAt(index);
		item.setBackgroundResource(R.drawable.bg_vnm_header);
	}
	
	/**
	 * Get the selected menu item
	 * @return
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}



}
