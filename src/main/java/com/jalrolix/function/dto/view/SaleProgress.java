/*
 * Holds one month's sales and quantity, planned and actual, read from a cursor row. loadFromCursor
 * catches and logs every failure, including a null cursor or a missing required column. A failed
 * load keeps the fields set before the failing step and leaves the rest unchanged.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.io.Serializable;

/**
 * Mo ta cho doanh so, san luong thang
 *
 */
public class SaleProgress implements Serializable {

	public int rowIndex;
	public String month;
	public double salesPlan,salesActual;
	public long quantityPlan,quantityActual;
	
	
	public void loadFromCursor(Cursor cursor){
		try{
			if (cursor == null) throw new Exception("Cursor is empty");
			// A null or empty MONTH becomes an empty string.
			this.month = StringUtils.isNullOrEmpty(cursor.getString(cursor.getColumnIndexOrThrow("MONTH")))? "":cursor.getString(cursor.getColumnIndexOrThrow("MONTH"));
			salesPlan = StringUtils.isNullOrEmpty(cursor.getString(cursor.getColumnIndexOrThrow("DOANH_SO_KH" )))? 0:cursor.getDouble(cursor.getColumnIndexOrThrow("DOANH_SO_KH"));
			salesPlan /= GlobalInfo.getInstance().getCurrencyUnit();
			// DOANH_SO_TH is optional; the other figure columns are required.
			if (cursor.getColumnIndex("DOANH_SO_TH") > -1){
				salesActual = cursor.getDouble(cursor.getColumnIndex("DOANH_SO_TH"));
			}
			salesActual /= GlobalInfo.getInstance().getCurrencyUnit();
			quantityPlan =  cursor.getLong(cursor.getColumnIndexOrThrow("SAN_LUONG_KH"));
			quantityActual =  cursor.getLong(cursor.getColumnIndexOrThrow("SAN_LUONG_TH"));
		}catch (Exception e){
			DebugLog.logStackTrace(e);
		}
	}
}
