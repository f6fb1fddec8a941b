/*
 * Table row that shows report-wide KPI totals, or a message, using the same row layout as
 * KpiReportAdapter. bind hides the supervisor and group fields, shows the total title and fills
 * kpiContainer with one bold plan and done line per KPI. showMessage instead hides that content
 * and shows notifyEmpty with the given text. Values and definitions are paired by index, and an
 * empty value list gives one zero line per definition.
 */
package com.jalrolix.function.kpi.report;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.KpiItem;
import com.jalrolix.function.util.DateUtils;

import java.util.List;

/**
 * KpiSummaryRow.java
 Dong tong hop bao cao KPI
 */
public class KpiSummaryRow extends TableRow {
	private Context context;
	public TextView notifyEmpty;
	public TextView titleTotal;
	public TextView monitoring;
	public TextView groupName;
	public LinearLayout kpiContainer;
	/**
	 * After bindKpis these point at the last KPI line's views only.
	 */
	public TextView kpiPlan;
	public TextView kpiDone;
	public TextView kpiName;
	public View rootView;
	
	public KpiSummaryRow(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this attaches the layout to the row itself.
		rootView = inflater.inflate(R.layout.layout_report_kpi_asm_row, this);
		notifyEmpty = (TextView) rootView.findViewById(R.id.tvNotifyNull);
		monitoring = (TextView) rootView.findViewById(R.id.tvMonitoring);
		groupName = (TextView) rootView.findViewById(R.id.tvGroupName);
		titleTotal = (TextView) rootView.findViewById(R.id.tvTitTotal);
		kpiContainer = (LinearLayout) rootView.findViewById(R.id.layKPI);
	}
	
	public void bind(List<KpiItem> kpi, List<KpiItem> kpiDefs) {
		monitoring.setVisibility(View.GONE);
		groupName.setVisibility(View.GONE);
		titleTotal.setVisibility(View.VISIBLE);
		bindKpis(kpi, kpiDefs);
	}
	
	/**
	 * bind KPI 
	 * @param data
	 * @param defs
	 */
	private void bindKpis(List<KpiItem> data, List<KpiItem> defs) {
		// Clears lines from an earlier bind so they do not pile up.
		kpiContainer.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(data.size() > 0) {
			// data.get(i) is paired with defs.get(i), so defs must be at least as long as data.
			for(int i = 0, n = data.size(); i < n; i++) {
				KpiItem d = data.get(i);
				View v = inflater.inflate(R.layout.rpt_layout_kpi_asm_row, null);
				kpiName = (TextView) v.findViewById(R.id.tvKPIName);
				// "TOTAL SALES" becomes "Total sales"; an empty kpiName would throw from
				// substring(0,1).
				kpiName.setText(defs.get(i).kpiName.substring(0,1).toUpperCase()+defs.get(i).kpiName.substring(1).toLowerCase());
										
				kpiPlan = (TextView) v.findViewById(R.id.tvKPIPlan);
				kpiDone = (TextView) v.findViewById(R.id.tvKPIDone);					
				
				// Plan and done both use the definition's decimalPlace.
				String plan = DateUtils.formatNumber(Double.valueOf(d.valuePlan), 
							   "f", defs.get(i).decimalPlace);
				kpiPlan.setText(plan);
				
				String done = DateUtils.formatNumber(Double.valueOf(d.value), 
						   "f", defs.get(i).decimalPlace);	
				kpiDone.setText(done);
				
				// Bold marks these as totals, unlike the item rows.
				kpiPlan.setTypeface(null, Typeface.BOLD);
				kpiDone.setTypeface(null, Typeface.BOLD);
				kpiContainer.addView(v);
			}
		} else {
			// No totals: one zero line per definition, so the KPI set still matches the item rows.
			for(int i = 0; i < defs.size(); i++) {
				View v = inflater.inflate(R.layout.rpt_layout_kpi_asm_row, null);
				kpiName = (TextView) v.findViewById(R.id.tvKPIName);
				kpiName.setText(defs.get(i).kpiName.substring(0,1).toUpperCase()+defs.get(i).kpiName.substring(1).toLowerCase());
				
				kpiPlan = (TextView) v.findViewById(R.id.tvKPIPlan);
				kpiDone = (TextView) v.findViewById(R.id.tvKPIDone);
				
				String plan = DateUtils.formatNumber(Double.valueOf(0), 
						   "f", defs.get(i).decimalPlace);
				kpiPlan.setText(plan);
				
				String done = DateUtils.formatNumber(Double.valueOf(0), 
						   "f", defs.get(i).decimalPlace);	
				kpiDone.setText(done);
				
				kpiPlan.setTypeface(null, Typeface.BOLD);
				kpiDone.setTypeface(null, Typeface.BOLD);
				
				kpiContainer.addView(v); 
			}
		}
	}
	
	/**
	 * Hien thi message
	 * @param message
	 */
	public void showMessage(String message) {
		// Hides the content views and shows only the message view, on a white background.
		monitoring.setVisibility(View.GONE);
		groupName.setVisibility(View.GONE);
		kpiContainer.setVisibility(View.GONE);
		notifyEmpty.setVisibility(View.VISIBLE);
		notifyEmpty.setBackgroundColor(DateUtils.getColor(R.color.WHITE));
		notifyEmpty.setText(message);
	}
}
