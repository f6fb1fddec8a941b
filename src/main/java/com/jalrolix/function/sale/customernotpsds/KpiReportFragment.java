/*
 * Shows the staff member's KPI report. The first view creation sends request 204 with the staff
 * and shop ids. onDataEvent copies the result into the KpiReportData made in onCreate, sets the
 * day and progress texts, redraws both progress bars and adds a KpiRowView for the daily or
 * accumulated row. The report type, the loaded flag and the summary live on the fragment, so
 * onResume redraws a recreated view without a new request, and broadcast 9 reloads while the
 * fragment is visible.
 */
package com.jalrolix.function.sale.customernotpsds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.view.KpiReportData;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

public class KpiReportFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener,
        OnChartValueSelectedListener {
    public final static String TAG = KpiReportFragment.class.getName();

    private int selectedReportType = 0;
    private boolean loaded;
    private String reportDate = "";

    private LinearLayout reportLayout;
    private TextView planDateText;
    private TextView soldDateText;
    private TextView progressText;
    private RadioGroup reportTypeGroup;
    private RadioButton dailyButton;
    private RadioButton accumulationButton;
    private LinearLayout relocateLayout;

    private TextView kpiText;
    private BarChart chart;

    private ProgressBar planProgressBar;
    private ProgressBar progressBar;

    private KpiReportData summary;

    public static KpiReportFragment newInstance(Bundle args) {
        KpiReportFragment fragment = new KpiReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty summary gives refreshReport an object to read from the error path or a button
        // change before request 204 answers.
        summary = new KpiReportData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rpt_layout_kpi_view, container, false);
        // The base class wraps the inflated layout; the view it returns is the one bound and
        // returned.
        v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        bindViews(v);
        setTitle(R.string.TITLE_KPI_REPORT_VIEW);

        // Fetches once per fragment instance; after loading, view recreation relies on onResume
        // instead.
        if (!loaded) {
            loadData();
        }

        return v;
    }

    @Override
    public void onResume() {
        // Once data is loaded, a resumed fragment rebuilds the report row and both progress bars
        // from the kept summary.
        if (loaded) {
            refreshReport();
            updateProgress();
        }
        super.onResume();
    }

    private void bindViews(View v) {
        planDateText = (TextView) v.findViewById(R.id.tvPlanDate);
        soldDateText = (TextView) v.findViewById(R.id.tvSoldDate);
        progressText = (TextView) v.findViewById(R.id.tvProgress);
        reportLayout = (LinearLayout) v.findViewById(R.id.llReport);
        reportTypeGroup = (RadioGroup) v.findViewById(R.id.rgReportType);
        accumulationButton = (RadioButton) v.findViewById(R.id.rbReportAccumulation);
        dailyButton = (RadioButton) v.findViewById(R.id.rbReportDaily);
        relocateLayout = (LinearLayout) v.findViewById(R.id.ll_relocate);
        reportTypeGroup.setOnCheckedChangeListener(this);
        planProgressBar = (ProgressBar) v.findViewById(R.id.pb_plan);
        progressBar = (ProgressBar) v.findViewById(R.id.pb_progress);
        kpiText = (TextView) v.findViewById(R.id.tv_kpi_);
        chart = (BarChart) v.findViewById(R.id.bc_kpi);
        relocateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KpiReportFragment.this.onRelocateClick();
            }
        });
        // Set later, this listener replaces the fragment itself as the group's only listener; it
        // highlights the checked button, greys the other, records the type (0 daily, 1
        // accumulated) and redraws the report.
        reportTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (dailyButton.isChecked()) {
                    dailyButton.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
                    accumulationButton.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LABEL_TEXTVIEW));
                    selectedReportType = 0;
                }
                if (accumulationButton.isChecked()) {
                    accumulationButton.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
                    dailyButton.setTextColor(BitmapUtil.getColor2(R.color.COLOR_LABEL_TEXTVIEW));
                    selectedReportType = 1;
                }
                refreshReport();
            }
        });

        // Errors while labelling the buttons or restoring the choice are logged and the view still
        // comes up.
        try {
            reportDate = DateUtils.getCurrentDate("dd/MM/yyyy");
            RadioButton reportDailyButton = (RadioButton) v.findViewById(R.id.rbReportDaily);
            reportDailyButton.setText(DateUtils.getString(R.string.TEXT_REPORT_DATE) +
                    " " + reportDate);

            RadioButton reportAccumulationButton = (RadioButton) v.findViewById(R.id.rbReportAccumulation);
            reportAccumulationButton.setText(DateUtils.getString(R.string.TEXT_REPORT_ACCUMULATION) +
                    " " + reportDate);

            // The group listener is already registered, so if this changes the checked state it
            // fires and redraws the report from the current summary.
            if (selectedReportType == 0) {
                reportDailyButton.setChecked(true);
                reportDailyButton.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            } else if (selectedReportType == 1) {
                reportAccumulationButton.setChecked(true);
                reportAccumulationButton.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            }
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
        }
    }

    private void setUpFilters() {
    }

    private void setUpChart() {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * planProgressBar shows sold days out of plan days, while progressBar shows the progress value
     * on a fixed 0 to 100 scale.
     */
    private void updateProgress() {
        planProgressBar.setProgress(summary.soldDays);
        planProgressBar.setMax(summary.planDays);

        progressBar.setMax(100);
        progressBar.setProgress(summary.progress);
    }

    /**
     * Shows a loading dialog and sends request 204 with the staff id as an int and the shop id as
     * a string; onDataEvent or onErrorEvent closes the dialog.
     */
    private void loadData() {
        activity.showProgressDialog(StringUtils.getString(activity, R.string.loading));
        Bundle data = new Bundle();
        data.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        executeRequest(data, 204, SaleActionHandler.getInstance());
    }

    @Override
    public void onDataEvent(AppMessage Event) {
        switch (Event.getContext().action) {
            case 204:
                // The six fields are copied into the summary made in onCreate rather than
                // replacing that object.
                KpiReportData data = (KpiReportData) Event.getData();
                summary.kpiItems = data.kpiItems;
                summary.dailyRow = data.dailyRow;
                summary.accumulatedRow = data.accumulatedRow;
                summary.planDays = data.planDays;
                summary.soldDays = data.soldDays;
                summary.progress = data.progress;
                planDateText.setText("/" + String.valueOf(summary.planDays));
                soldDateText.setText(String.valueOf(summary.soldDays));
                progressText.setText(String.valueOf(summary.progress));
                refreshReport();
                updateProgress();
                // Set after rendering, so a later view recreation skips the request and onResume
                // redraws instead.
                loaded = true;
                activity.closeProgressDialog();
                break;
            default:
                // Other actions are left to the base class.
                super.onDataEvent(Event);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage Event) {
        super.onErrorEvent(Event);
        // Redraws from the summary held now, the empty one or the last loaded one, so a failed
        // request still leaves a row in place.
        refreshReport();
        activity.closeProgressDialog();
    }

    private void refreshReport() {
        // Clearing first keeps one row in the layout, since each call builds a new KpiRowView.
        reportLayout.removeAllViews();
        KpiRowView rowView = new KpiRowView(activity);

        if (selectedReportType == 0) {
            // Daily uses dailyRow and accumulated uses accumulatedRow; both are paired with the
            // same kpiItems list, which supplies the KPI names.
            rowView.bind(summary.dailyRow, summary.kpiItems);
        } else if (selectedReportType == 1) {
            rowView.bind(summary.accumulatedRow, summary.kpiItems);
        }
        reportLayout.addView(rowView);
    }

    @Override
    public void onItemClick(int action, View control, Object data) {
        super.onItemClick(action, control, data);
    }

    @Override
    protected void receiveBroadcast(int evt, Bundle data) {
        switch (evt) {
            case 9:
                // Event 9 reloads only while visible; otherwise the current data stays.
                if (isVisible()) {
                    loadData();
                }
                break;
            default:
                super.receiveBroadcast(evt, data);
                break;
        }
    }

}
