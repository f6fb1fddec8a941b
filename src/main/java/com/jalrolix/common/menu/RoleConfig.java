package com.jalrolix.common.menu;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Parsed menu configuration for one role; every list starts empty, so a role with no entries still
 * returns usable lists.
 */
public class RoleConfig implements Serializable{
	
	/** Default Serial version UID. */
	private static final long serialVersionUID = 1L;
	
	private ArrayList<ListSection> fragments = new ArrayList<ListSection>();
	private ArrayList<MenuItem2> menus = new ArrayList<MenuItem2>();
	private ArrayList<ListSection> tabs = new ArrayList<ListSection>();
	
	/**
	 * @return the menus
	 */
	public ArrayList<MenuItem2> getMenus() {
		// The live list is returned, so callers that change it change this config.
		return menus;
	}
	
	/**
	 * @param menus the menus to set
	 */
	public void setMenus(ArrayList<MenuItem2> menus) {
		this.menus = menus;
	}
	/**
	 * @return the fragments
	 */
	public ArrayList<ListSection> getFragments() {
		return fragments;
	}
	
	/**
	 * @param fragments the fragments to set
	 */
	public void setFragments(ArrayList<ListSection> fragments) {
		this.fragments = fragments;
	}
	
	/**
	 * @return the tabs
	 */
	public ArrayList<ListSection> getTabs() {
		return tabs;
	}
	
	/**
	 * @param tabs the tabs to set
	 */
	public void setTabs(ArrayList<ListSection> tabs) {
		this.tabs = tabs;
	}

	
}
