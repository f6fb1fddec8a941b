/*
 * Feeds a ListView with one row per GroupKpiItem: a supervisor line, a sales-group line, and a
 * block of KPI plan and done lines whose length varies. getView reuses recycled rows through a
 * KpiRowHolder kept in the view tag; bindRow fills the header text, then bindKpis rebuilds the KPI
 * block from scratch. KPI values come from the group, while labels and decimal places come from
 * kpiDefs, matched by index. A tap on the group name carries the row position in the view tag and
 * reaches KpiReportFragment.onItemClick with actionCode and that group.
 */
package com.jalrolix.function.kpi.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.GroupKpiItem;
import com.jalrolix.function.dto.view.KpiItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * KpiReportAdapter.java
 Adapter bao cao ket qua KPI
 */
public class KpiReportAdapter extends BaseAdapter implements android.view.View.OnClickListener{
	private KpiReportFragment listener;
	private int actionCode;
	/**
	 * Same list instance the caller passed in; setGroups refills it in place.
	 */
	private ArrayList<GroupKpiItem> groups;
	/**
	 * KPI definitions, indexed in step with each group's KPI list.
	 */
	private List<KpiItem> kpiDefs;
	private Context context;
	
	public KpiReportAdapter(Context context, int actionCode, ArrayList<GroupKpiItem> groups, List<KpiItem> kpiDefs,
			KpiReportFragment listener) {
		this.context = context;
		this.actionCode = actionCode;
		this.groups = groups;
		this.kpiDefs = kpiDefs;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {		
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	public void setGroups(ArrayList<GroupKpiItem> list){
		groups.clear();
		groups.addAll(list);
		// Passing the same list as groups would empty it before the copy.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		GroupKpiItem item = (GroupKpiItem) getItem(position);
		KpiRowHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) ((GlobalBaseActivity)context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_report_kpi_asm_row, null);

			/** mapping view va field*/
			holder = new KpiRowHolder();
			bindViews(view, holder);
			// The else branch casts this tag back, so every row here carries a KpiRowHolder.
			view.setTag(holder);
			
		} else {
			holder = (KpiRowHolder) view.getTag();
		}
		bindRow(position, holder, item);
		return view;
	}
	
	/**
	 * Ánh xạ các trường
	 * @param v
	 */
	private void bindViews(View v, KpiRowHolder holder) {
		holder.rootView = v;
		holder.monitoring = (TextView) v.findViewById(R.id.tvMonitoring);
		holder.groupName = (TextView) v.findViewById(R.id.tvGroupName);
		// One adapter listens for all rows; the position tag from bindRow tells them apart.
		holder.groupName.setOnClickListener(this);
		holder.kpiContainer = (LinearLayout) v.findViewById(R.id.layKPI);
	}
	
	/**
	 * bind row view
	 * @param position
	 * @param holder
	 * @param item
	 */
	private void bindRow(int position, KpiRowHolder holder, GroupKpiItem item) {
		// Code G1 and name North give "G1 - North"; code only gives "G1 - "; neither gives "".
		String monitor = "";
		if(!StringUtils.isNullOrEmpty(item.getStaffGsCode())) {
			monitor = item.getStaffGsCode() + " - ";
		}
		if(!StringUtils.isNullOrEmpty(item.getStaffGsName())) {
			monitor += item.getStaffGsName();
		}
		// isChecked decides whether this row shows the supervisor line; hidden rows still get an
		// N/A text so a recycled view drops the old name.
		if(item.isChecked()) {
			holder.monitoring.setVisibility(View.VISIBLE);
			holder.monitoring.setText(StringUtils.getString(context, R.string.TEXT_GIAM_SAT_BAN_HANG_COLON) + " " + monitor);
		} else {
			holder.monitoring.setVisibility(View.GONE);
			holder.monitoring.setText(StringUtils.getString(context, R.string.TEXT_GIAM_SAT_BAN_HANG_COLON) + " " 
					+ DateUtils.getString(R.string.TEXT_BLANK_N_A));
		}
		
		String groupName = "";
		if(!StringUtils.isNullOrEmpty(item.getStaffGroupCode())) {
			groupName = item.getStaffGroupCode() + " - ";
		}
		if(!StringUtils.isNullOrEmpty(item.getStaffGroupName())) {
			groupName += item.getStaffGroupName();
		}
		// Reset on each bind, because a recycled view still holds an older position; onClick reads
		// it.
		holder.groupName.setTag(position);		
		// Two spans: the label in black and the group name in the user-name colour.
		SpannableBuilder builder = new SpannableBuilder();
		builder.append(StringUtils.getString(context, R.string.TEXT_GROUP_SALE_COLON), BitmapUtil.getColor2(R.color.BLACK), 0);
		builder.append(" " + groupName, BitmapUtil.getColor2(R.color.COLOR_USER_NAME), 0);
		holder.groupName.setText(builder.build());
		
		bindKpis(item, kpiDefs, holder);
	}
	
