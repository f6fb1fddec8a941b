/*
 * Two lists of SelectItem, both created empty so a screen can fill or read them without a null
 * check.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The choices of the problem screens' filters: the staff that can be picked and the problem types.
 */
public class SupervisorData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<SelectItem> staffList = new ArrayList<SelectItem>();
	public ArrayList<SelectItem> problemTypes = new ArrayList<SelectItem>();
}
