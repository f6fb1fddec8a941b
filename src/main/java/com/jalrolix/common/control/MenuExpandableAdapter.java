/*
 * Shows MenuItem2 entries as an expandable menu. Top-level items are groups, and each item's
 * getChildren() list gives the rows under it. Group and child rows use different layouts but share
 * MenuItemHolder, which is cached in each view's tag and binds the item. Ids are plain positions.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.jalrolix.common.menu.MenuItem2;
import com.jalrolix.common.dto.menu.MenuItemHolder;
import com.jalrolix.dms.lite.R;

import java.util.ArrayList;

public class MenuExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	 private ArrayList<MenuItem2> items;

	 public MenuExpandableAdapter(Context ctx, ArrayList<MenuItem2> list){
	     context = ctx;
	     items = list;
	 }

	 public Object getChild(int groupPosition, int childPosition) {
	     return getChildItem(groupPosition, childPosition);
	 }

	 public Object getGroup(int groupPosition) {
	     return getGroupItem(groupPosition);
	 }

	 /**
	  * When a group has no children list this returns null instead of throwing.
	  */
	 public MenuItem2 getChildItem(int groupPosition, int childPosition) {
		 ArrayList<MenuItem2> chList = items.get(groupPosition).getChildren();
		 if(chList == null)
			 return null;
	     return chList.get(childPosition);
	 }

	 public long getChildId(int groupPosition, int childPosition) {
	     return childPosition;
	 }

	 /**
	  * Child rows use the plain menu item layout. A recycled view reuses the holder stored in its
	  * tag.
	  */
	 public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	     MenuItemHolder item;
	     if (convertView == null) {
	         LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	         convertView = inflater.inflate(R.layout.layout_fragment_menu_item, null);
	         item = new MenuItemHolder(context, convertView);
	         convertView.setTag(item);
	     } else {
	         item = (MenuItemHolder) convertView.getTag();
	     }
	     item.bindItem(getChildItem(groupPosition, childPosition));
	     return convertView;
	 }

	 /**
	  * A null children list is reported as zero children, so that group expands to nothing.
	  */
	 public int getChildrenCount(int groupPosition) {
		 ArrayList<MenuItem2> chList = items.get(groupPosition).getChildren();
		 
		 if(items.get(groupPosition).getChildren() == null)
			 return 0;
		 
		 return chList.size();
	 }

	 public MenuItem2 getGroupItem(int groupPosition) {
	     return items.get(groupPosition);
	 }

	 public int getGroupCount() {
	     return items.size();
	 }

	 /**
	  * A group's id is simply its position in the list.
	  */
	 public long getGroupId(int groupPosition) {
	     return groupPosition;
	 }

	 /**
	  * Group rows use the parent-item layout, which differs from the layout getChildView uses.
	  */
	 public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	     MenuItemHolder item;
	     if (convertView == null) {
	         LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	         convertView = inflater.inflate(R.layout.layout_fragment_menu_parent_item, null);
	         item = new MenuItemHolder(context, convertView);
	         convertView.setTag(item);
	     } else {
	         item = (MenuItemHolder) convertView.getTag();
	     }
	     item.bindItem(getGroupItem(groupPosition));
	     return convertView;
	 }

	 public boolean hasStableIds() {
	     return true;
	 }

	 public boolean isChildSelectable(int groupPosition, int childPosition) {
	     return true;
	 }
}
