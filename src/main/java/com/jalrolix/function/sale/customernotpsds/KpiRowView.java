/*
 * Lists KPI lines for one staff row. bind passes the row's own kpis, which carry plan and attained
 * values, and a second list that supplies names by position; each KPI becomes one inflated line
 * added to kpiLayout. When the row has no values, every entry of the second list is listed with
 * zeros.
 */
package com.jalrolix.function.sale.customernotpsds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.KpiItem;
import com.jalrolix.function.dto.view.KpiStaffRow;
import com.jalrolix.function.util.DateUtils;

import java.util.ArrayList;

public class KpiRowView extends LinearLayout {
    private Context context;
    private View rootView;
    /**
     * Holds the row from the last bind call.
     */
    KpiStaffRow data;

    private LinearLayout kpiLayout;
    private TextView kpiNameText;
    private TextView kpiPlanText;
    private TextView kpiAttainText;

    public KpiRowView(Context context) {
        super(context);
        this.context = context;
        findViews();
    }

    private void findViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.rpt_sale_layout_kpi_row, this);
        kpiLayout = (LinearLayout) rootView.findViewById(R.id.llKPI);

    }

    public void bind(KpiStaffRow data, ArrayList<KpiItem> kpis){
        this.data = data;
        renderRows(data.kpis, kpis);
    }

    private void renderRows(ArrayList<KpiItem> kpis, ArrayList<KpiItem> kpis1) {
        // Clearing first keeps repeated calls from stacking lines.
        kpiLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (kpis.size() > 0) {
            // Names come from kpis1 at the same index, so kpis1 needs at least as many entries as
            // kpis, in matching order.
            for (int i=0; i<kpis.size(); i++ ) {
                KpiItem kpi = kpis.get(i);
                // Inflated without a parent and attached by addView below.
                View v = inflater.inflate(R.layout.gst_layout_general_statistics_kpi_row, null);
                kpiNameText = (TextView) v.findViewById(R.id.tvKPIName);
                kpiPlanText = (TextView) v.findViewById(R.id.tvKPIPlan);
                kpiAttainText = (TextView) v.findViewById(R.id.tvKPIAttain);
                // Needs a name of at least one character: the first letter is upper-cased and the
                // rest lower-cased, so TOTAL ORDERS becomes Total orders.
                kpiNameText.setText(kpis1.get(i).kpiName.substring(0, 1).toUpperCase() + kpis1.get(i).kpiName.substring(1).toLowerCase());
                // Decimal places come from the value entry.
                kpiPlanText.setText(DateUtils.formatNumber(kpi.valuePlan, "f", kpi.decimalPlace));
                kpiAttainText.setText(DateUtils.formatNumber(kpi.value, "f", kpi.decimalPlace));
                kpiLayout.addView(v);
            }
        } else {
            // No values yet: list every KPI with zero plan and attainment
            for (int i = 0; i < kpis1.size(); i++ ) {
                View v = inflater.inflate(R.layout.gst_layout_general_statistics_kpi_row, null);
                kpiNameText = (TextView) v.findViewById(R.id.tvKPIName);
                kpiPlanText = (TextView) v.findViewById(R.id.tvKPIPlan);
                kpiAttainText = (TextView) v.findViewById(R.id.tvKPIAttain);
                kpiNameText.setText(kpis1.get(i).kpiName.substring(0, 1).toUpperCase() + kpis1.get(i).kpiName.substring(1).toLowerCase());
                // Here the decimal places come from the name list, since there is no value entry.
                kpiPlanText.setText(DateUtils.formatNumber(0.0, "f", kpis1.get(i).decimalPlace));
                kpiAttainText.setText(DateUtils.formatNumber(0.0, "f", kpis1.get(i).decimalPlace));
                kpiLayout.addView(v);
            }
        }
    }
}
