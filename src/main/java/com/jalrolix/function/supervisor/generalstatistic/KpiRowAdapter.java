/*
 * Turns the fragment's KpiStaffRow list into list rows. Each row shows a routing-code label, a
 * staff label, and one line per KPI with plan and attained values. getView inflates a row once,
 * caches its child views in a RowHolder stored as the view tag, then bindRow fills the labels and
 * bindKpiRows rebuilds the KPI lines on every bind. GlobalInfo's getAmountCalByObject decides
 * which label is clickable and highlighted: 2 for the routing code, 1 for the staff label. A click
 * reads the row position from the label's tag and passes that row to the fragment's onItemClick
 * with the adapter's report type.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import android.content.Context;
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
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.KpiItem;
import com.jalrolix.function.dto.view.KpiStaffRow;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class KpiRowAdapter extends BaseAdapter implements View.OnClickListener {
    // context
    private Context context;
    /**
     * The same list object the fragment refills, so changes on either side show up here.
     */
    private ArrayList<KpiStaffRow> items;
    private int reportType;
    private KpiReportFragment listener;
    /**
     * Supplies KPI names and decimal places by index; replaced through setKpiList when new report
     * data arrives.
     */
    private ArrayList<KpiItem> kpiList;

    public KpiRowAdapter(Context context, int reportType, ArrayList<KpiStaffRow> items, ArrayList<KpiItem> kpiList,
            KpiReportFragment listener) {
        super();
        this.context = context;
        this.reportType = reportType;
        this.items = items;
        this.kpiList = kpiList;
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
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    /**
     * If newItems is the same list object as items, clearing first leaves it empty.
     */
    public void updateItems(ArrayList<KpiStaffRow> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * kpiNameView, planView and attainView are rewritten for each KPI line, so after binding they
     * refer to the row's last line.
     */
    public static class RowHolder {
        public View view;
        public TextView routingCodeView;
        public TextView staffInfoView;
        public LinearLayout kpiLayout;
        public TextView planView;
        public TextView attainView;
        public TextView kpiNameView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        RowHolder holder = null;
        KpiStaffRow item = (KpiStaffRow) getItem(position);
        if (v == null) {
            // The cast requires the context to be a GlobalBaseActivity.
            LayoutInflater vi = (LayoutInflater) ((GlobalBaseActivity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.rpt_layout_report_kpi_row, null);
            holder = new RowHolder();
            bindRowViews(v, holder);
            v.setTag(holder);
        } else {
            // A recycled row keeps the click listener set when it was built; labels and KPI lines
            // are rebound below.
            holder = (RowHolder) v.getTag();
        }
        bindRow(position, holder, item);
        return v;
    }

    private void bindRowViews(View row, RowHolder holder) {
        holder.view = row;
        holder.routingCodeView = (TextView) row.findViewById(R.id.tvRoutingCode);
        holder.staffInfoView = (TextView) row.findViewById(R.id.tvStaffInfo);
        // Only one label gets this adapter as click listener: the routing code for 2, the staff
        // label for 1, neither for any other value.
        if (GlobalInfo.getInstance().getAmountCalByObject() == 2) {
            holder.routingCodeView.setOnClickListener(this);
        } else if (GlobalInfo.getInstance().getAmountCalByObject() == 1) {
            holder.staffInfoView.setOnClickListener(this);
        }
        holder.kpiLayout = (LinearLayout) row.findViewById(R.id.layKPI);
    }

    private void bindRow(int position, RowHolder holder, KpiStaffRow item) {
        // Draws the routing-code heading in black followed by a space and the code in the colour
        // from pickTextColor. An empty or null code clears the text.
        if (!StringUtils.isNullOrEmpty(item.routingCode)) {
            SpannableBuilder objSpan = new SpannableBuilder();
            if (!AppConfig.isMockEnabled()) {
                objSpan.append(StringUtils.getString(context, R.string.TEXT_HEADER_TABLE_ROUTING_CODE_COLON),
                        BitmapUtil.getColor2(R.color.BLACK), 0);
                objSpan.append(" " + item.routingCode, pickTextColor(true), 0);
            } else {
                objSpan.append(StringUtils.getString(context, R.string.TEXT_HEADER_TABLE_ROUTING_CODE_COLON),
                        BitmapUtil.getColor2(R.color.BLACK), 0);
                objSpan.append(" " + item.routingCode, pickTextColor(true), 0);
            }
            holder.routingCodeView.setText(objSpan.build());
        } else {
            holder.routingCodeView.setText("");
        }
        // onClick reads this position tag, so it is reset on every bind to follow row recycling.
        holder.routingCodeView.setTag(position);
        if (!StringUtils.isNullOrEmpty(item.staffCode)) {
            SpannableBuilder objSpan = new SpannableBuilder();
            if (AppConfig.isMockEnabled()) {
                objSpan.append(StringUtils.getString(context, R.string.TEXT_FEEDBACK_LABEL_STAFF_NAME),
                        BitmapUtil.getColor2(R.color.BLACK), 0);
                // Shows the staff heading, then " code - name" in the colour from pickTextColor.
                objSpan.append(" " + item.staffCode + " - " + item.staffName, pickTextColor(false),
                        0);
            } else {
                objSpan.append(StringUtils.getString(context, R.string.TEXT_FEEDBACK_LABEL_STAFF_NAME),
                        BitmapUtil.getColor2(R.color.BLACK), 0);
                objSpan.append(" " + item.staffCode + " - " + item.staffName, pickTextColor(false),
                        0);
            }
            holder.staffInfoView.setText(objSpan.build());
        } else {
            holder.staffInfoView.setText("");
        }
        holder.staffInfoView.setTag(position);
        bindKpiRows(item, kpiList, holder);
    }

    private void bindKpiRows(KpiStaffRow item, ArrayList<KpiItem> kpiList, RowHolder holder) {
        // Lines are rebuilt from scratch on each bind, since a recycled row may still hold another
        // staff's lines.
        holder.kpiLayout.removeAllViews();
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows with KPI values pair item.kpis at index i with kpiList at index i, so kpiList needs
        // at least as many entries. Rows without values get one zero-valued line per kpiList
        // entry.
        if (item.kpis.size() > 0) {
            for (int i = 0; i < item.kpis.size(); i++) {
                KpiItem row = item.kpis.get(i);
                View kpiView;
                if (AppConfig.isMockEnabled()) {
                    // The layout depends on the mock setting. Passing kpiLayout with false gives
                    // the line its layout parameters without attaching it until addView.
                    kpiView = vi.inflate(R.layout.rpt_layout_kpi_row, holder.kpiLayout, false);
                } else {
                    kpiView = vi.inflate(R.layout.gst_layout_general_statistics_kpi_row, holder.kpiLayout, false);
                }
                if (!AppConfig.isMockEnabled()) {
                    holder.kpiNameView = (TextView) kpiView.findViewById(R.id.tvKPIName);
                    holder.kpiNameView.setText(
                          kpiList.get(i).kpiName.substring(0, 1).toUpperCase() 
                        + kpiList.get(i).kpiName.substring(1).toLowerCase()
                    );
                }
                holder.planView = (TextView) kpiView.findViewById(R.id.tvKPIPlan);
                holder.kpiNameView = (TextView) kpiView.findViewById(R.id.tvKPIName);
                // The name is set on every path here; an empty kpiName throws at substring(0, 1).
                holder.kpiNameView.setText(
                    kpiList.get(i).kpiName.substring(0, 1).toUpperCase() +
                    kpiList.get(i).kpiName.substring(1).toLowerCase()
                );
                // The attained field id differs by layout: tvKPIDone in one, tvKPIAttain in the
                // other.
                if (AppConfig.isMockEnabled()) {
                    holder.attainView = (TextView) kpiView.findViewById(R.id.tvKPIDone);
                } else {
                    holder.attainView = (TextView) kpiView.findViewById(R.id.tvKPIAttain);
                }
                holder.planView.setText(
                    DateUtils.formatNumber(Double.valueOf(row.valuePlan), "f", kpiList.get(i).decimalPlace)
                );
                holder.attainView.setText(
                    DateUtils.formatNumber(Double.valueOf(row.value), "f", kpiList.get(i).decimalPlace)
                );
                holder.kpiLayout.addView(kpiView);
            }
        } else {
            for (int i = 0; i < kpiList.size(); i++) {
                View kpiView;
                if (AppConfig.isMockEnabled()) {
                    kpiView = vi.inflate(R.layout.rpt_layout_kpi_row, holder.kpiLayout, false);
                } else {
                    kpiView = vi.inflate(R.layout.gst_layout_general_statistics_kpi_row, holder.kpiLayout, false);
                }
                if (!AppConfig.isMockEnabled()) {
                    holder.kpiNameView = (TextView) kpiView.findViewById(R.id.tvKPIName);
                    holder.kpiNameView.setText(
                        kpiList.get(i).kpiName.substring(0, 1).toUpperCase() 
                        + kpiList.get(i).kpiName.substring(1).toLowerCase()
                    );
                    holder.planView = (TextView) kpiView.findViewById(R.id.tvKPIPlan);
                }
                holder.planView = (TextView) kpiView.findViewById(R.id.tvKPIPlan);
                if (AppConfig.isMockEnabled()) {
                    holder.attainView = (TextView) kpiView.findViewById(R.id.tvKPIDone);
                    holder.attainView = (TextView) kpiView.findViewById(R.id.tvKPIAttain);
                    holder.planView.setText(
                        DateUtils.formatNumber(Double.valueOf(0), "f", kpiList.get(i).decimalPlace)
                    );
                    holder.attainView.setText(
                        DateUtils.formatNumber(Double.valueOf(0), "f", kpiList.get(i).decimalPlace)
                    );
                } else {
                    holder.attainView = (TextView) kpiView.findViewById(R.id.tvKPIAttain);
                }
                // Both values show zero formatted with the KPI's decimal places, whichever branch
                // ran above.
                holder.planView.setText(
                    DateUtils.formatNumber(Double.valueOf(0), "f", kpiList.get(i).decimalPlace)
                );
                holder.attainView.setText(
                    DateUtils.formatNumber(Double.valueOf(0), "f", kpiList.get(i).decimalPlace)
                );
                holder.kpiLayout.addView(kpiView);
            }
        }
    }

    /**
     * Returns the highlight colour for the clickable label under the same 2/1 rule as
     * bindRowViews, else black. For example, with value 2 the routing code is highlighted and the
     * staff text stays black.
     */
    private int pickTextColor(boolean isRouting) {
        if (isRouting && GlobalInfo.getInstance().getAmountCalByObject() == 2) {
            return BitmapUtil.getColor2(R.color.COLOR_USER_NAME);
        } else if (!isRouting && GlobalInfo.getInstance().getAmountCalByObject() == 1) {
            return BitmapUtil.getColor2(R.color.COLOR_USER_NAME);
        }
        return BitmapUtil.getColor2(R.color.BLACK);
    }

    public void setKpiList(ArrayList<KpiItem> kpiList) {
        this.kpiList = kpiList;
    }

    @Override
    public void onClick(View v) {
        // bindRow tags each label with its Integer position, so the cast holds; a tag whose text
        // is empty falls back to position 0.
        int position = StringUtils.isNullOrEmpty(v.getTag().toString()) ? 0 : (Integer) v.getTag();
        // Only the two label views are forwarded, together with the row at the tagged position.
        if (v.getId() == R.id.tvRoutingCode || v.getId() == R.id.tvStaffInfo) {
            if (null != this.listener) {
                this.listener.onItemClick(this.reportType, v, items.get(position));
            }
        }
    }
}