	/**
	 * After bindKpis, kpiPlan, kpiDone and kpiName point at the last KPI line's views only.
	 */
	public static class KpiRowHolder {
		public View rootView;
		public TextView monitoring;
		public TextView groupName;
		public LinearLayout kpiContainer;
		public TextView kpiPlan;
		public TextView kpiDone;
		public TextView kpiName;
	}
	
	/**
	 * bind KPI 
	 * @param group
	 * @param defs
	 * @param holder
	 */
	private void bindKpis(GroupKpiItem group, List<KpiItem> defs, KpiRowHolder holder) {
		// A recycled row still holds the previous group's lines; without this they would pile up.
		holder.kpiContainer.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(group.getKpiList().size() > 0) {
			for(int i = 0, n = group.getKpiList().size(); i < n; i++) {
				// Index i selects both the value and defs.get(i), so defs must have at least as
				// many entries as the group's list.
				KpiItem data = (KpiItem) group.getKpiList().get(i);
				// The container is given as parent for layout params but not attached; addView
				// below attaches it.
				View v = inflater.inflate(R.layout.rpt_layout_kpi_asm_row, holder.kpiContainer, false);
				holder.kpiName = (TextView) v.findViewById(R.id.tvKPIName);
				// Capitalises only the first letter: "TOTAL SALES" becomes "Total sales"; an empty
				// kpiName would throw from substring(0,1).
				holder.kpiName.setText(defs.get(i).kpiName.substring(0,1).toUpperCase() + defs.get(i).kpiName.substring(1).toLowerCase());
				
				holder.kpiPlan = (TextView) v.findViewById(R.id.tvKPIPlan);
				holder.kpiDone = (TextView) v.findViewById(R.id.tvKPIDone);
				
				// Plan and done both use the definition's decimalPlace.
				String plan = DateUtils.formatNumber(Double.valueOf(data.valuePlan), 
							   "f", defs.get(i).decimalPlace);
				holder.kpiPlan.setText(plan);
				
				String done = DateUtils.formatNumber(Double.valueOf(data.value), 
						   "f", defs.get(i).decimalPlace);		
				holder.kpiDone.setText(done);			
				
				holder.kpiContainer.addView(v);
			}
		} else {
			// Group has no KPI values: one zero line per definition, so every row shows the same
			// set of KPIs.
			for(int i = 0; i < defs.size(); i++) {
				View v = inflater.inflate(R.layout.rpt_layout_kpi_asm_row, holder.kpiContainer, false);
				holder.kpiName = (TextView) v.findViewById(R.id.tvKPIName);
				holder.kpiName.setText(defs.get(i).kpiName.substring(0,1).toUpperCase() + defs.get(i).kpiName.substring(1).toLowerCase());
				
				holder.kpiPlan = (TextView) v.findViewById(R.id.tvKPIPlan);
				holder.kpiDone = (TextView) v.findViewById(R.id.tvKPIDone);
				
				String plan = DateUtils.formatNumber(Double.valueOf(0), 
							   "f", defs.get(i).decimalPlace);
				holder.kpiPlan.setText(plan);
				
				String done = DateUtils.formatNumber(Double.valueOf(0), 
						   "f", defs.get(i).decimalPlace);		
				holder.kpiDone.setText(done);
				
				holder.kpiContainer.addView(v);
			}
		}
	}
	
	/**
	 * Xac dinh mau
	 * @param isPlan
	 * @return
	 */
	private int colorFor(boolean isPlan) {
		if(isPlan && GlobalInfo.getInstance().getAmountCalByObject() == 2){
			return BitmapUtil.getColor2(R.color.COLOR_USER_NAME);
		} else if(!isPlan && GlobalInfo.getInstance().getAmountCalByObject() == 1){
			return BitmapUtil.getColor2(R.color.COLOR_USER_NAME);
		} else{
			return BitmapUtil.getColor2(R.color.BLACK);
		}
	}

	@Override
	public void onClick(View v) {
		// Falls back to position 0 when the tag text is empty.
		int pos = 0;
		if (!StringUtils.isNullOrEmpty(v.getTag().toString())) {
			pos = (Integer) v.getTag();
		}
		switch (v.getId()) {
		case R.id.tvGroupName:
		{
			// Taps are dropped when no listener was given.
			if (listener != null) {
				listener.onItemClick(actionCode, v, groups.get(pos));
			}
			break;
		}		
		}		
	}	
}
