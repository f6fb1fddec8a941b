/*
 * Holds a routing's code and name and a list of monthly SaleProgress rows. loadFromCursor reads
 * only the optional code and name columns, and it logs a null cursor rather than throwing;
 * routingId and monthlySales are filled elsewhere.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.utils.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;

public class SaleProgressData implements Serializable{

	public long routingId;
	public String routingCode,routingName;
	public ArrayList<SaleProgress> monthlySales;
	
	public SaleProgressData(){
		monthlySales = new ArrayList<SaleProgress>();
	}
	
	public void loadFromCursor(Cursor cursor){
		try{
			if (cursor == null) throw new Exception("Cursor is empty");
			if (cursor.getColumnIndex("ROUTING_CODE") > -1){
				this.routingCode = cursor.getString(cursor.getColumnIndex("ROUTING_CODE"));
			}
			if (cursor.getColumnIndex("ROUTING_NAME") > -1){
				this.routingName = cursor.getString(cursor.getColumnIndex("ROUTING_NAME"));
			}
			
		}catch (Exception e){
			DebugLog.logStackTrace(e);
		}
	}
}
