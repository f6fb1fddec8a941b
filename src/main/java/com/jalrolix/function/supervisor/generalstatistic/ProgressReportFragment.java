/*
 * Shows a staff or group sales progress report: plan-day and sold-day counts, two progress bars, a
 * totals header row and a list of route/staff rows. Arguments choose between a group passed in the
 * bundle and the logged-in user. When its view is first created, the fragment sends the daily
 * report request through executeRequest. The result comes back in onDataEvent as a SummaryGroup,
 * which is cached in reportData. The radio group switches reportMode between daily (listA/itemA)
 * and accumulated (listB/itemB). Each switch redraws from the cached data without a new request.
 * Tapping a row opens a follow-up action through executeAfterRequest.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import android.app.Activity;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.common.view.NonScrollListView;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.view.RoutingStaffAmount;
import com.jalrolix.function.dto.view.SummaryGroup;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * Registers as listener for several widget and chart interfaces; only the radio group, the data
 * and error events, row clicks and broadcasts do work here.
 */
public class ProgressReportFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, OnChartValueSelectedListener, PageSelectListener, ItemClickListener {
    /**
     * tag cua class
     */
    public static final String TAG = ProgressReportFragment.class.getName();

    private static final String LAYOUT_CLASS_NAME = "RelativeLayout";
    /**
     * type report bao cao chuyen vien giam sat
     */
    public static final int REPORT_TYPE_PROGRESS = 1;
    /**
     * man hinh
     */
    private GlobalBaseActivity activity;
    /**
     * kiem tra da load du lieu hay chua
     */
    private boolean dataLoaded;
    /**
     * chi so
     */
    private int reportMode = 0;// 0 - ngay, 1 - luy ke
    /**
     * ngay bao cao
     */
    private String dateText = "";
    /**
     * staff id
     */
    private int staffId;
    /**
     * staff group id
     */
    private String groupId;
    /**
     * ten nhom
     */
    private String groupName;

    // view
    /**
     * so ngay ke hoach
     */
    private TextView planDateText;
    /**
     * so ngay da ban hang
     */
    private TextView soldDateText;
    /**
     * tien do
     */
    private TextView progressText;

    /**
     * danh sach bao cao
     */
    private NonScrollListView listView;
    /**
     * doanh so ban hang
     */
    private TextView soldAmountView;
    /**
     * chon loai bao cao
     */
    private RadioGroup reportTypeGroup;
    protected RectF rectBounds = new RectF();
    /**
     * table header
     */
    private ProgressReportRow header;
    /**
     * du lieu bang
     */
    private ArrayList<RoutingStaffAmount> rows;
    /**
     * adapter danh sach
     */
    private ProgressReportAdapter adapter;

    protected BarChart chart;
    /**
     * kinh doanh
     */
    protected TextView saleText;

    /**
     * thanh progress check in
     */
    private ProgressBar planProgressBar;
    /**
     * thanh progress ban hang
     */
    private ProgressBar progressBar;
    /**
     * font chu
     */
    private Typeface typeface;
    /**
     * du lieu bao cao
     */
    private SummaryGroup reportData;

    private ScrollView scrollView;

