/*
 * Holds one row of a customer's sales and stock history: either a product row read from a cursor,
 * or a header row built from a date alone.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import java.io.Serializable;

/**
 * One line of a customer's sales and stock history: per day and product the quantity sold and the
 * quantity found at the last stock check (units). A header row carries only the date.
 */
public class SalesHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	public String orderDate;
	public boolean header;
	public int rowNumber;
	public int productId;
	public String productCode;
	public String productName;
	public int convfact;
	/**
	 * Both quantities start as "0", so a header row or an unread row shows zero.
	 */
	public String salesQuantity = "0";
	public String stockQuantity = "0";

	public SalesHistory() {
	}

	/**
	 * Builds a header row; the product fields stay at their defaults.
	 */
	public SalesHistory(String orderDate, boolean header, int rowNumber) {
		this.orderDate = orderDate;
		this.header = header;
		this.rowNumber = rowNumber;
	}

	public void readFromCursor(Cursor c) {
		orderDate = c.getString(c.getColumnIndex("SALE_DATE"));
		productId = c.getInt(c.getColumnIndex("PRODUCT_ID"));
		productCode = c.getString(c.getColumnIndex("PRODUCT_CODE"));
		productName = c.getString(c.getColumnIndex("PRODUCT_NAME"));
		convfact = c.getInt(c.getColumnIndex("CONVFACT"));
		int i = c.getColumnIndex("SALES_QUANTITY");
		// A null quantity column becomes "0" instead of the text "null".
		salesQuantity = c.isNull(i) ? "0" : String.valueOf(c.getLong(i));
		i = c.getColumnIndex("REMAIN_QUANTITY");
		stockQuantity = c.isNull(i) ? "0" : String.valueOf(c.getLong(i));
	}
}
