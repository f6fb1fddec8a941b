/*
 * Adapts a list of product KPI rows to a list view, one row per item, each showing a sales
 * supervisor line, the group name, and amount and quantity figures. getView reuses recycled rows
 * through ViewHolder: bindRowViews looks up the views once per inflated row, and bindRow fills
 * them for each position. Each group name view carries its row index as a tag, and onClick uses
 * that index to pass the tapped item, with itemType, to the fragment's onItemClick. The rows list
 * is the caller's own list, and replaceRows refills it in place.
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
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.ProductItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class ProgressReportAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	/**
	 * Same list object the caller passed, so the caller's own changes show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ProductItem> rows; // data source of the list adapter
	/**
	 * Passed back as the action code in onItemClick so the listener can tell which list was
	 * tapped.
	 */
	private int itemType;
	private GeneralReportFragment listener;

	public ProgressReportAdapter(Context context, int type,
			ArrayList<ProductItem> rows, GeneralReportFragment l) {
		super();
		this.context = context;
		itemType = type;
		this.rows = rows;
		this.listener = l;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int index) {
		return rows.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Replace all items in list
	 */
	public void replaceRows(ArrayList<ProductItem> newRows) {
		// Clears the shared list before copying, so passing that same list as newRows would leave
		// it empty.
		rows.clear();
		rows.addAll(newRows);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ProductItem item = (ProductItem) getItem(index);
		ProgressReportAdapter.ViewHolder holder = null;
		// A fresh row is inflated and its views are looked up once; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ProgressReportAdapter.ViewHolder();
			LayoutInflater vi = (LayoutInflater) (((GlobalBaseActivity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = vi
					.inflate(R.layout.layout_progress_report_asm_row, null);
			bindRowViews(convertView, holder);
			convertView.setTag(holder);

		} else {
			holder = (ProgressReportAdapter.ViewHolder) convertView.getTag();
		}

		bindRow(index, holder, item);
		return convertView;
	}

	/**
	 * Bind views
	 */
	private void bindRowViews(View convertView, ViewHolder holder) {
		holder.rowView = convertView;
		holder.monitoringText = (TextView) convertView
				.findViewById(R.id.tvMonitoring);
		holder.groupNameText = (TextView) convertView
				.findViewById(R.id.tvGroupName);
		// The adapter itself handles taps on the group name, reading the row index from the tag
		// that bindRow sets.
		holder.groupNameText.setOnClickListener(this);
		holder.amountPlanText = (TextView) convertView
				.findViewById(R.id.tvAmountPlan);
		holder.amountAttainText = (TextView) convertView
				.findViewById(R.id.tvAmountAttain);
		holder.amountRemainText = (TextView) convertView
				.findViewById(R.id.tvAmountRemain);
		holder.amountProgressText = (TextView) convertView
				.findViewById(R.id.tvAmountProgress);
		holder.titleAmountText = (TextView) convertView
				.findViewById(R.id.tvTitAmount);
		// The sales title is optional in the layout, so it is filled only when present.
		if (holder.titleAmountText != null)
			holder.titleAmountText.setText(StringUtils
					.getString(context, R.string.TEXT_SALES)
					+ ViewUtils.getSalesUnit());
		holder.quantityPlanText = (TextView) convertView
				.findViewById(R.id.tvQuantityPlan);
		holder.quantityAttainText = (TextView) convertView
				.findViewById(R.id.tvQuantityAttain);
		holder.quantityRemainText = (TextView) convertView
				.findViewById(R.id.tvQuantityRemain);
		holder.quantityProgressText = (TextView) convertView
				.findViewById(R.id.tvQuantityProgress);
		holder.kpiLayout  = (LinearLayout) convertView.findViewById(R.id.layKPI);

	}

	/**
	 * Binding values
	 */
	private void bindRow(int index, ProgressReportAdapter.ViewHolder holder,
			ProductItem dto) {
		String monitoring = "";
		String group = "";
		// binding monitoring Name
		if (!StringUtils.isNullOrEmpty(dto.getStaffGsCode()))
			monitoring = dto.getStaffGsCode() + " - ";
		if (!StringUtils.isNullOrEmpty(dto.getStaffGsName())) {
			monitoring = monitoring + dto.getStaffGsName();
		}
		// Only rows flagged as checked show the supervisor line; the others hide it.
		if (dto.isChecked()) {
			holder.monitoringText.setVisibility(View.VISIBLE);
			holder.monitoringText.setText(StringUtils.getString(context,
					R.string.TEXT_GIAM_SAT_BAN_HANG_COLON)
					+ " " + monitoring);
		} else {
			holder.monitoringText.setVisibility(View.GONE);
			holder.monitoringText.setText(StringUtils.getString(context,
					R.string.TEXT_GIAM_SAT_BAN_HANG_COLON)
					+ " " + DateUtils.getString(R.string.TEXT_BLANK_N_A));
		}
		// binding group
		if (!StringUtils.isNullOrEmpty(dto.getStaffGroupCode()))
			group = dto.getStaffGroupCode() + " - ";
		if (!StringUtils.isNullOrEmpty(dto.getStaffGroupName()))
			group = group + dto.getStaffGroupName();
		// The tag is reset on every bind because recycled views move between positions.
		holder.groupNameText.setTag(Integer.valueOf(index));
		// Puts the label in black and the group text in the user-name colour within one text.
		SpannableBuilder builder = new SpannableBuilder();
		builder.append(StringUtils.getString(context,
				R.string.TEXT_GROUP_SALE_COLON),
				BitmapUtil.getColor2(R.color.BLACK),
				0);
		builder.append(" " + group,
				BitmapUtil.getColor2(R.color.COLOR_USER_NAME),
				0);
		holder.groupNameText.setText(builder.build());

		// binding amount
		holder.amountPlanText.setText(DateUtils.formatNumber(
				Double.valueOf(dto.getAmountPlan()), "f"));
		holder.amountAttainText.setText(DateUtils.formatNumber(
				Double.valueOf(dto.getAmount()), "f"));
		holder.amountRemainText.setText(DateUtils.formatNumber(
				Double.valueOf(dto.getAmountDiff()), "f"));
		// The percent is shown only when a plan exists; a zero plan shows 0% whatever the percent
		// field holds.
		if (dto.getAmountPlan() > 0.0) {
			holder.amountProgressText.setText(DateUtils.formatPercent(dto.getAmountPercent())
					+ DateUtils.getString(R.string.TEXT_PERCENT));
		} else {
			holder.amountProgressText.setText("0%");
		}

		// binding quantity
		holder.quantityPlanText.setText(DateUtils.formatNumber(dto.getQuantityPlan()));
		holder.quantityAttainText.setText(DateUtils.formatNumber(dto.getQuantity()));
		holder.quantityRemainText.setText(DateUtils.formatNumber(dto.getQuantityDiff()));
		if (dto.getQuantityPlan() > 0) {
			holder.quantityProgressText.setText(DateUtils.formatPercent(dto
					.getQuantityPercent()) + DateUtils.getString(R.string.TEXT_PERCENT));
		} else {
			holder.quantityProgressText.setText("0%");
		}
	}

	/**
	 * Returns the highlight colour when a zero quantity total meets KPI type 2, or a nonzero total
	 * meets type 1, and black in every other case. For example, kpiType 1 with a nonzero total
	 * gives the highlight, and kpiType 1 with a zero total gives black.
	 */
	private int pickRowColor(boolean isZeroQuantityTotal) {
		int kpiType = GlobalInfo.getInstance().getKpiType();
		if (isZeroQuantityTotal && kpiType == 2) {
			return BitmapUtil.getColor2(R.color.COLOR_USER_NAME);
		} else if (!isZeroQuantityTotal && kpiType == 1) {
			return BitmapUtil.getColor2(R.color.COLOR_USER_NAME);
		}
		return BitmapUtil.getColor2(R.color.BLACK);
	}

	@Override
	public void onClick(View v) {
		int position = 0;
		// An empty tag string falls back to position 0; otherwise the tag must be the Integer set
		// in bindRow.
		if (StringUtils.isNullOrEmpty(v.getTag().toString()))
			position = 0;
		else
			position = ((Integer) (v.getTag())).intValue();
		switch (v.getId()) {
		case R.id.tvGroupName:
			// Nothing is forwarded when no listener was given.
			if (listener != null)
				listener.onItemClick(itemType, v, rows.get(position));
			break;
		default:
			break;
		}

	}

	/**
	 * Holds one row's views, stored as the row's tag, so recycled rows skip the lookups.
	 */
	public static class ViewHolder {
		public View rowView;
		// monitoring Name
		public TextView monitoringText;
		// group Name
		public TextView groupNameText;
		// total
		public TextView titleTotalText;
		public TextView noticeText;
		// amount
		public TextView titleAmountText;
		public TextView amountPlanText;
		public TextView amountAttainText;
		public TextView amountRemainText;
		public TextView amountProgressText;
		// quantity
		public TextView quantityPlanText;
		public TextView quantityAttainText;
		public TextView quantityRemainText;
		public TextView quantityProgressText;
		public TextView totalText;
		public LinearLayout kpiLayout;
	}
}
