/*
 * Turns SALE_PLAN cursor rows into display rows of plan against result. Each call to addItem reads
 * one row and works out, for amounts and quantities, the attained figure, the remaining figure
 * clamped at zero and a whole-number progress percent. Results are stored as text ready for the
 * screen.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.function.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The accumulated sales of the month per product against the month's plan (SALE_PLAN), one page.
 */
public class SalePlanResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<AccumulatedItem> bills = new ArrayList<AccumulatedItem>();
	public int total;

	/**
	 * Adds the current row: product, category, plan (kehoach, soluongKH) and what was sold
	 * (thuchien, SLLe + SLThung * convfact).
	 */
	public void addItem(Cursor c) {
		AccumulatedItem item = new AccumulatedItem();
		item.productCode = c.getString(c.getColumnIndex("product_code"));
		item.productName = c.getString(c.getColumnIndex("product_name"));
		item.categoryName = c.getString(c.getColumnIndex("product_info_name"));
		// The conversion factor turns packages into units for every quantity on this row.
		int convfact = c.getInt(c.getColumnIndex("convfact"));
		item.amountPlan = c.getDouble(c.getColumnIndex("kehoach"));
		double attain = c.getDouble(c.getColumnIndex("thuchien"));
		item.quantityPlan = c.getLong(c.getColumnIndex("soluongKH"));
		// Sold units are the loose units plus packages times convfact. For example, 5 + 3 * 24 =
		// 77.
		long quantity = c.getLong(c.getColumnIndex("SLLe")) + c.getLong(c.getColumnIndex("SLThung")) * convfact;
		item.amountAttain = String.valueOf(attain);
		// Clamped at zero, so beating the plan shows 0 remaining, never a negative number. For
		// example, plan 200 and attained 150 give 50.
		item.amountRemain = String.valueOf(Math.max(0, item.amountPlan - attain));
		// Progress is rounded to a whole percent, and a plan of 0 gives 0 so there is no division
		// by zero. For example, 150 * 100 / 200 = 75.
		item.amountProgress = String.valueOf(item.amountPlan > 0 ? (int) Math.round(attain * 100 / item.amountPlan) : 0);
		// The three quantity texts are formatted through DateUtils.formatQuantity with the same
		// convfact.
		item.quantityPlanText = DateUtils.formatQuantity(item.quantityPlan, convfact);
		item.quantityAttainText = DateUtils.formatQuantity(quantity, convfact);
		item.quantityRemainText = DateUtils.formatQuantity(Math.max(0, item.quantityPlan - quantity), convfact);
		// 100.0 makes this floating-point division. For example, 77 sold against a plan of 100
		// gives 77.
		item.quantityProgress = String.valueOf(item.quantityPlan > 0 ? (int) Math.round(quantity * 100.0 / item.quantityPlan) : 0);
		bills.add(item);
	}

	/**
	 * One product's plan and result; amounts as number texts, progress as a whole percent text.
	 */
	public static class AccumulatedItem implements Serializable {
		private static final long serialVersionUID = 1L;

		public String productCode;
		public String productName;
		public String categoryName;
		public double amountPlan;
		public String amountAttain;
		public String amountRemain;
		public String amountProgress;
		public long quantityPlan;
		public CharSequence quantityPlanText;
		public CharSequence quantityAttainText;
		public CharSequence quantityRemainText;
		public String quantityProgress;
	}
}
