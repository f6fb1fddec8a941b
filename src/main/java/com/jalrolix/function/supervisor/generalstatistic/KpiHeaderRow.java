/*
 * Builds a summary row for the top of the KPI table. It reuses the staff-row layout, hides the
 * routing and staff labels, shows a total title, and lists one line per KPI with plan and attained
 * values. The constructor inflates the layout into this row and caches its child views. bindKpis
 * switches visibility and rebuilds the KPI lines. showMessage instead hides the content and shows
 * a text notice. planView, attainView and kpiNameView are overwritten for each KPI line, so after
 * a rebuild they refer to the last line only.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.KpiItem;
import com.jalrolix.function.dto.view.KpiStaffRow;
import com.jalrolix.function.util.DateUtils;

import java.util.ArrayList;

public class KpiHeaderRow extends TableRow {
    public View rootView;
    public TextView routingCodeView;
    public TextView staffInfoView;
    public LinearLayout kpiLayout;
    public TextView planView;
    public TextView attainView;
    public TextView kpiNameView;
    public TextView notifyNullView;
    private Context context;
    public TextView titleTotalView;

    public KpiHeaderRow(Context context) {
        super(context);
        this.context = context;
        LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this row as root attaches the layout to it, and inflate then returns the row
        // itself, so rootView is this row.
        rootView = vi.inflate(R.layout.rpt_layout_report_kpi_row, this);
        notifyNullView = (TextView) rootView.findViewById(R.id.tvNotifyNull);
        routingCodeView = (TextView) rootView.findViewById(R.id.tvRoutingCode);
        staffInfoView = (TextView) rootView.findViewById(R.id.tvStaffInfo);
        titleTotalView = (TextView) rootView.findViewById(R.id.tvTitTotal);
        kpiLayout = (LinearLayout) rootView.findViewById(R.id.layKPI);
    }

    /**
     * kpiLayout is never made visible again here, so calling this after showMessage leaves the KPI
     * lines hidden.
     */
    public void bindKpis(KpiStaffRow item, ArrayList<KpiItem> kpiList) {
        routingCodeView.setVisibility(View.GONE);
        staffInfoView.setVisibility(View.GONE);
        titleTotalView.setVisibility(View.VISIBLE);
        buildKpiRows(item, kpiList);
    }

    private void buildKpiRows(KpiStaffRow item, ArrayList<KpiItem> kpiList) {
        // Clearing first stops repeated binds from stacking duplicate lines.
        kpiLayout.removeAllViews();
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When the summary carries its own values, lines follow item.kpis while names and decimal
        // places come from kpiList at the same index. kpiList therefore needs at least as many
        // entries as item.kpis, or get(i) throws IndexOutOfBoundsException.
        if (item.kpis.size() > 0) {
            for (int i = 0; i < item.kpis.size(); i++) {
                KpiItem row = item.kpis.get(i);
                // Inflated without a parent, so the line's root layout parameters from XML are not
                // applied when it is added.
                View kpiView = vi.inflate(R.layout.gst_layout_general_statistics_kpi_row, null);
                if (!AppConfig.isMockEnabled()) {
                    kpiNameView = (TextView) kpiView.findViewById(R.id.tvKPIName);
                    // Upper-cases the first character and lower-cases the rest, e.g. "SALES
                    // VOLUME" shows as "Sales volume". An empty kpiName throws at substring(0, 1).
                    kpiNameView.setText(kpiList.get(i).kpiName.substring(0, 1).toUpperCase()
                            + kpiList.get(i).kpiName.substring(1).toLowerCase());
                    kpiNameView.setAllCaps(false);
                } else {
                    kpiNameView = (TextView) kpiView.findViewById(R.id.tvKPIName);
                    kpiNameView.setText(kpiList.get(i).kpiName.substring(0, 1).toUpperCase()
                            + kpiList.get(i).kpiName.substring(1).toLowerCase());
                    kpiNameView.setAllCaps(false);
                }
                planView = (TextView) kpiView.findViewById(R.id.tvKPIPlan);
                attainView = (TextView) kpiView.findViewById(R.id.tvKPIAttain);
                // Each value goes through Double.valueOf and is formatted with that KPI's
                // decimalPlace.
                planView.setText(
                        DateUtils.formatNumber(Double.valueOf(row.valuePlan), "f", kpiList.get(i).decimalPlace));
                attainView.setText(
                        DateUtils.formatNumber(Double.valueOf(row.value), "f", kpiList.get(i).decimalPlace));
                kpiLayout.addView(kpiView);
            }
        } else {
            // With no per-KPI values, one line is drawn per kpiList entry, with plan and attained
            // both formatted from zero.
            for (int i = 0; i < kpiList.size(); i++) {
                View kpiView = vi.inflate(R.layout.gst_layout_general_statistics_kpi_row, null);
                if (!AppConfig.isMockEnabled()) {
                    kpiNameView = (TextView) kpiView.findViewById(R.id.tvKPIName);
                    kpiNameView.setText(kpiList.get(i).kpiName);
                    // Replaces the raw name set just above with the capitalised form.
                    kpiNameView.setText(kpiList.get(i).kpiName.substring(0, 1).toUpperCase()
                            + kpiList.get(i).kpiName.substring(1).toLowerCase());
                } else {
                    kpiNameView = (TextView) kpiView.findViewById(R.id.tvKPIName);
                    kpiNameView.setText(kpiList.get(i).kpiName);
                    kpiNameView.setText(kpiList.get(i).kpiName.substring(0, 1).toUpperCase()
                            + kpiList.get(i).kpiName.substring(1).toLowerCase());
                }
                planView = (TextView) kpiView.findViewById(R.id.tvKPIPlan);
                attainView = (TextView) kpiView.findViewById(R.id.tvKPIAttain);
                planView.setText(
                        DateUtils.formatNumber(Double.valueOf(0), "f", kpiList.get(i).decimalPlace));
                attainView.setText(
                        DateUtils.formatNumber(Double.valueOf(0), "f", kpiList.get(i).decimalPlace));
                kpiLayout.addView(kpiView);
            }
        }
    }

    /**
     * Swaps the row content for a text notice on a white background; the total title's visibility
     * is left as it was.
     */
    public void showMessage(String message) {
        routingCodeView.setVisibility(View.GONE);
        staffInfoView.setVisibility(View.GONE);
        kpiLayout.setVisibility(View.GONE);
        notifyNullView.setVisibility(View.VISIBLE);
        notifyNullView.setBackgroundColor(DateUtils.getColor(R.color.WHITE));
        notifyNullView.setText(message);
    }
}
