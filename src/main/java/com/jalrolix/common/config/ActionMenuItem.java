/*
 * A plain data holder for one menu entry, filled in field by field.
 */
package com.jalrolix.common.config;

/**
 * One entry of a header action menu: the action it sends, its title and its icon / order value.
 */
public class ActionMenuItem {
	public int actionCode;
	public String label;
	public int order;
}
