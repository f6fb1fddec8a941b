/*
 * Feeds a ListView with one row per CustomerItem, showing supervisor, sales group, customer counts
 * and progress. getView inflates a row only when no recycled view is given, keeps its TextViews in
 * a CustomerRowHolder stored as the view tag, and calls bindRow on every call. The items list is
 * the one handed in by the owner and is changed in place, so the owner can refill it and call
 * notifyDataSetChanged. Layout and texts branch on AppConfig.isMockEnabled(). A tap on a row's
 * remain count is mapped back to its item through the position saved in the tag, then passed to
 * the fragment's onItemClick together with actionCode.
 */
package com.jalrolix.function.kpi.report;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerReport.CustomerItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * KH chua PSDS trong thang
 */
public class CustomerNotPsdsAdapter extends BaseAdapter implements android.view.View.OnClickListener{
	/**
	 * Receives remain-count taps; onClick forwards them to its onItemClick.
	 */
	private CustomerNotPsdsFragment listener;
	/**
	 * Passed unchanged as the first argument of every onItemClick call, so the fragment can tell
	 * which action fired.
	 */
	private int actionCode;
	/**
	 * Same list instance the caller passed in; the caller's changes show up here after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CustomerItem> items;
	private Context context;
	
	public CustomerNotPsdsAdapter(Context context, int actionCode, ArrayList<CustomerItem> items,
			CustomerNotPsdsFragment listener) {
		this.context = context;
		this.actionCode = actionCode;
		this.items = items;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {		
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}
	
	/**
	 * Copies into the existing list instead of replacing the reference, so a caller holding that
	 * list sees the new contents; passing that same list here would empty it before the copy.
	 */
	public void setItems(ArrayList<CustomerItem> list){
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CustomerItem item = (CustomerItem) getItem(position);
		CustomerRowHolder holder;
		// A recycled row already has its holder in the tag, so views are looked up only once per
		// inflated row.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) ((GlobalBaseActivity)context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_customer_not_psds_in_month_asm_row, null);

			/** mapping view va field*/
			holder = new CustomerRowHolder();
			bindViews(view, holder);
			// The else branch casts this tag back, so every row this adapter creates must carry a
			// CustomerRowHolder.
			view.setTag(holder);
			
		} else {
			holder = (CustomerRowHolder) view.getTag();
		}
		// Runs for recycled rows too, because they still show the previous position's data.
		bindRow(position, holder, item);
		return view;
	}
	
	private void bindRow(int position, CustomerRowHolder holder, CustomerItem item) {
		// Joins code and name with " - ": code G1 and name North give "G1 - North"; code only
		// gives "G1 - "; neither gives an empty string.
		String monitor = "";
		if(!StringUtils.isNullOrEmpty(item.getSupervisorCode())) {
			monitor = item.getSupervisorCode() + " - ";
		}
		if(!StringUtils.isNullOrEmpty(item.getSupervisorName())) {
			monitor += item.getSupervisorName();
		}
		if (AppConfig.isMockEnabled()) {
			// Mock layout: the 1-based row number (position 0 shows "1") appears only when there
			// is supervisor text.
			if(!StringUtils.isNullOrEmpty(monitor)) {
				holder.stt.setVisibility(View.VISIBLE);
				holder.stt.setText(String.valueOf(position + 1));
				holder.monitoring.setText(monitor);
			} else {
				holder.stt.setVisibility(View.GONE);
				holder.monitoring.setText(monitor);
			}
		} else {
			// Flag set by markGroupStarts, so only the first row of each supervisor run shows the
			// supervisor line.
			if(item.isShowSupervisor()) {
				holder.monitoring.setVisibility(View.VISIBLE);
				holder.monitoring.setText(StringUtils.getString(context, R.string.TEXT_GIAM_SAT_BAN_HANG_COLON) + " " + monitor);
			} else {
				// Hidden rows still get a label plus the N/A text, so a recycled view never keeps
				// another row's supervisor.
				holder.monitoring.setVisibility(View.GONE);
				holder.monitoring.setText(StringUtils.getString(context, R.string.TEXT_GIAM_SAT_BAN_HANG_COLON) + " " 
						+ DateUtils.getString(R.string.TEXT_BLANK_N_A));
			}
		}
		
		// Nhom ban hang
		String groupSaleName = "";
		// Built the same way as monitor: staff name, " - ", then group name, each part skipped
		// when empty.
		if (!StringUtils.isNullOrEmpty(item.getStaffName())) {
			groupSaleName = item.getStaffName() + " - "; 
		} 
		if (!StringUtils.isNullOrEmpty(item.getGroupName())) {
			groupSaleName += item.getGroupName();
		} 
		// The mock layout shows the bare text; the other layout prefixes the group-sale label.
		if (AppConfig.isMockEnabled()) {
			holder.groupSale.setText(groupSaleName);
		} else {
			holder.groupSale.setText(StringUtils.getString(context, R.string.TEXT_GROUP_SALE_COLON) + " " + groupSaleName);
		}
		
		// Tong so KH
		String total = String.valueOf(item.getTotalCustomer());
		holder.totalCustomer.setText(total);
				 
		String psds = String.valueOf(item.getPsdsCustomer());
		holder.psdsInMonth.setText(psds);
				 
		String remain = String.valueOf(item.getRemainCustomer());
		holder.remain.setText(remain);
		// Styled as a link: link colour and underline, added with OR so the other paint flags stay
		// set.
		holder.remain.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LINK));
		// onClick reads this position; it is reset on every bind because a recycled view holds an
		// older one.
		holder.remain.setTag(position);
		holder.remain.setPaintFlags(holder.remain.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		// The int cast truncates, so a progress of 66.9 shows as "66%".
		holder.progress.setText((int)item.getProgress() + "%");
	}
	
	/**
	 * Ánh xạ các trường
	 * @param v
	 */
	private void bindViews(View v, CustomerRowHolder holder) {
		// stt is found only in mock mode and stays null otherwise; bindRow touches it only in that
		// mode too.
		if (AppConfig.isMockEnabled()) {
			holder.stt = (TextView) v.findViewById(R.id.tvSTT); 
		}
		holder.rootView = v;
		holder.titleTotal = (TextView) v.findViewById(R.id.tvTitTotal);
		holder.monitoring = (TextView) v.findViewById(R.id.tvMonitoring);
		holder.groupSale = (TextView) v.findViewById(R.id.tvGroupSale);
		holder.totalCustomer = (TextView) v.findViewById(R.id.tvTotalCustomer);
		holder.psdsInMonth = (TextView) v.findViewById(R.id.tvPSDSInMonth);
		holder.remain = (TextView) v.findViewById(R.id.tvRemain);
		// This one adapter listens for every row; the tag set in bindRow tells the rows apart.
		holder.remain.setOnClickListener(this);
		holder.progress = (TextView) v.findViewById(R.id.tvProgress);
	}
	
	/**
	 * Per-row cache of the row's TextViews, stored as the row view's tag.
	 */
	public static class CustomerRowHolder {
		public View rootView;
		private TextView stt;
		public TextView titleTotal;
		public TextView monitoring;
		public TextView groupSale;
		public TextView totalCustomer;
		public TextView psdsInMonth;
		public TextView remain;
		public TextView progress;
	}

	@Override
	public void onClick(View v) {
		// Falls back to position 0 when the tag text is empty.
		int pos = 0;
		if (!StringUtils.isNullOrEmpty(v.getTag().toString())) {
			pos = (Integer) v.getTag();
		}
		// Only the remain count is wired to this listener, so only that id is handled.
		switch (v.getId()) {
		case R.id.tvRemain:
		{
			listener.onItemClick(actionCode, v, items.get(pos));
		}
			break;
		}		
	}
}
