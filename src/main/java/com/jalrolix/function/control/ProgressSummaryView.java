/*
 * A fixed-layout report row. The constructor inflates it and caches its views. renderRow derives
 * the remaining values from one staff's data and hands everything to renderSummary, which formats
 * each number and colours the sold share. The total row calls renderSummary directly with sums, so
 * row stays null and taps on it do nothing. percentProgress is set once and is the threshold every
 * render compares against.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.AccSaleProgressDto;
import com.jalrolix.function.util.DateUtils;

/**
 * Row of the accumulated sales progress report (one staff), or its total row: planned and sold
 * outlets, amounts, quantities, what remains and the share sold, in red when it is behind the
 * expected progress of the month. A tap on a staff row sends the row's action with the row to the
 * listener.
 */
public class ProgressSummaryView extends LinearLayout implements View.OnClickListener {
	private final int clickAction;
	private final ItemClickListener listener;
	/**
	 * Compared directly with the sold share, which is a percentage (100 means the plan is met), so
	 * it must be given on that scale.
	 */
	private final double percentProgress;
	private final TextView codeView;
	private final TextView nameView;
	private final TextView planValueView;
	private final TextView soldValueView;
	private final TextView planAmountView;
	private final TextView soldAmountView;
	private final TextView remainAmountView;
	private final TextView soldPercentView;
	private final TextView extraAmountView;
	private final TextView otherAmountView;
	private final TextView planQuantityView;
	private final TextView soldQuantityView;
	private final TextView remainQuantityView;
	private final TextView shortfallView;
	private AccSaleProgressDto.ProgressRowDto row;

	/**
	 * percentProgress: the share of the month gone, the progress a staff should have reached.
	 */
	public ProgressSummaryView(Context context, int clickAction, ItemClickListener listener, double percentProgress) {
		super(context);
		this.clickAction = clickAction;
		this.listener = listener;
		this.percentProgress = percentProgress;
		LayoutInflater.from(context).inflate(R.layout.layout_progress_summary_view, this, true);
		codeView = (TextView) findViewById(R.id.tvStaffCode);
		nameView = (TextView) findViewById(R.id.tvStaffName);
		planValueView = (TextView) findViewById(R.id.tvPlanValue);
		soldValueView = (TextView) findViewById(R.id.tvSoldValue);
		planAmountView = (TextView) findViewById(R.id.tvPlanAmount);
		soldAmountView = (TextView) findViewById(R.id.tvSoldAmount);
		remainAmountView = (TextView) findViewById(R.id.tvRemainAmount);
		soldPercentView = (TextView) findViewById(R.id.tvSoldPercent);
		extraAmountView = (TextView) findViewById(R.id.tvExtraAmount);
		otherAmountView = (TextView) findViewById(R.id.tvOtherAmount);
		planQuantityView = (TextView) findViewById(R.id.tvPlanQuantity);
		soldQuantityView = (TextView) findViewById(R.id.tvSoldQuantity);
		remainQuantityView = (TextView) findViewById(R.id.tvRemainQuantity);
		shortfallView = (TextView) findViewById(R.id.tvShortfall);
		// Rows built without a listener never become clickable, so onClick can call the listener
		// without a null check.
		if (listener != null) {
			setOnClickListener(this);
		}
	}

	/**
	 * Shows one staff's row; what remains is never below 0.
	 */
	public void renderRow(AccSaleProgressDto.ProgressRowDto row) {
		this.row = row;
		// Each remainder is clipped at 0: plan 100 and sold 120 give 0, not -20. The last argument
		// is the outlet shortfall, plan value minus sold value.
		renderSummary(row.staffCode, row.staffName, row.planValue, row.soldValue, row.planAmount, row.soldAmount,
				Math.max(0, row.planAmount - row.soldAmount), row.extraAmount, row.otherAmount, row.planQuantity,
				row.soldQuantity, Math.max(0, row.planQuantity - row.soldQuantity),
				Math.max(0, row.planValue - row.soldValue));
	}

	/**
	 * Shows the values given (the total row gives the sums).
	 */
	public void renderSummary(String code, CharSequence name, long planValue, long soldValue, double planAmount,
			double soldAmount, double remainAmount, double extraAmount, double otherAmount, long planQuantity,
			long soldQuantity, long remainQuantity, long shortfall) {
		codeView.setText(code);
		nameView.setText(name);
		planValueView.setText(DateUtils.formatNumber(planValue));
		soldValueView.setText(DateUtils.formatNumber(soldValue));
		planAmountView.setText(DateUtils.formatNumber(planAmount, ""));
		soldAmountView.setText(DateUtils.formatNumber(soldAmount, ""));
		remainAmountView.setText(DateUtils.formatNumber(remainAmount, ""));
		// Share sold in percent: plan 200 and sold 150 give 75.0. With no plan, any sale counts as
		// 100 and no sale as 0, which avoids dividing by zero.
		double soldPercent = planAmount > 0 ? 100.0 * soldAmount / planAmount : soldAmount > 0 ? 100 : 0;
		soldPercentView.setText(DateUtils.formatPercent(soldPercent) + "%");
		// A row behind schedule shows red: 75.0 against a percentProgress of 80 is red, and 85.0
		// is black.
		soldPercentView.setTextColor(soldPercent < percentProgress ? Color.RED : Color.BLACK);
		extraAmountView.setText(DateUtils.formatNumber(extraAmount, ""));
		otherAmountView.setText(DateUtils.formatNumber(otherAmount, ""));
		planQuantityView.setText(DateUtils.formatNumber(planQuantity));
		soldQuantityView.setText(DateUtils.formatNumber(soldQuantity));
		remainQuantityView.setText(DateUtils.formatNumber(remainQuantity));
		shortfallView.setText(DateUtils.formatNumber(shortfall));
	}

	@Override
	public void onClick(View v) {
		// Only rows set through renderRow react to a tap, and they pass their row data.
		if (row != null) {
			listener.onItemClick(clickAction, this, row);
		}
	}
}
