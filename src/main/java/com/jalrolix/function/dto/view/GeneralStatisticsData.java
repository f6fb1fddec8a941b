/*
 * Holds summary sales figures read from one or more cursor rows: quantity and amount against their
 * plans, with the shortfall and percent derived from them. It also holds visit and new-customer
 * counts, and first and last times reformatted for display. loadFromCursor is the only loader, and
 * every column it reads is optional; a missing column leaves its field as it was.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;

import java.io.Serializable;

/**
* Dinh luong tinh hinh ban hang
*
*/
public class GeneralStatisticsData implements Serializable
{
	private static final long serialVersionUID = 1L;
	public long  quantityPlan = 0;
	public long 	quantity = 0;
	public long 	quantityDiff = 0;
	public int 	quantityPercent = 0;
	public double amountPlan = 0;
	public double 	amount = 0;
	public double 	amountDiff = 0;
	public int 	amountPercent = 0;
	public int 	cusVisit = 0;
	public int		newCus = 0;
	public String timeFirst = "";
	public String timeLast = "";

	public void loadFromCursor(Cursor cs){
		// When this setting is 0 the whole quantity and amount block is skipped, and those fields
		// keep their prior values.
		int isShowQuantity = GlobalInfo.getInstance().getAmountCalByObject();
		if (isShowQuantity != 0) {
			if (cs.getColumnIndex("quantity") >= 0) {
				// quantity and amount are added to, so calling this on several rows sums them,
				// while the plan fields take the latest row's value.
				quantity += cs.getLong(cs.getColumnIndex("quantity"));
			}
			if (cs.getColumnIndex("quantity_plan") >= 0){
				quantityPlan = cs.getLong(cs.getColumnIndex("quantity_plan"));
			}
			// The shortfall clamps at zero: plan 100 and quantity 80 give 20, while quantity 120
			// gives 0.
			quantityDiff = quantityPlan >= quantity? quantityPlan-quantity:0;
			quantityPercent = DateUtils.calcPercent(3,quantity,quantityPlan);
			if(cs.getColumnIndex("amount")>=0){
				amount += cs.getDouble(cs.getColumnIndex("amount")) / GlobalInfo.getInstance().getCurrencyUnit();
			}
			if(cs.getColumnIndex("amount_plan")>=0){
				amountPlan = cs.getDouble(cs.getColumnIndex("amount_plan")) / GlobalInfo.getInstance().getCurrencyUnit();
			}
			amountDiff = amountPlan > amount? (amountPlan-amount):0;
			amountPercent = DateUtils.calcPercent(3,amount,amountPlan);
		}
		if(cs.getColumnIndex("cus_visit")>=0)
			cusVisit = cs.getInt(cs.getColumnIndex("cus_visit"));

		if(cs.getColumnIndex("new_cus")>=0)
			newCus = cs.getInt(cs.getColumnIndex("new_cus"));

		if(cs.getColumnIndex("time_first")>=0){
			timeFirst = cs.getString(cs.getColumnIndex("time_first"));
			try {
				// If the conversion throws, the raw database string assigned just above is kept.
				timeFirst = DateUtils.convertDateFormat(timeFirst,"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy HH:mm:ss");
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
			}
		}

		if(cs.getColumnIndex("time_last")>=0){
			timeLast = cs.getString(cs.getColumnIndex("time_last"));
			try {
				timeLast = DateUtils.convertDateFormat(timeLast,"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy HH:mm:ss");
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
			}
		}
	}
}
