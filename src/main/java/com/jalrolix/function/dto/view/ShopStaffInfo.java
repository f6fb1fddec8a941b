/*
 * Wraps a list of SelectItem entries, created empty so callers can add to it without a null check.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A supervisor's staff members (id, code, name) as selectable items.
 */
public class ShopStaffInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<SelectItem> staffs = new ArrayList<SelectItem>();
}
