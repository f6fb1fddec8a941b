/*
 * Builds a single table row from the same row layout the adapter uses, shown as a totals or notice
 * line instead of a group row. The constructor inflates the layout into the row itself and looks
 * up its views. bindRow then hides the group and supervisor parts, shows the total title and fills
 * in bold amount and quantity figures. showNotice instead hides the figures and shows a message.
 */
package com.jalrolix.function.kpi.report;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.ProductItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

public class ProgressRowView extends TableRow {

	private Context context;

	public View rowView;
	// monitoring Name
	public TextView monitoringText;
	// group Name
	public TextView groupNameText;
	// total
	public TextView titleTotalText;
	public TextView notifyNullText;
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
	public TextView quantityTotal;
	public TextView amountTotal;
	public TextView percentTotal;

	public LinearLayout kpiLayout;
	LinearLayout groupLayout;

	public ProgressRowView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater vi = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout to the row and returns the row
		// itself, so rowView is this view.
		rowView = vi.inflate(R.layout.layout_progress_report_asm_row, this);
		// notice shown when there is no data
		notifyNullText = (TextView) rowView.findViewById(R.id.tvNotifyNull);
		// monitoring Name
		monitoringText = (TextView) rowView.findViewById(R.id.tvMonitoring);
		// group Name
		groupNameText = (TextView) rowView.findViewById(R.id.tvGroupName);
		// total
		titleTotalText = (TextView) rowView.findViewById(R.id.tvTitTotal);
		groupLayout = (LinearLayout) rowView.findViewById(R.id.llgroup);

		// amount
		amountPlanText = (TextView) rowView.findViewById(R.id.tvAmountPlan);
		amountAttainText = (TextView) rowView.findViewById(R.id.tvAmountAttain);
		amountRemainText = (TextView) rowView.findViewById(R.id.tvAmountRemain);
		amountProgressText = (TextView) rowView
				.findViewById(R.id.tvAmountProgress);
		titleAmountText = (TextView) rowView.findViewById(R.id.tvTitAmount);
		// The title is optional in the layout and is filled only when found.
		if (titleAmountText != null)
			titleAmountText.setText(StringUtils.getString(this.context,
					R.string.TEXT_SALES)
					+ ViewUtils.getSalesUnit());
		// quantity
		quantityPlanText = (TextView) rowView.findViewById(R.id.tvQuantityPlan);
		quantityAttainText = (TextView) rowView
				.findViewById(R.id.tvQuantityAttain);
		quantityRemainText = (TextView) rowView
				.findViewById(R.id.tvQuantityRemain);
		quantityProgressText = (TextView) rowView
				.findViewById(R.id.tvQuantityProgress);
		kpiLayout = (LinearLayout) rowView.findViewById(R.id.layKPI);
	}

	/**
	 * Binding values and styling
	 */
	public void bindRow(ProductItem dto) {
		// The group and supervisor parts are hidden on each bind so the row always reads as a
		// total.
		groupLayout.setVisibility(View.GONE);
		monitoringText.setVisibility(View.GONE);
		groupNameText.setVisibility(View.GONE);
		titleTotalText.setVisibility(View.VISIBLE);

		// binding amount
		if (dto != null) {
			amountPlanText.setText(DateUtils.formatNumber(
					Double.valueOf(dto.getAmountPlan()), "f"));
			amountAttainText.setText(DateUtils.formatNumber(
					Double.valueOf(dto.getAmount()), "f"));
			amountRemainText.setText(DateUtils.formatNumber(
					Double.valueOf(dto.getAmountDiff()), "f"));

			// As in group rows, a zero plan shows 0% instead of the stored percent.
			if (dto.getAmountPlan() > 0.0) {
				amountProgressText.setText(DateUtils.formatPercent(dto.getAmountPercent())
						+ DateUtils.getString(R.string.TEXT_PERCENT));
			} else {
				amountProgressText.setText("0%");
			}

			// binding quantity
			quantityPlanText.setText(DateUtils
					.formatNumber(dto.getQuantityPlan()));
			quantityAttainText.setText(DateUtils.formatNumber(dto.getQuantity()));
			quantityRemainText.setText(DateUtils.formatNumber(dto.getQuantityDiff()));
			if (dto.getQuantityPlan() > 0) {
				quantityProgressText.setText(DateUtils.formatPercent(dto.getQuantityPercent())
						+ DateUtils.getString(R.string.TEXT_PERCENT));
			} else {
				quantityProgressText.setText("0%");
			}
		}

		// Bold text marks this as the total line, and it is applied on every bind.
		amountPlanText.setTypeface(null, Typeface.BOLD);
		amountAttainText.setTypeface(null, Typeface.BOLD);
		amountRemainText.setTypeface(null, Typeface.BOLD);
		amountProgressText.setTypeface(null, Typeface.BOLD);

		quantityPlanText.setTypeface(null, Typeface.BOLD);
		quantityAttainText.setTypeface(null, Typeface.BOLD);
		quantityRemainText.setTypeface(null, Typeface.BOLD);
		quantityProgressText.setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Hides the value columns and the KPI block and shows the message on white. titleTotalText and
	 * the group layout are left as they are, and bindRow does not make the hidden figures visible
	 * again.
	 */
	public void showNotice(String notice) {
		monitoringText.setVisibility(View.GONE);
		groupNameText.setVisibility(View.GONE);
		amountPlanText.setVisibility(View.GONE);
		amountAttainText.setVisibility(View.GONE);
		amountRemainText.setVisibility(View.GONE);
		amountProgressText.setVisibility(View.GONE);
		quantityPlanText.setVisibility(View.GONE);
		quantityAttainText.setVisibility(View.GONE);
		quantityRemainText.setVisibility(View.GONE);
		quantityProgressText.setVisibility(View.GONE);
		kpiLayout.setVisibility(View.GONE);
		notifyNullText.setVisibility(View.VISIBLE);
		notifyNullText.setBackgroundColor(DateUtils.getColor(R.color.WHITE));
		notifyNullText.setText(notice);
	}
}
