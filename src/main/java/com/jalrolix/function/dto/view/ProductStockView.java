/*
 * Builds three parallel lists from cursor rows to feed a product search box.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The products a search box can offer: codes, names and the plain-text names used to match.
 */
public class ProductStockView implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<String> productCodes = new ArrayList<String>();
	public List<String> productNames = new ArrayList<String>();
	public List<String> productSearchKeys = new ArrayList<String>();

	/**
	 * Adds the current row (PRODUCT_CODE, PRODUCT_NAME, PRODUCT_NAME_TEXT).
	 */
	public void readFromCursor(Cursor c) {
		// One value is added to each list per row, so index i refers to the same product in all
		// three lists.
		productCodes.add(c.getString(c.getColumnIndex("PRODUCT_CODE")));
		productNames.add(c.getString(c.getColumnIndex("PRODUCT_NAME")));
		productSearchKeys.add(c.getString(c.getColumnIndex("PRODUCT_NAME_TEXT")));
	}
}
