/*
 * Builds the totals row shown as the list header of the progress report, and can also show a
 * message row. It inflates the same row layout the adapter uses and keeps direct references to its
 * columns. bindData fills the amount and quantity columns from a RoutingStaffAmount, shows the
 * total title and hides the routing and staff columns. showMessage hides every data column and the
 * KPI layout and shows only the notice text.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.RoutingStaffAmount;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

/**
 * A TableRow that inflates its layout into itself, so one instance can be passed straight to
 * ListView.addHeaderView.
 */
public class ProgressReportRow extends TableRow {
    private Context context;
    /** root view */
    public View rootView;
    /** thông báo code khi null */
    public TextView notifyText;
    /** tên cột số tuyến */
    public TextView routingCodeText;
    /** tên cột nhan vien */
    public TextView staffInfoText;
    public TextView titTotalText;
    /** tên cột KH Doanh So */
    public TextView amountPlanText;
    public TextView amountAttainText;
    public TextView amountRemainText;
    public TextView amountProgressText;
    public TextView titAmountText;
    public TextView quantityPlanText;
    public TextView quantityAttainText;
    public TextView quantityRemainText;
    public TextView quantityProgressText;
    public LinearLayout kpiLayout;
    public TextView extraTextOne;
    public TextView extraTextTwo;
    public TextView extraTextThree;

    // 1 row tinh tong
    public ProgressReportRow(Context context) {
        super(context);
        this.context = context;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the parent attaches the layout's children to this row, and
        // rootView is the row itself.
        rootView = vi.inflate(R.layout.rpt_layout_progress_report_row, this);

        notifyText = (TextView) rootView.findViewById(R.id.tvNotifyNull);
        routingCodeText = (TextView) rootView.findViewById(R.id.tvRoutingCode);
        staffInfoText = (TextView) rootView.findViewById(R.id.tvStaffInfo);
        titTotalText = (TextView) rootView.findViewById(R.id.tvTitTotal);
        amountPlanText = (TextView) rootView.findViewById(R.id.tvAmountPlan);
        amountAttainText = (TextView) rootView.findViewById(R.id.tvAmountAttain);
        amountRemainText = (TextView) rootView.findViewById(R.id.tvAmountRemain);
        amountProgressText = (TextView) rootView.findViewById(R.id.tvAmountProgress);
        titAmountText = (TextView) rootView.findViewById(R.id.tvTitAmount);
        // With mock mode off, the amount title reads the sales text plus the sales unit; the null
        // check allows layouts without this view.
        if (!AppConfig.isMockEnabled()) {
            if (titAmountText != null) {
                titAmountText.setText(StringUtils.getString(context, R.string.TEXT_SALES)
                        + ViewUtils.getSalesUnit());
            }
        }
        quantityPlanText = (TextView) rootView.findViewById(R.id.tvQuantityPlan);
        quantityAttainText = (TextView) rootView.findViewById(R.id.tvQuantityAttain);
        quantityRemainText = (TextView) rootView.findViewById(R.id.tvQuantityRemain);
        quantityProgressText = (TextView) rootView.findViewById(R.id.tvQuantityProgress);
        kpiLayout = (LinearLayout) rootView.findViewById(R.id.layKPI);
    }

    /**
     * The total row replaces the per-row labels with the total title; amounts are formatted with
     * "f", quantities without it.
     */
    public void bindData(RoutingStaffAmount dto) {
        titTotalText.setVisibility(View.VISIBLE);
        routingCodeText.setVisibility(View.GONE);
        staffInfoText.setVisibility(View.GONE);
        amountPlanText.setText(DateUtils.formatNumber(dto.amountPlan, "f"));
        amountAttainText.setText(DateUtils.formatNumber(dto.amount, "f"));
        amountRemainText.setText(DateUtils.formatNumber(dto.amountDiff, "f"));
        // The percentage is shown for any plan of 0 or more, including 0, while the adapter rows
        // need a plan above 0.
        if (dto.amountPlan >= 0) {
            amountProgressText.setText(DateUtils.formatPercent(dto.status)
                    + DateUtils.getString(R.string.TEXT_PERCENT));
        } else {
            amountProgressText.setText("");
        }

        quantityPlanText.setText(DateUtils.formatNumber(dto.quantityPlan));
        quantityAttainText.setText(DateUtils.formatNumber(dto.quantity));
        quantityRemainText.setText(DateUtils.formatNumber(dto.quantityDiff));

        if (dto.quantityPlan >= 0) {
            quantityProgressText.setText(DateUtils.formatPercent(dto.quantityStatus)
                    + DateUtils.getString(R.string.TEXT_PERCENT));
        } else {
            quantityProgressText.setText("");
        }
    }

    /**
     * Hides the data columns and the KPI layout so only the notice text shows, on a white
     * background, in place of the figures.
     */
    public void showMessage(String msg) {
        routingCodeText.setVisibility(View.GONE);
        staffInfoText.setVisibility(View.GONE);
        amountPlanText.setVisibility(View.GONE);
        amountAttainText.setVisibility(View.GONE);
        amountRemainText.setVisibility(View.GONE);
        amountProgressText.setVisibility(View.GONE);
        quantityPlanText.setVisibility(View.GONE);
        quantityAttainText.setVisibility(View.GONE);
        quantityRemainText.setVisibility(View.GONE);
        quantityProgressText.setVisibility(View.GONE);
        kpiLayout.setVisibility(View.GONE);
        notifyText.setVisibility(View.VISIBLE);
        notifyText.setBackgroundColor(DateUtils.getColor(R.color.WHITE));
        notifyText.setText(msg);
    }

}
