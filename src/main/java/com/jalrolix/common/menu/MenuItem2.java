package com.jalrolix.common.menu;

import java.io.Serializable;

/**
 * One menu, tab or fragment entry; a missing show or focus attribute parses as false.
 */
public class MenuItem2 implements Serializable{

	public String name;
	public boolean show;
	public String icon;
	public boolean focus;
	public String title;
}
