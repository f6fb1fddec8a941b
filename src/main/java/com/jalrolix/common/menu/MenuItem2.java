package com.jalrolix.common.menu;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One menu, tab or fragment entry; a missing show or focus attribute parses as false.
 */
public class MenuItem2 implements Serializable{

	public String name;
	public boolean show;
	public String icon;
	public boolean focus;
	public String title;

	/** Id of the drawer entry (group or child) the role activities switch on. */
	public int type;
	public int iconRes;
	private ArrayList<MenuItem2> children;
	private boolean expandable;
	private boolean expanded;
	private boolean selected;
	private boolean active;

	public MenuItem2() {
	}

	/**
	 * A drawer entry with its title and icon.
	 */
	public MenuItem2(String title, int iconRes) {
		this.title = title;
		this.iconRes = iconRes;
	}

	/** The entries under a group; null for an entry that opens a screen itself. */
	public ArrayList<MenuItem2> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<MenuItem2> children) {
		this.children = children;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
