/*
 * Shows a staff KPI report: plan days, sold days and progress, two progress bars, a summary header
 * row, and a list of per-staff KPI rows. The list switches between daily and accumulated figures.
 * Arguments choose the staff and group, falling back to the signed-in user's profile. onCreateView
 * binds views and, until data has arrived, sends request 205 through ActionRouter. onDataEvent
 * stores the DailyKpiReport and calls refreshReport, which rebuilds the header row and refills the
 * items list the adapter reads. The radio group sets reportMode and re-renders from the stored
 * report. Tapping a staff row sends request 177 with that row's staff and routing details.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.common.view.NonScrollListView;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.view.DailyKpiReport;
import com.jalrolix.function.dto.view.KpiStaffRow;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Vector;

public class KpiReportFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, com.github.mikephil.charting.listener.OnChartValueSelectedListener,
        PageSelectListener, ItemClickListener {
    public static final String CLASS_NAME = KpiReportFragment.class.getName();

    /**
     * Row type handed to the adapter and echoed back to onItemClick, which acts on this type only.
     */
    public static final int STAFF_ROW_TYPE = 1;

    private GlobalBaseActivity parentActivity;
    private View rootView;
    private KpiHeaderRow headerRow;
    private NonScrollListView reportListView;
    private RadioGroup radioGroup;
    private RadioButton dailyRadio;
    private RadioButton accumulationRadio;
    private TextView planDateView;
    private TextView soldDateView;
    private TextView progressView;
    private ProgressBar planProgressBar;
    private ProgressBar progressBar;
    private TextView kpiTitleView;
    private ScrollView scrollView;

    private int staffId;
    private String groupId;
    private KpiRowAdapter adapter;
    private ArrayList<KpiStaffRow> items;
    private DailyKpiReport reportData;
    /**
     * 0 shows dailyRows and dailySummary, 1 shows monthlyRows and monthlySummary. Any other value
     * leaves the list empty and the new header row unfilled.
     */
    private int reportMode = 0;
    /**
     * Set only after a successful load. It stops a recreated view from requesting again and lets
     * onResume redraw from the stored report.
     */
    private boolean dataLoaded;
    private String groupName;
    private String reportDate = "";
    private BarChart chart;
    /**
     * Views listed here are removed from headerLayout on every refresh, then the list is emptied.
     */
    private Vector<View> headerViews = new Vector<View>();
    private LinearLayout headerLayout;

    /**
     * A null bundle is replaced by an empty one, so readArguments can call getArguments without a
     * null check.
     */
    public static KpiReportFragment newInstance(Bundle arg) {
        KpiReportFragment frag = new KpiReportFragment();
        if (arg != null) {
            frag.setArguments(arg);
        } else {
            frag.setArguments(new Bundle());
        }
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /**
     * A non-empty intentNameGroup opens the report for a named group, taking staffId and GROUP_ID
     * from the arguments with 0 and empty defaults. Otherwise both come from the signed-in user's
     * profile.
     */
    private void readArguments() {
        Bundle b = getArguments();
        this.groupName = b.getString("intentNameGroup", "");
        if (!StringUtils.isNullOrEmpty(groupName)) {
            this.staffId = b.getInt("staffId", 0);
            this.groupId = b.getString("GROUP_ID", "");
        } else {
            this.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
            this.groupId = GlobalInfo.getInstance().getProfile().getUserInfo().groupId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rpt_layout_report_kpi, container, false);
        // The inflated layout is passed to the base class as container, and its return value
        // becomes the fragment's view; all lookups below search that result.
        v = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        bindViews(v);
        if (!StringUtils.isNullOrEmpty(groupName)) {
            setTitle(DateUtils.getString(R.string.TITLE_KPI_REPORT_VIEW) + " "
                    + DateUtils.getString(R.string.TEXT_OF_GROUP) + " " + groupName);
        } else {
            setTitle(R.string.TITLE_KPI_REPORT_VIEW);
        }
        setListView(reportListView);
        // A view recreated after a completed load skips the request; onResume then redraws from
        // reportData.
        if (!dataLoaded) {
            loadReport();
        }
        return v;
    }

    private void bindViews(View v) {
        reportListView = (NonScrollListView) v.findViewById(R.id.lstReport);
        headerLayout = (LinearLayout) v.findViewById(R.id.llHeader);
        planDateView = (TextView) v.findViewById(R.id.tvPlanDate);
        soldDateView = (TextView) v.findViewById(R.id.tvSoldDate);
        progressView = (TextView) v.findViewById(R.id.tvProgress);
        radioGroup = (RadioGroup) v.findViewById(R.id.rgReportType);
        planProgressBar = (ProgressBar) v.findViewById(R.id.pb_plan);
        progressBar = (ProgressBar) v.findViewById(R.id.pb_progress);
        kpiTitleView = (TextView) v.findViewById(R.id.tv_kpi_);
        scrollView = (ScrollView) v.findViewById(R.id.mainScrollview);
        reportListView.setFocusable(false);
        try {
            // Both radio labels end with today's date as dd/MM/yyyy. An exception here is only
            // logged, and the rest of the method still runs with the labels possibly unset.
            reportDate = DateUtils.getCurrentDate("dd/MM/yyyy");
            dailyRadio = (RadioButton) v.findViewById(R.id.rbReportDaily);
            dailyRadio.setText(DateUtils.getString(R.string.TEXT_REPORT_DATE) + " " + reportDate);
            dailyRadio.setSelected(true);
            accumulationRadio = (RadioButton) v.findViewById(R.id.rbReportAccumulation);
            accumulationRadio.setText(DateUtils.getString(R.string.TEXT_REPORT_ACCUMULATION) + " " + reportDate);
            accumulationRadio.setSelected(true);
            // Restores the checked button from reportMode, so a recreated view shows the last
            // chosen mode. The listener is attached only afterwards, so this does not trigger
            // refreshReport before any data exists.
            if (reportMode == 0) {
                dailyRadio.setChecked(true);
                dailyRadio.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            } else if (reportMode == 1) {
                accumulationRadio.setChecked(true);
                accumulationRadio.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            }
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
        }

        radioGroup.setOnCheckedChangeListener(this);
        // A fresh list per view; the adapter created later wraps this same list and reads it
        // directly.
        items = new ArrayList<KpiStaffRow>();

        chart = (BarChart) v.findViewById(R.id.bc_ds);
    }

    /**
     * The plan bar shows sold days out of plan days, e.g. soldDate 12 with planDate 26 fills 12 of
     * 26. The second bar treats progress as a percentage of 100.
     */
    private void updateProgressBars() {
        planProgressBar.setProgress(reportData.soldDate);
        planProgressBar.setMax(reportData.planDate);
        progressBar.setMax(100);
        progressBar.setProgress(reportData.progress);
    }

    @Override
    public void onResume() {
        // Redraws only once data exists, since both calls read fields of reportData.
        if (dataLoaded) {
            refreshReport();
            updateProgressBars();
        }
        super.onResume();
    }

    /**
     * Opens a progress dialog that onDataEvent or onErrorEvent closes. The result arrives later in
     * onDataEvent under action 205.
     */
    private void loadReport() {
        parentActivity.showProgressDialog(getString(R.string.loading));
        Bundle data = new Bundle();
        data.putString("staffId", String.valueOf(staffId));
        data.putString("shopId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        data.putString("staffGroupId", String.valueOf(groupId));
        executeRequest(data, 205, ActionRouter.getInstance());
    }

    /**
     * Must run only after reportData is set. It redraws the counts, rebuilds the header row,
     * creates the adapter on first use, then refills items for the current mode.
     */
    private void refreshReport() {
        // Plan days get a leading slash so they read beside sold days, e.g. "12" and "/26".
        planDateView.setText("/" + String.valueOf(reportData.planDate));
        soldDateView.setText(String.valueOf(reportData.soldDate));
        progressView.setText(String.valueOf(reportData.progress));

        // delete header views
        for (View view : headerViews) {
            headerLayout.removeView(view);
        }
        headerViews.removeAllElements();
        rebuildHeader();

        // The adapter keeps a reference to items, so clearing and refilling that list below is how
        // new rows reach it. setKpiList updates names and decimals for the redrawn rows.
        if (adapter == null) {
            adapter = new KpiRowAdapter( parentActivity, STAFF_ROW_TYPE, items, reportData.kpiList, this);
            reportListView.setAdapter(adapter);
        }
        items.clear();
        adapter.setKpiList(reportData.kpiList);
        if (reportMode == 0) {
            items.addAll(reportData.dailyRows);
        } else if (reportMode == 1) {
            items.addAll(reportData.monthlyRows);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        if (items != null) {
            items.clear();
        }
        // Dropping the adapter makes the next refreshReport create one for the new view's list
        // view.
        adapter = null;
        super.onDestroyView();
    }

    /**
     * Removes the previous header row before adding a new one, so the list carries a single header
     * row. Both config branches make the same call.
     */
    private void rebuildHeader() {
        if (headerRow != null) {
            if (AppConfig.isMockEnabled()) {
                reportListView.removeHeaderView(headerRow);
            } else {
                reportListView.removeHeaderView(headerRow);
            }
        }
        // A new row is built on every refresh instead of rebinding the old one.
        headerRow = new KpiHeaderRow(parentActivity);
        if (reportMode == 0) {
            headerRow.bindKpis(reportData.dailySummary, reportData.kpiList);
        } else if (reportMode == 1) {
            headerRow.bindKpis(reportData.monthlySummary, reportData.kpiList);
        }
        if (AppConfig.isMockEnabled()) {
            reportListView.addHeaderView(headerRow);
        } else {
            reportListView.addHeaderView(headerRow);
        }
    }

    @Override
    public void onDataEvent(AppMessage event) {
        switch (event.getContext().action) {
        case 205:
            // Casts the payload of action 205 to DailyKpiReport. dataLoaded is set only after the
            // redraw has run.
            reportData = (DailyKpiReport) event.getData();
            refreshReport();
            updateProgressBars();
            dataLoaded = true;
            parentActivity.closeProgressDialog();
            break;
        default:
            super.onDataEvent(event);
            break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage event) {
        super.onErrorEvent(event);
        // Redraws from an empty DailyKpiReport. dataLoaded is left unchanged and the progress bars
        // are not updated.
        reportData = new DailyKpiReport();
        refreshReport();
        parentActivity.closeProgressDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must be a GlobalBaseActivity; otherwise the exception is only logged and
            // parentActivity stays null.
            parentActivity = (GlobalBaseActivity) activity;
        } catch (Exception e) {
            com.jalrolix.common.util.LogUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemSelected3(View view, Object item) {
    }

    @Override
    public void onItemSelected2(int type, View view, Object item) {
    }

    @Override
    public void onItemClick(int type, View view, Object item) {
        switch (type) {
        case STAFF_ROW_TYPE:
            // Copies the tapped row's staff and routing fields into a bundle and sends request 177
            // with it.
            KpiStaffRow staffRow = (KpiStaffRow) item;
            Bundle b = new Bundle();
            b.putString("staffCode", staffRow.staffCode);
            b.putString("staffId", staffRow.staffId);
            b.putString("staffName", staffRow.staffName);
            b.putInt("INTENT_ROUTING_ID", staffRow.routingId);
            b.putString("INTENT_ROUTING_CODE", staffRow.routingCode);
            b.putString("INTENT_ROUTING_NAME", staffRow.routingName);
            executeAfterRequest(b, 177, ActionRouter.getInstance());
            break;
        default:
            break;
        }
    }

    @Override
    protected void receiveBroadcast(int actionEvent, Bundle b) {
        switch (actionEvent) {
        // Broadcast 9 reloads only while the fragment is visible, re-reading the arguments before
        // requesting again.
        case 9:
            if (isVisible()) {
                readArguments();
                loadReport();
            }
            break;
        default:
            super.receiveBroadcast(actionEvent, b);
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The buttons are looked up again from the group. The checked button turns white and the
        // other takes the KPI number colour.
        if (group == radioGroup) {
            dailyRadio = (RadioButton) group.findViewById(R.id.rbReportDaily);
            accumulationRadio = (RadioButton) group.findViewById(R.id.rbReportAccumulation);
            switch (checkedId) {
            case R.id.rbReportAccumulation:
                accumulationRadio.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
                dailyRadio.setTextColor(BitmapUtil.getColor2(R.color.COLOR_TEXT_NUMBER_KPI));
                reportMode = 1;
                ViewUtils.scrollToTop(reportListView);
                break;
            case R.id.rbReportDaily:
                dailyRadio.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
                accumulationRadio.setTextColor(BitmapUtil.getColor2(R.color.COLOR_TEXT_NUMBER_KPI));
                reportMode = 0;
                ViewUtils.scrollToTop(reportListView);
                break;
            default:
                break;
            }
            // Runs for any checked id, unknown ones included, and needs reportData to be set
            // already.
            refreshReport();
        }
    }

    @Override
    public void onValueSelected(Entry e, com.github.mikephil.charting.highlight.Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }
}
