/*
 * Supplies an expandable list with FAQ entries: each top-level FaqItem is a group row, and the
 * items returned by its getChildren() are that group's child rows. Group rows use the parent
 * layout with a number, a content text and an expand arrow, while child rows use the item layout
 * and fill only the content text. Both row kinds are bound through bindGroupItem. getGroupView
 * first copies the list's expansion state into the FaqItem, and bindGroupItem then reads that flag
 * to choose the arrow.
 */
package com.jalrolix.common.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.dto.db.FaqItem;
import com.jalrolix.dms.lite.R;

import java.util.ArrayList;

/**
 * Rows are inflated with a null parent, so any layout_* attributes on the root of each row layout
 * are not applied.
 */
@SuppressLint("InflateParams")
public class FaqExpandableAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Class giai quyet viec hold view
	 */
	public static class FaqViewHolder {
		/**
		 * A group row fills every field, but a child row fills only contentView, so the other
		 * fields stay null in a child holder.
		 */
		LinearLayout rowLayout;
		ImageView iconView, expandIcon;
		TextView numberView;
		TextView contentView;
	}

	private Context context;
	/**
	 * The list is kept by reference, so it is the same list the caller built.
	 */
	private ArrayList<FaqItem> items;
	
	/**
	 * Contructor
	 */
	public FaqExpandableAdapter(Context ctx, ArrayList<FaqItem> list){
		this.context = ctx;
		items = list;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}
	
	/**
	 * A group whose children list is null yields null here, and an out-of-range childPosition
	 * throws from ArrayList.get.
	 */
	public FaqItem getChildItem(int groupPosition, int childPosition) {
		ArrayList<FaqItem> chList = items.get(groupPosition).getChildren();
		if (chList == null) {
			return null;
		}

		return chList.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * A recycled convertView already carries its holder in its tag, so the layout is inflated and
	 * searched only once per view.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		FaqViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_faq_item, null);

			holder = new FaqViewHolder();
			// init view
			holder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
			
			convertView.setTag(holder);
		} else {
			holder = (FaqViewHolder) convertView.getTag();
		}

		//bind item
		bindGroupItem(groupPosition, holder, getChildItem(groupPosition, childPosition));
		//return
		return convertView;
	}

	/**
	 * A null children list counts as zero children, so that group shows nothing when it is
	 * expanded.
	 */
	public int getChildrenCount(int groupPosition) {
		ArrayList<FaqItem> chList = items.get(groupPosition).getChildren();

		if (items.get(groupPosition).getChildren() == null) {
			return 0;
		}

		return chList.size();
	}

	public FaqItem getGroupItem(int groupPosition) {
		return items.get(groupPosition);
	}

	public int getGroupCount() {
		return items.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The expansion flag is written into the item before binding because bindGroupItem reads
	 * isExpanded() to pick the up or down arrow.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		FaqViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_faq_parent_item, null);

			holder = new FaqViewHolder();
			// init view
			holder.rowLayout 	= (LinearLayout) convertView.findViewById(R.id.llRow);
			holder.iconView 	= (ImageView) convertView.findViewById(R.id.ivImage);
			holder.numberView 	= (TextView) convertView.findViewById(R.id.tvSTT);
			holder.contentView 	= (TextView) convertView.findViewById(R.id.tvContent);
			holder.expandIcon 	= (ImageView) convertView.findViewById(R.id.ivExpand);

			convertView.setTag(holder);
		} else {
			holder = (FaqViewHolder) convertView.getTag();
		}
		
		//bind item
		getGroupItem(groupPosition).setExpanded(isExpanded);
		bindGroupItem(groupPosition, holder, getGroupItem(groupPosition));
		//return 
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * The row number is the position plus one, so position 0 shows "1.". A selected top-level item
	 * gets the up arrow when expanded or the down arrow otherwise, and its row is marked selected.
	 * An unselected top-level item has its expanded flag cleared and always shows the down arrow.
	 * A null item leaves the views as they were.
	 */
	public void bindGroupItem(int groupPosition, FaqViewHolder holder, FaqItem groupItem) {
		if(groupItem != null) {			
			// content
			holder.contentView.setText(groupItem.getContent());
			
			// Only items that are not children get a number.
			if(!groupItem.isChild()) // can top level
				holder.numberView.setText(String.valueOf(groupPosition + 1) + ".");
			
			if (groupItem.isSelected()){			
				// can top level
				// STT
				if(!groupItem.isChild()) {
					holder.numberView.setText(String.valueOf(groupPosition + 1) + ".");
					
					// Expanded state follows the list's own expansion state, set before binding,
					// so redrawing the same row keeps the arrow direction.
					
					if (groupItem.isExpanded()) {
						holder.expandIcon.setImageResource(R.drawable.ic_up_blue_top);
					} else {
						holder.expandIcon.setImageResource(R.drawable.ic_down_blue_bottom);
					}
					
					holder.rowLayout.setSelected(true);
				}
			} else {
				// can top level
				// STT
				if(!groupItem.isChild()) {
					holder.numberView.setText(String.valueOf(groupPosition + 1) + ".");			
					groupItem.setExpanded(false);
					holder.expandIcon.setImageResource(R.drawable.ic_down_blue_bottom);
				}
			}
			
		}
	}
	
	
}
