/*
 * Backs the row list of the progress report: each item is a route/staff record whose sales
 * amounts, quantities and completion percentages are written into a recycled row view. getView
 * inflates a row only when no recycled view is given, caches its TextViews in a ViewHolder through
 * initViews, then always calls bindRow. Only one label column is clickable. It is chosen from
 * GlobalInfo.getAmountCalByObject(), and getTextColor uses the same setting to colour it. A click
 * reads the row position stored in the view tag and passes that record, with reportType, to the
 * owning ProgressReportFragment.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.RoutingStaffAmount;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * ListView adapter whose item list is held by reference, so changes the caller makes to that list
 * show after notifyDataSetChanged.
 */
public class ProgressReportAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * The fragment passes its own rows list here, so its clear/addAll in refreshView and this
     * adapter read the same list.
     */
    private ArrayList<RoutingStaffAmount> items;
    /**
     * Receives row clicks; onClick checks it for null before calling it.
     */
    private ProgressReportFragment listener;
    /**
     * Passed back unchanged as the action code of onItemClick, so the fragment can tell which
     * report the click came from.
     */
    private int reportType;

    public ProgressReportAdapter(Context context, int reportType, ArrayList<RoutingStaffAmount> items, ProgressReportFragment listener) {
        this.context = context;
        this.reportType = reportType;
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
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0L;
    }

    /**
     * Replaces the contents of the shared list in place rather than swapping the reference, then
     * asks the list to redraw.
     */
    public void setItems(ArrayList<RoutingStaffAmount> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a recycled row from the ListView; when it is non-null its holder is
        // reused and only the data is bound again.
        View v = convertView;
        ViewHolder holder = null;
        final RoutingStaffAmount dto = (RoutingStaffAmount) getItem(position);

        if (v == null) {
            holder = new ViewHolder();
            // The context must be a GlobalBaseActivity or this cast throws; the fragment passes
            // its attached activity, which meets this.
            LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.rpt_layout_progress_report_row, null);
            initViews(v, holder);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Runs for both new and recycled rows, so every field and tag of a reused row is
        // overwritten with the data for this position.
        bindRow(position, holder, dto);
        return v;
    }

    /**
     * Runs once per inflated row, so click listeners and the sales-unit title are set only when
     * the view is created, not on each bind.
     */
    private void initViews(View row, ViewHolder holder) {

        holder.rootView = row;
        holder.routingCodeView = (TextView) row.findViewById(R.id.tvRoutingCode);
        holder.staffInfoView = (TextView) row.findViewById(R.id.tvStaffInfo);
        // A setting of 2 makes the routing-code column clickable and 1 makes the staff column
        // clickable; any other value leaves both inert.
        if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
            holder.routingCodeView.setOnClickListener(this);
        } else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
            holder.staffInfoView.setOnClickListener(this);
        }
        holder.amountPlanView = (TextView) row.findViewById(R.id.tvAmountPlan);
        holder.amountAttainView = (TextView) row.findViewById(R.id.tvAmountAttain);
        holder.amountRemainView = (TextView) row.findViewById(R.id.tvAmountRemain);
        holder.amountProgressView = (TextView) row.findViewById(R.id.tvAmountProgress);

        holder.titAmountView = (TextView) row.findViewById(R.id.tvTitAmount);
        // With mock mode off, the amount title is the sales text followed by the sales unit; the
        // null check allows layouts without that view.
        if (!AppConfig.isMockEnabled()) {
            if (holder.titAmountView != null) {
                holder.titAmountView.setText(StringUtils.getString(context, R.string.TEXT_SALES)
                        + ViewUtils.getSalesUnit());
            }
        }
        holder.quantityPlanView = (TextView) row.findViewById(R.id.tvQuantityPlan);
        holder.quantityAttainView = (TextView) row.findViewById(R.id.tvQuantityAttain);
        holder.quantityRemainView = (TextView) row.findViewById(R.id.tvQuantityRemain);
        holder.quantityProgressView = (TextView) row.findViewById(R.id.tvQuantityProgress);
        holder.kpiLayout = (LinearLayout) row.findViewById(R.id.layKPI);

    }

    /**
     * Builds each label as a black prefix plus a coloured value, then fills the amount columns
     * (formatted with "f") and the quantity columns.
     */
    private void bindRow(int postion, ViewHolder holder, RoutingStaffAmount dto) {

        // Set ma tuyen
        if (!StringUtils.isNullOrEmpty(dto.routingCode)) {
            SpannableBuilder builder = new SpannableBuilder();
            if (!AppConfig.isMockEnabled()) {
                builder.append(StringUtils.getString(context, R.string.TEXT_HEADER_TABLE_ROUTING_CODE_COLON), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
                // Passing true selects the highlight colour only when the routing column is the
                // clickable one.
                builder.append(" " + dto.routingCode, getTextColor(true), Typeface.NORMAL);
            } else {
                builder.append(StringUtils.getString(context, R.string.TEXT_HEADER_TABLE_ROUTING_CODE_COLON), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
                builder.append(" " + dto.routingCode, getTextColor(true), Typeface.NORMAL);
            }
            holder.routingCodeView.setText(builder.build());
        } else {
            holder.routingCodeView.setText("");
        }

        // The position is stored on every bind so that a recycled row reports its current position
        // to onClick, not the one it was created for.
        holder.routingCodeView.setTag(Integer.valueOf(postion));
        // Set nhan vien
        if (!StringUtils.isNullOrEmpty(dto.staffCode)) {
            SpannableBuilder builder = new SpannableBuilder();
            if (AppConfig.isMockEnabled()) {
                builder.append(StringUtils.getString(context, R.string.TEXT_LABEL_STAFF), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
                // Produces, for example, code "S01" and name "North" as the text " S01 - North"
                // after the staff label.
                builder.append(" " + dto.staffCode + " - " + dto.staffName, getTextColor(false), Typeface.NORMAL);
            } else {
                builder.append(StringUtils.getString(context, R.string.TEXT_FEEDBACK_LABEL_STAFF_NAME), BitmapUtil.getColor2(R.color.BLACK), Typeface.NORMAL);
                builder.append(" " + dto.staffCode + " - " + dto.staffName, getTextColor(false), Typeface.NORMAL);
            }
            holder.staffInfoView.setText(builder.build());
        } else {
            holder.staffInfoView.setText("");
        }

        holder.staffInfoView.setTag(Integer.valueOf(postion));
        holder.amountPlanView.setText(DateUtils.formatNumber(dto.amountPlan, "f"));
        holder.amountAttainView.setText(DateUtils.formatNumber(dto.amount, "f"));
        holder.amountRemainView.setText(DateUtils.formatNumber(dto.amountDiff, "f"));
        // Only a positive amount plan shows the status value; a plan of 0 or below falls to the
        // other branch.
        if (dto.amountPlan > 0) {
            holder.amountProgressView.setText(DateUtils.formatPercent(dto.status)
                    + DateUtils.getString(R.string.TEXT_PERCENT));
        } else {
            holder.amountProgressView.setText(DateUtils.formatPercent(dto.quantityStatus)
                    + DateUtils.getString(R.string.TEXT_PERCENT));
        }
        // Quantities use the formatNumber overload without the "f" argument, unlike the amount
        // columns above.
        holder.quantityPlanView.setText(DateUtils.formatNumber(dto.quantityPlan));
        holder.quantityAttainView.setText(DateUtils.formatNumber(dto.quantity));
        holder.quantityRemainView.setText(DateUtils.formatNumber(dto.quantityDiff));

        if (dto.quantityPlan > 0) {
            holder.quantityProgressView.setText(DateUtils.formatPercent(dto.quantityStatus)
                    + DateUtils.getString(R.string.TEXT_PERCENT));
        } else {
            holder.quantityProgressView.setText(DateUtils.formatPercent(dto.quantityStatus)
                    + DateUtils.getString(R.string.TEXT_PERCENT));
        }
    }

    /**
     * Returns the highlight colour for the column made clickable in initViews (routing when the
     * setting is 2, staff when it is 1) and black for the other.
     */
    private int getTextColor(boolean isRoutingCode) {
        int mycolor = 0;
        if (isRoutingCode && GlobalInfo.getInstance().getAmountCalByObject() == 2) {
            mycolor = BitmapUtil.getColor2(R.color.COLOR_USER_NAME);
        } else if (!isRoutingCode && GlobalInfo.getInstance().getAmountCalByObject() == 1) {
            mycolor = BitmapUtil.getColor2(R.color.COLOR_USER_NAME);
        } else {
            mycolor = BitmapUtil.getColor2(R.color.BLACK);
        }
        return mycolor;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in bindRow; an empty string form maps to position 0.
        int position = StringUtils.isNullOrEmpty(v.getTag().toString()) ? 0 : ((Integer) v.getTag());
        switch (v.getId()) {
            case R.id.tvRoutingCode:
                if (listener != null) {
                    // Both clickable columns forward the same record and reportType; the fragment
                    // can tell them apart only through the View argument.
                    listener.onItemClick(reportType, v, items.get(position));
                }
                break;
            case R.id.tvStaffInfo:
                if (listener != null) {
                    listener.onItemClick(reportType, v, items.get(position));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Caches the row's view lookups in the tag of each inflated row, so findViewById runs once per
     * row view and not once per bind.
     */
    public static class ViewHolder {
        public View rootView;
        public TextView routingCodeView;// so tuyen
        public TextView staffInfoView;   //nhan vien
        public TextView titAmountView;
        public TextView amountPlanView;// KH Doanh So
        public TextView amountAttainView;// TH Doanh So
        public TextView amountRemainView;// Con Lai Doanh So
        public TextView amountProgressView;// %HT Doanh So
        public TextView quantityPlanView;// KH So Luong
        public TextView quantityAttainView;// TH So Luong
        public TextView quantityRemainView;// Con Lai So Luong
        public TextView quantityProgressView;// %HT So Luong
        public LinearLayout kpiLayout;
        public TextView extraViewOne;
        public TextView extraViewTwo;
        public TextView extraViewThree;
    }
}
