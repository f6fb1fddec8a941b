/*
 * Shows a progress report screen for the signed-in user: the first view creation sends action 236
 * with the user's staff and shop ids, and the StockSummary that comes back fills three counters,
 * two progress bars, a header row and a list. A radio group picks one of two modes kept in
 * selectedReportType; mode 0 reads getListA and getItemA, mode 1 reads getListB and getItemB.
 * Switching modes redraws from the data already held and sends no request. dataLoaded survives
 * view recreation, so later views redraw in onResume instead of reloading. A row click with
 * ACTION_GROUP_DETAIL sends a group request as action 237, and broadcast 9 reloads while visible.
 */
package com.jalrolix.function.kpi.report;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.NonScrollListView;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SupervisorActionHandler;
import com.jalrolix.function.dto.view.ProductItem;
import com.jalrolix.function.dto.view.StockSummary;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class GeneralReportFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        PageSelectListener,
        ItemClickListener {

    public static final String TAG = GeneralReportFragment.class.getName();

    /**
     * Action code that onItemClick matches; this fragment is handed to the adapter as its click
     * listener.
     */
    public static final int ACTION_GROUP_DETAIL = 1;

    private ProgressBar   progressBar;
    private ProgressBar   planProgressBar;
    private TextView revenueText;
    /**
     * Backing list of the adapter; updateReport clears and refills this same object so the adapter
     * keeps seeing it.
     */
    private ArrayList<ProductItem> items;
    private ProgressReportAdapter adapter;
    ScrollView scrollView;
    RadioButton rbDaily;
    RadioButton rbAccumulation;
    /**
     * Set only after a successful 236 response; it outlives the view, so a recreated view skips
     * loadData and is filled from reportData in onResume.
     */
    private boolean dataLoaded;

    private ProgressRowView reportHeaderRow;

    private RadioGroup radioGroup;

    private TextView planDateText;

    private TextView soldDateText;
    private TextView progressText;

    /**
     * Latest summary; onErrorEvent replaces it with an empty StockSummary.
     */
    private StockSummary reportData;

    private NonScrollListView listReport;
    // 0 la ngay 1 la tich luy
    private int selectedReportType = 0;

    private String currentDate = "";

    public static GeneralReportFragment newInstance(Bundle bundle) {
        GeneralReportFragment fragment = new GeneralReportFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, (ViewGroup) inflater.inflate(R.layout.layout_report_progress_date_asm, container, false), savedInstanceState);
        bindViews(root);
        setTitle(DateUtils.getString(R.string.TITLE_REPORT_PROGRESS));

        setListView(listReport);

        // Only a fragment that has never had a successful load sends a request here, including one
        // whose last attempt failed.
        if (!dataLoaded) {
            loadData();
        }
        return root;
    }

    @Override
    public void onResume() {
        // Fills the freshly bound views from the held summary; skipped before the first successful
        // response, when there is nothing to draw.
        if (dataLoaded) {
            updateReport();
            updateProgress();
        }
        super.onResume();
    }

    private void bindViews(View view) {
        planDateText = (TextView) view.findViewById(R.id.tvPlanDate);
        soldDateText = (TextView) view.findViewById(R.id.tvSoldDate);
        progressText = (TextView) view.findViewById(R.id.tvProgress);
        listReport = (NonScrollListView) view.findViewById(R.id.lstReport);
        revenueText = (TextView) view.findViewById(R.id.DoanhSo);
        radioGroup = (RadioGroup) view.findViewById(R.id.rgReportType);
        planProgressBar = (ProgressBar) view.findViewById(R.id.pb_plan);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        rbDaily = (RadioButton)view.findViewById(R.id.rbReportDaily);
        rbAccumulation = (RadioButton)view.findViewById(R.id.rbReportAccumulation);
        scrollView = (ScrollView) view.findViewById(R.id.scrollViewEventDetails);
        listReport.setFocusable(false);

        // Any exception while formatting the date or setting the radio labels is only logged, and
        // binding carries on below.
        try {
            currentDate = DateUtils.getCurrentDate("dd/MM/yyyy");
            rbDaily.setText(DateUtils.getString(R.string.TEXT_REPORT_DATE)+" "+currentDate);
            rbDaily.setSelected(true);
            rbAccumulation.setText(DateUtils.getString(R.string.TEXT_REPORT_ACCUMULATION)+ " "+currentDate);
            rbAccumulation.setSelected(true);
            // selectedReportType survives view recreation, so the previously chosen mode is checked
            // again.
            if(selectedReportType == 0){
                rbDaily.setChecked(true);
                rbDaily.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            }else if(selectedReportType == 1){
                rbAccumulation.setChecked(true);
                rbAccumulation.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
            }
        }catch (Exception e){
            DebugLog.logStackTrace(e);
        }

        // Registered after the initial setChecked above, so restoring the saved mode does not fire
        // onCheckedChanged and call updateReport before data has arrived.
        radioGroup.setOnCheckedChangeListener(this);
        // A new list for each new view; since onDestroyView nulls the adapter, updateReport wraps
        // this list in a new adapter.
        items = new ArrayList<ProductItem>();

    }

    /**
     * The progress dialog shown here is closed by onDataEvent or onErrorEvent; both ids are sent
     * as strings, and the reply comes back under action 236.
     */
    private void loadData() {
        activity.showProgressDialog(getString(R.string.loading));
        Bundle data = new Bundle();
        data.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
        data.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));

        executeRequest(data, 236, SupervisorActionHandler.getInstance());
    }

    /**
     * Marks the first row of each run of equal staff group codes as checked and clears the rest,
     * changing and returning the same list. Only neighbours are compared: codes A, A, B, A give
     * true, false, true, true. A null or empty list comes back unchanged.
     */
    public List<ProductItem> markGroupBoundaries(List<ProductItem> list) {
        if (list != null && list.size() > 0) {
            String code = list.get(0).getStaffGroupCode();
            list.get(0).setChecked(true);
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).getStaffGroupCode().equals(code)) {
                    list.get(i).setChecked(false);
                } else {
                    list.get(i).setChecked(true);
                    code = list.get(i).getStaffGroupCode();
                }
            }
        }
        return list;
    }
    private void updateProgress() {
        // count1 is the plan bar's maximum and count2 its progress; count3 is shown on the second
        // bar as a value out of 100.
        planProgressBar.setMax(reportData.getCount1());
        planProgressBar.setProgress(reportData.getCount2());
        progressBar.setProgress(reportData.getCount3());
        progressBar.setMax(100);
    }
    private void updateReport() {
        // count2 and count1 display as a sold/plan pair, for example 12 and then /40.
        planDateText.setText("/" + String.valueOf(reportData.getCount1()));
        soldDateText.setText(String.valueOf(reportData.getCount2()));
        progressText.setText(String.valueOf(reportData.getCount3()));
        updateHeader();
        // One adapter per view; onDestroyView drops it so the next view's list gets its own.
        if (adapter == null) {
            adapter = new ProgressReportAdapter(activity, 1, items, this);
            listReport.setAdapter(adapter);
        }
        // Cleared first so a mode switch replaces the rows instead of appending to them.
        items.clear();
        // Mode 0 takes list A and mode 1 list B, each passed through markGroupBoundaries before
        // being added.
        if (selectedReportType == 0) {
            if (!AppConfig.isMockEnabled()) {
                items.addAll(markGroupBoundaries(reportData.getListA()));
            }else {
                items.addAll(markGroupBoundaries(reportData.getListA()));
            }
        } else if (selectedReportType == 1) {
            if (!AppConfig.isMockEnabled()) {
                items.addAll(markGroupBoundaries(reportData.getListB()));
            }else {
                items.addAll(markGroupBoundaries(reportData.getListB()));
            }

        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Emptying the list and dropping the adapter lets the next view build a new adapter
        // against its own list view.
        if (items != null) items.clear();
        adapter = null;
        super.onDestroyView();
    }

    private void updateHeader() {
        // The old header is removed before a new one is added, so each call leaves a single header
        // row on the list.
        if (reportHeaderRow != null) {
            if (AppConfig.isMockEnabled()) {
                listReport.removeHeaderView(reportHeaderRow);
            }else {
                listReport.removeHeaderView(reportHeaderRow);
            }
        }

        reportHeaderRow = new ProgressRowView(activity);

        // The header row shows the summary item for the current mode, A for 0 and B for 1.
        if (selectedReportType == 0) {
            reportHeaderRow.bindRow(reportData.getItemA());
        } else if (selectedReportType == 1) {
            reportHeaderRow.bindRow(reportData.getItemB());
        }

        if (AppConfig.isMockEnabled()) {
            listReport.addHeaderView(reportHeaderRow);
        }else {
            listReport.addHeaderView(reportHeaderRow);
        }
    }

    @Override
    public void onDataEvent(AppMessage modelEvent) {
        switch (modelEvent.getContext().action) {
            case 236: {
                // Views are filled before dataLoaded is set and the dialog closed, so a redraw in
                // onResume never finds dataLoaded true without a summary.
                reportData = (StockSummary) modelEvent.getData();

                updateReport();
                updateProgress();
                dataLoaded = true;
                activity.closeProgressDialog();
                break;
            }
            default:
                super.onDataEvent(modelEvent);
                break;
        }
    }

    @Override
    public void onErrorEvent(AppMessage modelEvent) {
        super.onErrorEvent(modelEvent);
        // The views are redrawn from an empty summary; dataLoaded stays false, so the next view
        // creation requests the report again.
        reportData = new StockSummary();
        updateReport();
        activity.closeProgressDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onItemSelected3(View v, Object data) {
    }

    @Override
    public void onItemSelected2(int actionType, View v, Object data) {
    }

    @Override
    public void onItemClick(int action, View v, Object data) {
        switch (action) {
            case ACTION_GROUP_DETAIL:
                // The clicked row's group name, supervisor id and group id are sent as action 237
                // through executeAfterRequest.
                ProductItem item = (ProductItem) data;

                Bundle b = new Bundle();
                b.putString("intentNameGroup", item.getStaffGroupName());
                b.putInt("staffId", Integer.valueOf(item.getStaffGsId()));
                b.putString("GROUP_ID", String.valueOf(item.getStaffGroupId()));

                executeAfterRequest(b, 237, SupervisorActionHandler.getInstance());
                break;

            default:
                break;
        }
    }

    @Override
    protected void receiveBroadcast(int action, Bundle bundle) {
        switch (action) {
            // The reload happens only while the fragment is visible; a hidden one ignores the
            // broadcast.
            case 9:
                if (isVisible()) {
                    loadData();
                }
                break;
            default:
                super.receiveBroadcast(action, bundle);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int i) {
        if (group == radioGroup) {
            switch (i) {
                case R.id.rbReportDaily: {
                    rbDaily.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
                    rbAccumulation.setTextColor(BitmapUtil.getColor2(R.color.COLOR_TEXT_NUMBER_KPI));
                    // Stored before the updateReport call at the end of this method, which reads
                    // it to choose list A or B.
                    selectedReportType = 0;
                    // Back to the top so the new mode's rows start from the first row.
                    ViewUtils.scrollToTop(listReport);
                    break;
                }
                case R.id.rbReportAccumulation: {
                    rbAccumulation.setTextColor(BitmapUtil.getColor2(R.color.WHITE));
                    rbDaily.setTextColor(BitmapUtil.getColor2(R.color.COLOR_TEXT_NUMBER_KPI));
                    selectedReportType = 1;
                    ViewUtils.scrollToTop(listReport);
                    break;
                }
                default:
                    break;
            }

            // Runs for any checked id, redrawing the list in the mode now stored in
            // selectedReportType.
            updateReport();
        }
    }
}
