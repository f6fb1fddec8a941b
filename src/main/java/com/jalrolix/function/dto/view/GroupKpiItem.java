/*
 * Groups KPI rows for one staff group and supervisor into kpiList for display. loadKpiRow appends
 * one KpiItem per cursor row. loadStaffKpi instead reads one row whose KPI names, plans and values
 * are packed as ;@;-separated lists, and expands them against a template list. The language code
 * in GlobalInfo picks the English or Vietnamese name columns. Neither loader clears kpiList, so
 * repeated calls keep appending.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hien thi thong tin kpi theo nhom nhom line
 */
public class GroupKpiItem {
	/**
	 * Selection flag for list display; neither loader touches it.
	 */
	private boolean checked;
	private String staffGsId = "";
	private String staffGsCode = "";
	private String staffGsName = "";
	/**
	 * Unlike the other identity fields, this one starts null, not empty.
	 */
	private String staffGroupId;
	private String staffGroupName = "";
	private String staffGroupCode = "";
	private ArrayList<KpiItem> kpiList = new ArrayList<>();

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void loadKpiRow(Cursor nS) {
		KpiItem item = new KpiItem();
		// Only en or vi picks a name column; for any other language kpiName keeps its empty
		// default.
		if ("en".equals(GlobalInfo.getInstance().getLanguageCode()) && nS.getColumnIndex("kpi_name_en") >= 0) {
			item.kpiName = nS.getString(nS.getColumnIndex("kpi_name_en"));
		} else if ("vi".equals(GlobalInfo.getInstance().getLanguageCode()) && nS.getColumnIndex("kpi_name_vi") >= 0) {
			item.kpiName = nS.getString(nS.getColumnIndex("kpi_name_vi"));
		}

		if (nS.getColumnIndex("value_plan") >= 0) {
			item.valuePlan = nS.getDouble(nS.getColumnIndex("value_plan"));
		}

		if (nS.getColumnIndex("value") >= 0) {
			item.value = nS.getDouble(nS.getColumnIndex("value"));
		}

		kpiList.add(item);
	}

	public void loadStaffKpi(Cursor nS, List<KpiItem> lst) {
		if (nS.getColumnIndex("staff_group_id") >= 0) {
			staffGroupId = nS.getString(nS.getColumnIndex("staff_group_id"));
		}
		if (nS.getColumnIndex("staff_group_code") >= 0) {
			staffGroupCode = nS.getString(nS.getColumnIndex("staff_group_code"));
		}
		if (nS.getColumnIndex("staff_group_name") >= 0) {
			staffGroupName = nS.getString(nS.getColumnIndex("staff_group_name"));
		}
		if (nS.getColumnIndex("staff_gs_id") >= 0) {
			staffGsId = nS.getString(nS.getColumnIndex("staff_gs_id"));
		}
		if (nS.getColumnIndex("staff_gs_code") >= 0) {
			staffGsCode = nS.getString(nS.getColumnIndex("staff_gs_code"));
		}
		if (nS.getColumnIndex("staff_gs_name") >= 0) {
			staffGsName = nS.getString(nS.getColumnIndex("staff_gs_name"));
		}
		// Each packed column is null when it is missing from the cursor.
		String kpi_value_name_en = nS.getColumnIndex("kpi_value_name_en") >= 0 ? nS.getString(nS.getColumnIndex("kpi_value_name_en")) : null;
		String kpi_value_name_vi = nS.getColumnIndex("kpi_value_name_vi") >= 0 ? nS.getString(nS.getColumnIndex("kpi_value_name_vi")) : null;
		String kpi_value_plan = nS.getColumnIndex("kpi_value_plan") >= 0 ? nS.getString(nS.getColumnIndex("kpi_value_plan")) : null;
		String kpi_value = nS.getColumnIndex("kpi_value") >= 0 ? nS.getString(nS.getColumnIndex("kpi_value")) : null;

		ArrayList<String> lstName = new ArrayList<>();
		// Only the list for the current language is split; with any other language lstName stays
		// empty and every output item gets zero plan and value.
		if ("en".equals(GlobalInfo.getInstance().getLanguageCode()) && !StringUtils.isNullOrEmpty(kpi_value_name_en)) {
			String[] arr = kpi_value_name_en.split(";@;");
			for (String anArr : arr) {
				lstName.add(anArr);
			}
		}
		if ("vi".equals(GlobalInfo.getInstance().getLanguageCode()) && !StringUtils.isNullOrEmpty(kpi_value_name_vi)) {
			String[] arr = kpi_value_name_vi.split(";@;");
			for (String anArr : arr) {
				lstName.add(anArr);
			}
		}
		// Both the plan list and the value list must be non-empty, otherwise no items are added at
		// all.
		if (!StringUtils.isNullOrEmpty(kpi_value_plan) && !StringUtils.isNullOrEmpty(kpi_value)) {
			String[] arrValuePlan = kpi_value_plan.split(";@;");
			String[] arrValue = null;
			if (kpi_value != null) {
				arrValue = kpi_value.split(";@;");
			}
			// Produces one output item per template in lst, in template order; the metadata comes
			// from the template and the figures come from the packed lists.
			for (int row = 0; row < lst.size(); row++) {
				KpiItem item = new KpiItem();
				item.kpiName = lst.get(row).kpiName;
				item.decimalPlace = lst.get(row).decimalPlace;
				item.calcType = lst.get(row).calcType;
				for (int i = 0; i < lstName.size(); i++) {
					// The position of the matching name selects the same position in the plan and
					// value lists, so the three lists must align and be at least that long.
					// Example: names A;@;B, plans 10;@;20 and values 7;@;25; template B matches at
					// 1 and gets plan 20 and value 25. Each part must parse as a double.
					if (lst.get(row).kpiName.equals(lstName.get(i))) {
						item.valuePlan = Double.valueOf(arrValuePlan[i]);
						if (arrValue != null) {
							item.value = Double.valueOf(arrValue[i]);
						}
						// Only the first matching name is used; unmatched templates keep plan and
						// value 0.
						break;
					}
				}
				kpiList.add(item);
			}
		}
	}

	public ArrayList<KpiItem> getKpiList() {
		return kpiList;
	}

	/**
	 * Replaces the list reference, so later loader calls append to the supplied list.
	 */
	public void setKpiList(ArrayList<KpiItem> kpiList) {
		this.kpiList = kpiList;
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

}
