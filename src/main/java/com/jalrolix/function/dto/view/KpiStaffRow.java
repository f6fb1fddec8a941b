package com.jalrolix.function.dto.view;

import android.database.Cursor;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * @class : to store the major data of staff
 * 
 *        Luu tru cac thong tin chi tiet cua nhan vien
 * 
 */
public class KpiStaffRow {

	/** id nhan vien */
	public String staffId = "";

	/** ma nhan vien */
	public String staffCode = "";

	/** ho ten nhan vien */
	public String staffName = "";

	/** id tuyen */
	public int routingId = 0;

	/** ma tuyen */
	public String routingCode = "";

	/** ten tuyen */
	public String routingName = "";

	/** cac KPI */
	public ArrayList<KpiItem> kpis = new ArrayList<KpiItem>();

	/** add kpi vao kpis */
	public void addKpiFromCursor(Cursor c) {
		// The language code is compared by text; if it is neither "en" nor "vi", kpiName stays
		// unset.
		KpiItem kpi = new KpiItem();

		// kpi name
		if ("en".equals(GlobalInfo.getInstance().getLanguageCode())
				&& c.getColumnIndex("kpi_name_en") >= 0) {
			kpi.kpiName = c.getString(c
					.getColumnIndex("kpi_name_en"));
		} else if ("vi".equals(GlobalInfo.getInstance().getLanguageCode())
				&& c.getColumnIndex("kpi_name_vi") >= 0) {
			kpi.kpiName = c.getString(c
					.getColumnIndex("kpi_name_vi"));
		}
		// plan
		if (c.getColumnIndex("value_plan") >= 0) {
			kpi.valuePlan = c.getDouble(c
					.getColumnIndex("value_plan"));
		}
		// result
		if (c.getColumnIndex("value") >= 0) {
			kpi.value = c.getDouble(c
					.getColumnIndex("value"));
		}
		kpis.add(kpi);
	}

	/** load value for staff kpi */
	public void loadKpiValues(Cursor c, ArrayList<KpiItem> mKpis) {
		if (c.getColumnIndex("staff_id") >= 0) {
			staffId = c.getString(c.getColumnIndex("staff_id"));
		}
		if (c.getColumnIndex("staff_code") >= 0) {
			staffCode = c.getString(c.getColumnIndex("staff_code"));
		}
		if (c.getColumnIndex("staff_name") >= 0) {
			staffName = c.getString(c.getColumnIndex("staff_name"));
		}
		if (c.getColumnIndex("routing_id") >= 0) {
			routingId = c.getInt(c.getColumnIndex("routing_id"));
		}
		if (c.getColumnIndex("routing_code") >= 0) {
			routingCode = c.getString(c.getColumnIndex("routing_code"));
		}
		if (c.getColumnIndex("routing_name") >= 0) {
			routingName = c.getString(c.getColumnIndex("routing_name"));
		}
		String name_en = null;
		if (c.getColumnIndex("kpi_value_name_en") >= 0) {
			name_en = c.getString(c
					.getColumnIndex("kpi_value_name_en"));
		}
		String name_vi = null;
		if (c.getColumnIndex("kpi_value_name_vi") >= 0) {
			name_vi = c.getString(c
					.getColumnIndex("kpi_value_name_vi"));
		}
		String planValues = null;
		if (c.getColumnIndex("kpi_value_plan") >= 0) {
			planValues = c.getString(c
					.getColumnIndex("kpi_value_plan"));
		}
		String values = null;
		if (c.getColumnIndex("kpi_value") >= 0) {
			values = c.getString(c
					.getColumnIndex("kpi_value"));
		}
		// values are joined with ";@;" in the same order as the names
		ArrayList<String> names = new ArrayList<String>();
		// At most one language's names are used; if the language is neither, names stays empty and
		// every KPI keeps default values.
		if ("en".equals(GlobalInfo.getInstance().getLanguageCode())
				&& !StringUtils.isNullOrEmpty(name_en)) {
			String[] items = name_en.split(";@;");
			for (String item : items) {
				names.add(item);
			}
		}
		if ("vi".equals(GlobalInfo.getInstance().getLanguageCode())
				&& !StringUtils.isNullOrEmpty(name_vi)) {
			String[] items = name_vi.split(";@;");
			for (String item : items) {
				names.add(item);
			}
		}
		// Both plan and value strings must be present; otherwise no KPIs are added at all.
		if (!StringUtils.isNullOrEmpty(planValues)
				&& !StringUtils.isNullOrEmpty(values)) {
			String[] plans = planValues.split(";@;");
			String[] valueList = null;
			if (values != null) {
				valueList = values.split(";@;");
			}
			for (int i = 0; i < mKpis.size(); i++) {
				KpiItem kpi = new KpiItem();
				kpi.kpiName = mKpis.get(i).kpiName;
				kpi.kpiCode = mKpis.get(i).kpiCode;
				for (int j = 0; j < names.size(); j++) {
					if (mKpis.get(i).kpiName.equals(names.get(j))) {
						// The lists are aligned by index; a plan or value list shorter than names
						// throws here, and a non-numeric entry throws NumberFormatException.
						kpi.valuePlan = Double
								.valueOf(plans[j]);
						if (valueList != null) {
							kpi.value = Double
									.valueOf(valueList[j]);
						}
						break;
					}
				}
				kpis.add(kpi);
			}
		}
	}
}
