/*
 * Holds one staff group's and supervisor's quantity and amount against their plans for a list row,
 * with a selection flag. loadFromCursor reads optional columns, upper-case for identity and
 * lower-case for figures. It then recomputes the shortfall and percent for both measures from
 * whatever values the fields hold afterwards. Setters write single fields and recompute nothing,
 * so changing a figure through a setter leaves its diff and percent stale until loadFromCursor
 * runs again.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.function.util.DateUtils;

public class ProductItem {
	/**
	 * Selection flag for list display; the loader leaves it alone.
	 */
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	private String staffGsId = "";
	private String staffGsCode = "";
	private String staffGsName = "";
	/**
	 * Starts null, unlike the other identity strings, which start empty.
	 */
	private String staffGroupId;
	private String staffGroupName = "";
	private String staffGroupCode = "";
	/**
	 * Plan and actual figures; amounts are stored after division by the currency unit, quantities
	 * as read.
	 */
	private long quantityPlan;
	private long quantity;
	/**
	 * Derived fields: diff is the non-negative shortfall of actual behind plan, and percent comes
	 * from DateUtils.calcPercent.
	 */
	private long quantityDiff;
	private int quantityPercent;
	private double amountPlan;
	private double amount;
	private double amountDiff;
	private int amountPercent;
	/** Progress state of the amount and of the quantity against the plan (DateUtils.calculateStatus). */
	private int status;
	private int quantityStatus;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setQuantityStatus(int quantityStatus) {
		this.quantityStatus = quantityStatus;
	}

	/**
	 * Unlike GeneralStatisticsData, every figure is overwritten rather than added, so each call
	 * reflects a single row. A column absent from the row keeps the previous value, which then
	 * feeds the recomputed diff and percent.
	 */
	public void loadFromCursor(Cursor cs) {
		if (cs.getColumnIndex("STAFF_GROUP_ID") >= 0) {
			staffGroupId = cs.getString(cs.getColumnIndex("STAFF_GROUP_ID"));
		}
		if (cs.getColumnIndex("STAFF_GROUP_CODE") >= 0) {
			staffGroupCode = cs.getString(cs.getColumnIndex("STAFF_GROUP_CODE"));
		}
		if (cs.getColumnIndex("STAFF_GROUP_NAME") >= 0) {
			staffGroupName = cs.getString(cs.getColumnIndex("STAFF_GROUP_NAME"));
		}
		if (cs.getColumnIndex("STAFF_GS_ID") >= 0) {
			staffGsId = cs.getString(cs.getColumnIndex("STAFF_GS_ID"));
		}
		if (cs.getColumnIndex("STAFF_GS_CODE") >= 0) {
			staffGsCode = cs.getString(cs.getColumnIndex("STAFF_GS_CODE"));
		}
		if (cs.getColumnIndex("STAFF_GS_NAME") >= 0) {
			staffGsName = cs.getString(cs.getColumnIndex("STAFF_GS_NAME"));
		}
		if (cs.getColumnIndex("quantity_plan") >= 0) {
			quantityPlan = cs.getLong(cs.getColumnIndex("quantity_plan"));
		}
		if (cs.getColumnIndex("quantity") >= 0) {
			quantity = cs.getLong(cs.getColumnIndex("quantity"));
		}
		if (cs.getColumnIndex("amount_plan") >= 0) {
			// Dividing by the currency unit puts plan and actual on the same scale; for example,
			// 2,500,000 over a unit of 1,000 gives 2,500.
			amountPlan = cs.getDouble(cs.getColumnIndex("amount_plan")) / GlobalInfo.getInstance().getCurrencyUnit();
		}
		if (cs.getColumnIndex("amount") >= 0) {
			amount = cs.getDouble(cs.getColumnIndex("amount")) / GlobalInfo.getInstance().getCurrencyUnit();
		}
		// The comparison is strict: plan 50 and amount 30 give 20, while equal values or an actual
		// above plan give 0.
		amountDiff = amountPlan > amount ? (amountPlan - amount) : 0;
		amountPercent = DateUtils.calcPercent(3, amount, amountPlan);
		quantityDiff = quantityPlan > quantity ? (quantityPlan - quantity) : 0;
		quantityPercent = DateUtils.calcPercent(3, quantity, quantityPlan);
	}

	public String getStaffGsId() {
		return staffGsId;
	}

	public void setStaffGsId(String staffGsId) {
		this.staffGsId = staffGsId;
	}

	public String getStaffGsCode() {
		return staffGsCode;
	}

	public void setStaffGsCode(String staffGsCode) {
		this.staffGsCode = staffGsCode;
	}

	public String getStaffGsName() {
		return staffGsName;
	}

	public void setStaffGsName(String staffGsName) {
		this.staffGsName = staffGsName;
	}

	public String getStaffGroupId() {
		return staffGroupId;
	}

	public void setStaffGroupId(String staffGroupId) {
		this.staffGroupId = staffGroupId;
	}

	public String getStaffGroupName() {
		return staffGroupName;
	}

	public void setStaffGroupName(String staffGroupName) {
		this.staffGroupName = staffGroupName;
	}

	public String getStaffGroupCode() {
		return staffGroupCode;
	}

	public void setStaffGroupCode(String staffGroupCode) {
		this.staffGroupCode = staffGroupCode;
	}

	public long getQuantityPlan() {
		return quantityPlan;
	}

	public void setQuantityPlan(long quantityPlan) {
		this.quantityPlan = quantityPlan;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public long getQuantityDiff() {
		return quantityDiff;
	}

	public void setQuantityDiff(long quantityDiff) {
		this.quantityDiff = quantityDiff;
	}

	public int getQuantityPercent() {
		return quantityPercent;
	}

	public void setQuantityPercent(int quantityPercent) {
		this.quantityPercent = quantityPercent;
	}

	public double getAmountPlan() {
		return amountPlan;
	}

	public void setAmountPlan(double amountPlan) {
		this.amountPlan = amountPlan;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAmountDiff() {
		return amountDiff;
	}

	public void setAmountDiff(double amountDiff) {
		this.amountDiff = amountDiff;
	}

	public int getAmountPercent() {
		return amountPercent;
	}

	public void setAmountPercent(int amountPercent) {
		this.amountPercent = amountPercent;
	}

}
