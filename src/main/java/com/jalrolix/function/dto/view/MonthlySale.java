/*
 * Holds one month's sales amount and quantity. loadFromCursor sets only saleMonth and amount, and
 * sale_month must be text that parses as an integer or parseInt throws.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import java.io.Serializable;

public class MonthlySale implements Serializable{
	
	private static final long serialVersionUID = -329344472579956066L;
	
	public int saleMonth;
	public double amount;

    public long quantity;
	public void loadFromCursor(Cursor cursor){
		saleMonth = Integer.parseInt(cursor.getString(cursor.getColumnIndex("sale_month")));
		amount = cursor.getDouble(cursor.getColumnIndex("amount"));
	}
}
