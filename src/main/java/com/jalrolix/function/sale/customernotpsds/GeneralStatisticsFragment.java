/*
 * Shows a sales statistics screen for the signed-in staff member. On the first view creation it
 * sends request 53 with the staff and shop ids. onDataEvent stores the returned StatisticsSummary,
 * then fills the day and progress texts, both progress bars and a report row. The summary, the
 * chosen report type (0 daily, 1 accumulated) and the loaded flag live on the fragment, so
 * onResume refills a recreated view from them instead of fetching again. bindViews configures and
 * fills the bar chart independently of the summary, and broadcast 9 triggers a fresh load while
 * the fragment is visible.
 */
package com.jalrolix.function.sale.customernotpsds;

import android.graphics.Color;
import android.graphics.Typeface;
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
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.view.StatisticsSummary;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class GeneralStatisticsFragment extends BaseFragment implements
        RadioGroup.OnCheckedChangeListener,
        OnChartValueSelectedListener {
    public final static String TAG = GeneralStatisticsFragment.class.getName();

    private int selectedReportType = 0;
    private boolean loaded;
    private String reportDate = "";
    private RadioGroup reportTypeGroup;

    private LinearLayout reportLayout;
    private TextView planDateText;
    private TextView soldDateText;

    protected BarChart chart;
    protected TextView saleTitle;
    private LinearLayout relocateLayout;

    private RadioButton dailyButton;
    private RadioButton accumulationButton;
    private ProgressBar planProgressBar;
    private TextView progressText;
    private StatisticsSummary summary;
    private ProgressBar soldDaysProgressBar;

    public static GeneralStatisticsFragment newInstance(Bundle args) {
        GeneralStatisticsFragment fragment = new GeneralStatisticsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty summary so refreshReport and the error path have an object to read
        // before request 53 answers.
        summary = new StatisticsSummary();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gst_layout_general_statistics_view, container, false);
        // The inflated layout is handed to the base class as a container, and the view it returns
        // is the one searched by bindViews and returned to the system.
        v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        bindViews(v);
        setTitle(R.string.TITLE_GENERAL_STATISTIC_VIEW);

        // The fetch happens once per fragment instance; when the view is recreated after loading,
        // onResume redraws the kept summary instead.
        if (!loaded) {
            loadData();
        }

        return v;
    }

    @Override
    public void onResume() {
        // The views were just bound to a fresh layout, so after a load they must be refilled from
        // the kept summary, in the same order onDataEvent uses.
        if (loaded) {
            planDateText.setText("/" + String.valueOf(summary.planDays));
            soldDateText.setText(String.valueOf(summary.soldDays));
            progressText.setText("" + summary.progress);
            refreshReport();
            updateProgress();
        }
        super.onResume();
    }

    private void bindViews(View v) {
        planDateText = (TextView) v.findViewById(R.id.tvPlanDate);
        soldDateText = (TextView) v.findViewById(R.id.tvSoldDate);
        reportLayout = (LinearLayout) v.findViewById(R.id.llReport);
        reportTypeGroup = (RadioGroup) v.findViewById(R.id.rgReportType);
        relocateLayout = (LinearLayout) v.findViewById(R.id.ll_relocate);
        progressText = (TextView) v.findViewById(R.id.tvProgress);
        soldDaysProgressBar = (ProgressBar) v.findViewById(R.id.pb_plan);
        planProgressBar = (ProgressBar) v.findViewById(R.id.pb_progress);
        saleTitle = (TextView) v.findViewById(R.id.tv_sale_);
        chart = (BarChart) v.findViewById(R.id.bc_statistics);
        dailyButton = (RadioButton) v.findViewById(R.id.rbReportDaily);
        accumulationButton = (RadioButton) v.findViewById(R.id.rbReportAccumulation);

        relocateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRelocateClick();
            }
        });
        // Any exception while building the button labels or restoring the choice is logged and
        // binding goes on, so the listeners and chart below are still set up.
        try {
            // The dd/MM/yyyy format matters: configureChart and loadChartData read the day of
            // month from its first two characters.
            reportDate = DateUtils.getCurrentDate("dd/MM/yyyy");
            RadioButton reportDailyButton = (RadioButton) v.findViewById(R.id.rbReportDaily);
            reportDailyButton.setText(DateUtils.getString(R.string.TEXT_REPORT_DATE) +
                    " " + reportDate);

            RadioButton reportAccumulationButton = (RadioButton) v.findViewById(R.id.rbReportAccumulation);
            reportAccumulationButton.setText(DateUtils.getString(R.string.TEXT_REPORT_ACCUMULATION) +
                    " " + reportDate);

            // selectedReportType survives view recreation, so this re-checks and highlights the
            // button the user last chose.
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
        reportTypeGroup.setOnCheckedChangeListener(this);

        // Must run after reportDate is set above, since the chart title and the number of bars are
        // read from its day part.
        configureChart();

        // Registered after the line above, this listener is the one the group keeps, since a
        // RadioGroup holds a single OnCheckedChangeListener; it highlights the checked button in
        // white, greys the other, records the type and redraws the report.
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
    }

    private void loadChartData() {
        // One bar with a random height for each day of the month up to the report date
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();
        // The day of month bounds the loop: with a report date whose day is 17, bars are placed at
        // x = 1 through 17.
        for (int i = 1; i <= Integer.parseInt(reportDate.substring(0, 2)); i++) {
            // Math.random() is in [0, 1), so the bar for day i lies in [0, i) and later days can
            // reach higher.
            float val = (float) (Math.random() * i);
            values.add(new BarEntry(i, val));
        }
        BarDataSet set;
        set = new BarDataSet(values, DateUtils.getString(R.string.TEXT_SALES));

        set.setColors(new int[]{com.github.mikephil.charting.utils.ColorTemplate.MATERIAL_COLORS[1]});
        set.setBarShadowColor(Color.rgb(203, 203, 203));
        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set);

        BarData data = new BarData(dataSets);
        // A width of 0.9 x-units leaves a 0.1 gap between neighbouring day bars, which sit one
        // unit apart.
        data.setBarWidth(0.9f);
        chart.setData(data);
    }

    private void configureChart() {
        // The title is the sales label, then the day of month as a plain number (parseInt drops a
        // leading zero, so 07 becomes 7), then the day label.
        saleTitle.setText(String.format(DateUtils.getString(R.string.TEXT_SALES_) + " "
                + Integer.parseInt(reportDate.substring(0, 2)) + " " +
                String.format(DateUtils.getString(R.string.TEXT_DAY_))));
        chart.setOnChartValueSelectedListener(this);
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(Typeface.DEFAULT);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps x labels on whole day numbers; 15 labels are requested but not
        // forced, so the library may space them out over a long month.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(15);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTypeface(Typeface.DEFAULT);
        // Both value axes ask for 8 labels without forcing them, add 15% headroom above the
        // tallest bar and start at 0, so bars always grow from the baseline.
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(Typeface.DEFAULT);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);
        rightAxis.setAxisMinimum(0f);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        loadChartData();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * soldDaysProgressBar shows sold days out of plan days. The other bar shows the progress value
     * on a fixed scale of 0 to 100.
     */
    private void updateProgress() {
        soldDaysProgressBar.setProgress(summary.soldDays);
        soldDaysProgressBar.setMax(summary.planDays);

        planProgressBar.setMax(100);
        planProgressBar.setProgress(summary.progress);
    }

    /**
     * Shows a loading dialog and sends request 53 with the staff id as an int and the shop id as a
     * string; onDataEvent closes the dialog on success, onErrorEvent on failure.
     */
    private void loadData() {
        activity.showProgressDialog(StringUtils.getString(activity, R.string.loading));
        Bundle data = new Bundle();
        data.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        executeRequest(data, 53, SaleActionHandler.getInstance());
    }

    @Override
    public void onDataEvent(AppMessage Event) {
        switch (Event.getContext().action) {
            case 53:
                // The returned summary replaces the one made in onCreate entirely.
                summary = (StatisticsSummary) Event.getData();
                planDateText.setText("/" + String.valueOf(summary.planDays));
                soldDateText.setText(String.valueOf(summary.soldDays));
                progressText.setText("" + summary.progress);
                refreshReport();
                updateProgress();
                // Marks the data as present, so a later onCreateView skips the fetch and onResume
                // redraws from the summary.
                loaded = true;
                activity.closeProgressDialog();
                break;
            default:
                // Any other action goes to the base class.
                super.onDataEvent(Event);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage Event) {
        super.onErrorEvent(Event);
        // Redraws with whatever summary is held, the empty one from onCreate or the last loaded
        // one, so a failed request still leaves a row in the report area.
        refreshReport();
        activity.closeProgressDialog();
    }

    private void refreshReport() {
        // Removing first keeps exactly one row in the layout, since each call adds a new one.
        reportLayout.removeAllViews();
        GeneralStatisticsRowView rowView = new GeneralStatisticsRowView(activity);

        if (selectedReportType == 0) {
            // Only the daily view passes true, which shows the first and last visit times; the
            // accumulated view hides them.
            rowView.bindStats(summary.dailyStats, true);
        } else if (selectedReportType == 1) {
            rowView.bindStats(summary.accumulatedStats, false);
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
            // Event 9 reloads only while the fragment is visible; a hidden fragment keeps its
            // current data.
            case 9:
                if (isVisible()) {
                    loadData();
                }
                break;
            default:
                super.receiveBroadcast(evt, data);
                break;
        }
    }

    /**
     * Maps the checked button id to report type 1 for accumulated and 0 for daily, ignores other
     * groups and ids, then redraws the report.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == reportTypeGroup) {
            switch (checkedId) {
                case R.id.rbReportAccumulation:
                    selectedReportType = 1;
                    break;
                case R.id.rbReportDaily:
                    selectedReportType = 0;
                    break;
            }
            refreshReport();
        }
    }
}
