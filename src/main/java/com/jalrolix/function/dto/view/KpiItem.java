/*
 * Holds one KPI's name, format and plan-versus-value figures. loadFromCursor fills only the name
 * in the current language, the decimal place count and calcType. The figures are set by other
 * code, such as GroupKpiItem's loaders.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.common.global.GlobalInfo;

public class KpiItem
{
	public static final int KIND_FIRST = 1;
	public static final int KIND_SECOND = 2;

	public int displayOrder = 0;
	public int groupIndex = 0;

	public String kpiCode = "";
	public String kpiName = "";
	public int decimalPlace = 0;
	public double valuePlan = 0;
	public double value = 0;
	/** How many rows had a plan and a value, to average a KPI of calcType 2. */
	public int valuePlanCount = 0;
	public int valueCount = 0;

	public int calcType;

	public void loadFromCursor(Cursor cs)
	{

		// colName stays null when the language code is neither en nor vi.
		String colName = null;

		if ("en".equals(GlobalInfo.getInstance().getLanguageCode())) {
			colName = "kpi_name_en";
		} else if ("vi".equals(GlobalInfo.getInstance().getLanguageCode())) {
			colName = "kpi_name_vi";
		}

		if (cs.getColumnIndex(colName) >= 0)
			this.kpiName = cs.getString(cs.getColumnIndex(colName));

		// Missing columns leave decimalPlace and calcType unchanged.
		if (cs.getColumnIndex("decimal_place") >= 0)
			this.decimalPlace = cs.getInt(cs.getColumnIndex("decimal_place"));
		if (cs.getColumnIndex("calc_type") >= 0)
			this.calcType = cs.getInt(cs.getColumnIndex("calc_type"));
	}

}
