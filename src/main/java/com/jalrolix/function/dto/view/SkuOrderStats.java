/*
 * Holds per-month order statistics for SKUs, plus forecast, target and balance figures.
 * loadFromCursor fills only the average, the order count and the SKU count, and each of its three
 * columns must be present. The other fields come from setters or direct field access.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import java.io.Serializable;

public class SkuOrderStats implements Serializable {
	private static final long serialVersionUID = 1L;

	public double totalInMonth = 0, avgInMonth = 0;
	public int    numOrderInMonth = 0, numSku = 0;
	public int sequence;
	public double forecast,target,balance = 0;
	public int index, total;

	public double getTotalInMonth() {
		return totalInMonth;
	}

	/**
	 * Takes a long and widens it to the double field, so fractional totals cannot be passed
	 * through this setter.
	 */
	public void setTotalInMonth(long totalInMonth) {
		this.totalInMonth = totalInMonth;
	}

	public double getAvgInMonth() {
		return avgInMonth;
	}

	public void setAvgInMonth(long avgInMonth) {
		this.avgInMonth = avgInMonth;
	}

	public int getNumOrderInMonth() {
		return numOrderInMonth;
	}

	public void setNumOrderInMonth(int numOrderInMonth) {
		this.numOrderInMonth = numOrderInMonth;
	}

	public int getNumSku() {
		return numSku;
	}

	public void setNumSku(int numSku) {
		this.numSku = numSku;
	}

	public void loadFromCursor(Cursor cs) {
		avgInMonth = cs.getDouble(cs.getColumnIndex("AVG_IN_MONTH"));
		numOrderInMonth = cs.getInt(cs.getColumnIndex("NUM_ORDER_IN_MONTH"));
		numSku = cs.getInt(cs.getColumnIndex("NUM_SKU"));
	}
}
