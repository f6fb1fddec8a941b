package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;

/**
 * @class to manage data of routing of staff
 * 
 */
public class RoutingStaffAmount {
	/** id of staff */
	public String staffId = "";
	/** code of staff */
	public String staffCode = "";
	/** name of staff */
	public String staffName = "";
	/** id of routing */
	public int routingId = 0;
	/** code of routing */
	public String routingCode = "";
	/** name of routing */
	public String routingName = "";
	/** amount that staff sold */
	public double amount = 0;
	/** amount left to reach plan */
	public double amountDiff = 0;
	/** amount of plans */
	public double amountPlan = 0;
	/** status of amount */
	public int status = 0;
	/** quantity that staff sold */
	public long quantity = 0;
	/** quantity that staff has left */
	public long quantityDiff = 0;
	/** quantity that staff need to sell */
	public long quantityPlan = 0;
	/** status of quantity */
	public int quantityStatus = 0;

	/** load data with cursor */
	public void loadFromCursor(Cursor c) {
		// Any failure, including a null cursor, is logged and swallowed, so fields read before the
		// failure keep their new values.
		try {
			if (c == null) {
				throw new Exception("Cursor is empty");
			}
			if (c.getColumnIndex("staff_id") > -1) {
				staffId = c.getString(c.getColumnIndex("staff_id"));
			}
			if (c.getColumnIndex("staff_code") > -1) {
				staffCode = c.getString(c.getColumnIndex("staff_code"));
			}
			if (c.getColumnIndex("staff_name") > -1) {
				staffName = c.getString(c.getColumnIndex("staff_name"));
			}
			if (c.getColumnIndex("routing_id") > -1) {
				routingId = c.getInt(c.getColumnIndex("routing_id"));
			}
			if (c.getColumnIndex("routing_code") > -1) {
				routingCode = c.getString(c.getColumnIndex("routing_code"));
			}
			if (c.getColumnIndex("routing_name") > -1) {
				routingName = c.getString(c.getColumnIndex("routing_name"));
			}
			// get amount
			if (c.getColumnIndex("amount_plan") > -1) {
				// Amounts are divided by the currency unit; a unit of 1000 turns 250000 into 250.
				amountPlan = c.getDouble(c.getColumnIndex("amount_plan"))
						/ GlobalInfo.getInstance().getCurrencyUnit();
			}
			if (c.getColumnIndex("amount") > -1) {
				amount = c.getDouble(c.getColumnIndex("amount"))
						/ GlobalInfo.getInstance().getCurrencyUnit();
			}
			// amountDiff is reset so a reused object never keeps an old shortfall, and it is never
			// negative: a plan of 100 with an amount of 120 gives 0.
			amountDiff = 0;
			if (amountPlan > amount) {
				amountDiff = amountPlan - amount;
			}
			// The status is computed even when the amount columns are missing, using whatever
			// amount and plan were already held.
			status = DateUtils.calcPercent(
					3, amount, amountPlan);
			// get quantity
			if (c.getColumnIndex("quantity_plan") > -1) {
				quantityPlan = c.getLong(c.getColumnIndex("quantity_plan"));
			}
			if (c.getColumnIndex("quantity") > -1) {
				quantity = c.getLong(c.getColumnIndex("quantity"));
			}
			quantityDiff = 0;
			if (quantityPlan > quantity) {
				quantityDiff = quantityPlan - quantity;
			}
			quantityStatus = DateUtils.calcPercent(
					3, quantity,
					quantityPlan);
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
		}
	}
}
