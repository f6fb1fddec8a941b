/*
 * Page of bill rows. items is created empty and returned live, so rows are added through
 * getItems(). total is set on its own and is not derived from items.
 */
package com.jalrolix.function.dto.view;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the day's total bill per product.
 */
public class AccumulatedBillData implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<BillProductItem> items = new ArrayList<BillProductItem>();
	private int total;
	public boolean hidePrice;

	public ArrayList<BillProductItem> getItems() {
		return items;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