    /**
     * Creates a new instance of ProgressReportFragment.
     *
     * @param bundle nhan thong tin bundle
     * @return new instance of ProgressReportFragment
     */
    public static ProgressReportFragment newInstance(Bundle bundle) {
        // Always attaches a Bundle, even an empty one, so loadArguments can call getArguments()
        // without a null check.
        ProgressReportFragment f = new ProgressReportFragment();
        if (bundle != null) {
            f.setArguments(bundle);
        } else {
            f.setArguments(new Bundle());
        }

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, so staffId and groupId are set when the
        // first request is built.
        loadArguments();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must be a GlobalBaseActivity; otherwise the exception is only logged and
            // activity stays null for the later calls that use it.
            this.activity = (GlobalBaseActivity) activity;
        } catch (Exception e) {
            com.jalrolix.common.util.LogUtils.logException(e);
        }
    }

    /**
     * get data
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        // A non-empty group name means another staff/group is being viewed, so its ids come from
        // the bundle; otherwise the logged-in user's profile supplies them.
        groupName = arguments.getString("intentNameGroup", "");
        if (!StringUtils.isNullOrEmpty(groupName)) {
            staffId = arguments.getInt("staffId", 0);
            groupId = arguments.getString("GROUP_ID", "");
        } else {
            staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
            groupId = GlobalInfo.getInstance().getProfile().getUserInfo().staffGroupId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.layout_report_progress_date, container, false);
        // The base class receives the inflated layout as its container and returns the view whose
        // children bindViews looks up.
        View v = super.onCreateView(inflater, root, savedInstanceState);
        bindViews(v);
        if (!StringUtils.isNullOrEmpty(groupName)) {
            // chuyen vien giam sat
            setTitle(DateUtils.getString(R.string.TITLE_REPORT_PROGRESS)
                    + " " + DateUtils.getString(R.string.TEXT_OF_GROUP ) + " " + groupName);
        } else { // nhan vien
            setTitle(R.string.TITLE_REPORT_PROGRESS);
        }
        // Views are rebuilt each time the fragment's view is recreated, but data is requested only
        // if no response has arrived yet.
        if (!dataLoaded) {
            requestDailyReport();
        }
        activity.contentShown = true;
        return v;
    }

    @Override
    public void onResume() {
        // After the view is recreated with data already cached, this redraws the list and bars
        // from reportData without a request.
        if (dataLoaded) {
            refreshView();
            updateProgress();
        }
        super.onResume();
    }

    /**
     * hien thi view
     *
     * @param view
     */
    private void bindViews(View view) {
        planDateText = (TextView) view.findViewById(R.id.tvPlanDate);
        soldDateText = (TextView) view.findViewById(R.id.tvSoldDate);
        progressText = (TextView) view.findViewById(R.id.tvProgress);
        listView = (NonScrollListView) view.findViewById(R.id.lstReport);
        soldAmountView = (TextView) view.findViewById(R.id.DoanhSo);
        reportTypeGroup = (RadioGroup) view.findViewById(R.id.rgReportType);
        planProgressBar = (ProgressBar) view.findViewById(R.id.pb_plan);
        saleText = (TextView) view.findViewById(R.id.tv_sale_);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        scrollView = (ScrollView) view.findViewById(R.id.groupsScrollView);
        listView.setFocusable(false);
        try {
            // The current date is formatted as dd/MM/yyyy and appended to both radio labels.
            dateText = DateUtils.getCurrentDate("dd/MM/yyyy");
            RadioButton rbReportDaily = (RadioButton) view.findViewById(R.id.rbReportDaily);
            rbReportDaily.setText(DateUtils.getString(R.string.TEXT_REPORT_DATE) + " "
                    + dateText);
            rbReportDaily.setSelected(true);
            RadioButton rbReportAccumulation = (RadioButton) view.findViewById(R.id.rbReportAccumulation);
            rbReportAccumulation.setText(DateUtils.getString(R.string.TEXT_REPORT_ACCUMULATION) + " " + dateText);
            rbReportAccumulation.setSelected(true);
            // The initial check follows reportMode, so a recreated view shows the mode last
            // selected and colours its button white.
            if (reportMode == 0) {
                rbReportDaily.setChecked(true);
                rbReportDaily.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            } else if (reportMode == 1) {
                rbReportAccumulation.setChecked(true);
                rbReportAccumulation.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Added after the initial setChecked above, so restoring the checked button does not
        // trigger onCheckedChanged and a redraw before data exists.
        reportTypeGroup.setOnCheckedChangeListener(this);
        // A new list on every view creation; onDestroyView drops the old adapter so refreshView
        // builds one on this list.
        rows = new ArrayList<>();
    }

    /**
     * thiet lap bao cao
     */
    private void setupChart() {

    }

    /**
     * thiet lap cac su kien
     */
    private void setupListeners() {
    }

    /**
     * cap nhat tien do
     */
    private void updateProgress() {
        // The max is set before the progress, so a value above the old max is not clamped.
        planProgressBar.setMax(reportData.count1);
        planProgressBar.setProgress(reportData.count2);
        // The sales bar has a fixed max of 100, so count3 is shown as a percentage, while the plan
        // bar shows count2 out of count1.
        progressBar.setMax(100);
        progressBar.setProgress(reportData.count3);
    }

    /**
     * request bc ngay
     */
    private void requestDailyReport() {
        // Shows a loading dialog that onDataEvent or onErrorEvent closes when the response
        // arrives.
        activity.showProgressDialog(getString(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putString("staffId", String.valueOf(staffId));
        bundle.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        bundle.putString("staffGroupId", String.valueOf(this.groupId));
        // onDataEvent handles the response under this same action code, 154.
        this.executeRequest(bundle, 154, ActionRouter
                .getInstance());
    }

    /**
     * request bc luy ke
     */
    private void requestAccumulationReport() {
        activity.showProgressDialog(getString(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putString("staffId", String.valueOf(staffId));
        bundle.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
        bundle.putString("staffGroupId", String.valueOf(this.groupId));
        // The response under action 251 is handled in its own branch of onDataEvent.
        this.executeRequest(bundle, 251, ActionRouter
                .getInstance());
    }

    /**
     * fill data in tempalte
     */
    private void refreshView() {
        if (AppConfig.isMockEnabled()) {
            if (soldAmountView != null) {
                soldAmountView.setText(StringUtils.getString(activity, R.string.TEXT_SALES)
                        + ViewUtils.getSalesUnit());
            }
        }

        // With count1 = 22 and count2 = 10 the texts read "10" and "/22", next to the progress
        // text count3.
        planDateText.setText("/" + String.valueOf(reportData.count1));
        soldDateText.setText(String.valueOf(reportData.count2));
        progressText.setText(String.valueOf(reportData.count3));
        refreshHeader();
        // The adapter is created once per view and shares the rows list; refreshHeader runs first,
        // so the header is added before setAdapter on the first pass.
        if (adapter == null) {
            adapter = new ProgressReportAdapter(activity, 1, rows, this);
            listView.setAdapter(adapter);
        }
        // The list is cleared and refilled in place so the adapter, which holds the same
        // reference, sees the new rows after notifyDataSetChanged.
        rows.clear();
        if (reportMode == 0) {
            rows.addAll(reportData.listA);
        } else if (reportMode == 1) {
            rows.addAll(reportData.listB);
        }
        adapter.notifyDataSetChanged();
        scrollView.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        if (rows != null) {
            rows.clear();
        }
        // Dropping the adapter makes the next refreshView create a new one bound to the new list
        // and rows of the recreated view.
        adapter = null;
        super.onDestroyView();
    }

    /**
     * refresh template
     */
    private void refreshHeader() {
        // Removes the previous totals row before adding a new one, so the list keeps exactly one
        // header across mode switches and reloads.
        if (header != null) {
            if (AppConfig.isMockEnabled()) {
                listView.removeHeaderView(header);
            } else {
                listView.removeHeaderView(header);
            }
        }
        // A new header is built each time and bound to the totals record for the current mode.
        header = new ProgressReportRow(activity);
        if (reportMode == 0) {
            header.bindData(reportData.itemA);
        } else if (reportMode == 1) {
            header.bindData(reportData.itemB);
        }
        if (AppConfig.isMockEnabled()) {
            listView.addHeaderView(header);
        } else {
            listView.addHeaderView(header);
        }
    }

    @Override
    public void onDataEvent(AppMessage mess) {
        // The action code of the request context tells which request the response belongs to;
        // other codes go to the base class.
        switch (mess.getContext().action) {
            case 154:
                reportData = (SummaryGroup) mess.getData();
                // A null payload becomes an empty SummaryGroup so updateProgress and refreshView
                // can read its fields.
                if (reportData == null) reportData = new SummaryGroup();
                updateProgress();
                refreshView();
                // Marked after the views are filled, so onResume and onCreateView treat the data
                // as loaded from here on.
                dataLoaded = true;
                activity.closeProgressDialog();
                break;
            case 251:
                // This branch only caches the result and closes the dialog; the screen shows it at
                // the next refreshView or onResume.
                reportData = (SummaryGroup) mess.getData();
                dataLoaded = true;
                activity.closeProgressDialog();
                break;
            default:
                super.onDataEvent(mess);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage mess) {
        super.onErrorEvent(mess);
        // On error an empty SummaryGroup is drawn so the screen shows an empty list, and
        // dataLoaded stays false.
        reportData = new SummaryGroup();
        refreshView();
        activity.closeProgressDialog();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    public void onCheckedChanged(RadioGroup rgReportType, int rb) {
        // Ignores any other radio group; both buttons are looked up again because the listener
        // receives only the checked id.
        if (rgReportType == reportTypeGroup) {
            RadioButton rbReportDaily = (RadioButton) rgReportType.findViewById(R.id.rbReportDaily);
            RadioButton rbReportAccumulation = (RadioButton) rgReportType.findViewById(R.id.rbReportAccumulation);
            switch (rb) {
                // luy ke
                case R.id.rbReportAccumulation:
                    rbReportAccumulation.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
                    rbReportDaily.setTextColor(BitmapUtil.getColor2(R.color.COLOR_TEXT_NUMBER_KPI));
                    reportMode = 1;
                    // Jumps the list back to the top so the other mode's rows are not shown at the
                    // previous scroll offset.
                    ViewUtils.scrollToTop(listView);
                    break;
                // bao cao ngay
                case R.id.rbReportDaily:
                    rbReportDaily.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
                    rbReportAccumulation.setTextColor(BitmapUtil.getColor2(R.color.COLOR_TEXT_NUMBER_KPI));
                    reportMode = 0;
                    ViewUtils.scrollToTop(listView);
                    break;
                default:
                    break;
            }
            // Redraws from the cached data for the new mode; before any response arrives, only the
            // button colours change.
            if (reportData != null) {
                refreshView();
            }
        }
    }

    @Override
    public void onItemSelected3(View view, Object item) {

    }

    @Override
    public void onItemSelected2(int pos, View view, Object item) {

    }

    @Override
    public void onItemClick(int actionCode, View view, Object data) {
        switch (actionCode) {
            // Reached from adapter row clicks; the route and staff fields of the clicked record go
            // into the bundle for action 177.
            case REPORT_TYPE_PROGRESS:
                RoutingStaffAmount dto = (RoutingStaffAmount) data;
                Bundle bunBundle = new Bundle();
                bunBundle.putString("staffCode", dto.staffCode);
                bunBundle.putString("staffId", dto.staffId);
                bunBundle.putString("staffName", dto.staffName);
                bunBundle.putInt("INTENT_ROUTING_ID", dto.routingId);
                bunBundle.putString("INTENT_ROUTING_CODE", dto.routingCode);
                bunBundle.putString("INTENT_ROUTING_NAME", dto.routingName);
                this.executeAfterRequest(bunBundle, 177, ActionRouter.getInstance());
                break;
            default:
                break;
        }
    }

    @Override
    protected void receiveBroadcast(int action, Bundle data) {
        switch (action) {
            // quay lai tu man hinh truoc
            case 9:
                // Reloads the arguments and requests the daily report again only while the
                // fragment is visible, so a hidden instance sends no request.
                if (this.isVisible()) {
                    loadArguments();
                    requestDailyReport();
                }
                break;
            default:
                super.receiveBroadcast(action, data);
                break;
        }
    }

    @Override
    public void onClick(View arg0) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
