/*
 * Shows the supervisor's KPI report: a daily or accumulated list of per-group rows, a summary
 * header row, and two progress bars. The report is requested once with action 234, using the
 * signed-in staff and shop ids. The reply arrives in onDataEvent, is kept in reportData, and
 * drives refreshUI and updateProgress. The radio group switches reportType and redraws from that
 * cached report without a new request, while broadcast 9 reloads it when the screen is visible.
 * Tapping a group row in the adapter comes back through onItemClick, which sends request 235 for
 * that group.
 */
package com.jalrolix.function.kpi.report;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.jalrolix.function.dto.view.GroupKpiItem;
import com.jalrolix.function.dto.view.GroupKpiReport;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * KPI report screen for the supervisor (ASM): daily / accumulation toggle
 * and a per-group list.
 */
public class KpiReportFragment extends BaseFragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		PageSelectListener, ItemClickListener {

	public static final String TAG = KpiReportFragment.class.getName();

	private NonScrollListView reportList;

	/**
	 * Backing list handed to the adapter by reference; refreshUI clears and refills it in place,
	 * so the adapter sees new rows without being rebuilt.
	 */
	private ArrayList<GroupKpiItem> items;
	/**
	 * Created on the first refreshUI after each view creation and set to null in onDestroyView, so
	 * a rebuilt view gets a fresh adapter bound to its new list view.
	 */
	private KpiReportAdapter reportAdapter;
	private Vector<View> headerViews = new Vector<View>();

	private LinearLayout headerLayout;
	private View headerView;
	private TextView planDateText;
	private TextView soldDateText;
	private TextView progressText;
	private LinearLayout relocateLayout;

	RadioButton radioDaily;
	RadioButton radioAccumulation;
	private ProgressBar planProgressBar;
	private ProgressBar progressBar;

	/**
	 * Summary row at the top of the list; refreshHeader removes the old one and adds a new one on
	 * each refresh, so only one stays attached.
	 */
	private KpiSummaryRow summaryView;
	private RadioGroup reportTypeGroup;

	/**
	 * Last report received for action 234, or an empty report after a failed request; it stays
	 * null until one of those arrives, which is why onCheckedChanged checks it before redrawing.
	 */
	private GroupKpiReport reportData;

	/**
	 * 0 selects the daily items and summary, 1 the monthly ones; the field outlives the view, so
	 * bindViews can restore the checked button.
	 */
	private int reportType = 0;// Ngay - Luy ke
	private String currentDate = "";

	/**
	 * Set only after a successful report reply; it keeps onCreateView from requesting again and
	 * lets onResume redraw from the cached report.
	 */
	private boolean dataLoaded;

	public static KpiReportFragment newInstance(Bundle data) {
		KpiReportFragment f = new KpiReportFragment();
		f.setArguments(data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(
				R.layout.rpt_layout_report_kpi_asm_view, container, false);
		layout = super.onCreateView(inflater, (ViewGroup) layout, savedInstanceState);
		bindViews(layout);
		setTitle(DateUtils.getString(R.string.TITLE_KPI_REPORT_VIEW));
		setListView(reportList);

		// A view rebuilt after the data arrived skips the request, and onResume then redraws it
		// from reportData.
		if (!dataLoaded)
			loadData();
		return layout;
	}

	private void bindViews(View p) {
		reportList = (NonScrollListView) p.findViewById(R.id.lstReport);
		headerLayout = (LinearLayout) p.findViewById(R.id.llHeader);
		planDateText = (TextView) p.findViewById(R.id.tvPlanDate);
		soldDateText = (TextView) p.findViewById(R.id.tvSoldDate);
		progressText = (TextView) p.findViewById(R.id.tvProgress);

		reportTypeGroup = (RadioGroup) p.findViewById(R.id.rgReportType);

		relocateLayout = (LinearLayout) p.findViewById(R.id.ll_relocate);
		planProgressBar = (ProgressBar) p.findViewById(R.id.pb_plan);
		progressBar = (ProgressBar) p.findViewById(R.id.pb_progress);
		relocateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRelocateClick();
			}
		});
		radioDaily = (RadioButton) p.findViewById(R.id.rbReportDaily);
		radioAccumulation = (RadioButton) p
				.findViewById(R.id.rbReportAccumulation);
		reportList.setFocusable(false);
		try {
			currentDate = DateUtils.getCurrentDate("dd/MM/yyyy");
			radioDaily.setText(DateUtils.getString(R.string.TEXT_REPORT_DATE) + " "
					+ currentDate);
			radioDaily.setSelected(true);
			radioAccumulation.setText(DateUtils
					.getString(R.string.TEXT_REPORT_ACCUMULATION)
					+ " "
					+ currentDate);
			radioAccumulation.setSelected(true);
			// The checked button is restored from reportType before the listener is registered
			// below, so restoring it does not fire onCheckedChanged.
			if (reportType == 0) {
				radioDaily.setChecked(true);
			} else if (reportType == 1) {
				radioAccumulation.setChecked(true);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}

		reportTypeGroup.setOnCheckedChangeListener(this);
		items = new ArrayList<GroupKpiItem>();
	}

	/**
	 * The plan bar shows sold days out of plan days, for example 12 of 26; the other bar shows the
	 * progress value out of 100.
	 */
	private void updateProgress() {
		planProgressBar.setProgress(reportData.getSoldDays());
		planProgressBar.setMax(reportData.getPlanDays());
		progressBar.setProgress(reportData.getProgress());
		progressBar.setMax(100);
	}

	@Override
	public void onResume() {
		// Redraws the cached report on return, since onCreateView does not request it again once
		// loaded.
		if (dataLoaded) {
			refreshUI();
			updateProgress();
		}
		super.onResume();
	}

	private void loadData() {
		// The dialog is closed in onDataEvent or onErrorEvent when the reply arrives.
		activity.showProgressDialog(getString(R.string.loading));
		Bundle bundle = new Bundle();
		bundle.putString("staffOwnerId",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
		bundle.putString("shopId",
				String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
		// Action 234 routes the reply back to onDataEvent or onErrorEvent under that same action
		// code.
		executeRequest(bundle, 234,
				SupervisorActionHandler.getInstance());
	}

	private void refreshUI() {
		// The plan days get a leading slash so the two texts read as a fraction, for example "12"
		// and "/26".
		planDateText.setText(String.valueOf("/" + reportData.getPlanDays()));
		soldDateText.setText(String.valueOf(reportData.getSoldDays()));
		progressText.setText(String.valueOf(reportData.getProgress()));

		for (View v : headerViews) {
			headerLayout.removeView(v);
		}
		headerViews.removeAllElements();

		// Rebuilds the summary header for the current reportType before the rows are refilled.
		this.refreshHeader();

		if (reportAdapter == null) {
			reportAdapter = new KpiReportAdapter(this.activity, 1, items, reportData.getKpiInfo(),
					this);
			reportList.setAdapter(reportAdapter);
		}
		// The list is refilled in place; markGroupStarts flags the first row of each group before
		// the rows reach the adapter.
		items.clear();
		if (reportType == 0) {
			if (!AppConfig.isOldReport()) {
				items.addAll(markGroupStarts(reportData.getDailyItems()));
			} else {
				items.addAll(markGroupStarts(reportData.getDailyItems()));
			}
		} else if (reportType == 1) {
			if (!AppConfig.isOldReport()) {
				items.addAll(markGroupStarts(reportData.getMonthlyItems()));
			} else {
				items.addAll(markGroupStarts(reportData.getMonthlyItems()));
			}
		}
		reportAdapter.notifyDataSetChanged();

		if (reportType == 0) {
			radioDaily.setTextColor(BitmapUtil
					.getColor2(R.color.WHITE));
			radioAccumulation.setTextColor(BitmapUtil
					.getColor2(R.color.COLOR_TEXT_NUMBER_KPI));
			ViewUtils.scrollToTop(reportList);
		} else if (reportType == 1) {
			this.reportType = 1;
			radioDaily.setTextColor(BitmapUtil
					.getColor2(R.color.COLOR_TEXT_NUMBER_KPI));
			radioAccumulation.setTextColor(BitmapUtil
					.getColor2(R.color.WHITE));
		}
	}

	/**
	 * Marks each item whose group name differs from the previous item's as
	 * the start of a group.
	 */
	public List<GroupKpiItem> markGroupStarts(List<GroupKpiItem> product) {
		// Works in place and returns the same list, so the report's own items keep the flags.
		// Names A, A, B, A give true, false, true, true, so a group that reappears later starts
		// again. Null or empty input comes back unchanged, and names from the second item on must
		// be non-null because equals is called on them.
		if (product != null && product.size() > 0) {
			String groupNameTmp = product.get(0).getStaffGroupName();
			product.get(0).setChecked(true);
			for (int i = 1; i < product.size(); i++) {
				if (product.get(i).getStaffGroupName().equals(groupNameTmp)) {
					product.get(i).setChecked(false);
				} else {
					product.get(i).setChecked(true);
					groupNameTmp = product.get(i).getStaffGroupName();
				}
			}
		}
		return product;
	}

	@Override
	public void onDestroyView() {
		if (items != null)
			items.clear();
		// Dropping the adapter makes the next refreshUI build a new one for the new list view.
		reportAdapter = null;
		super.onDestroyView();
	}

	private void refreshHeader() {
		// Removes the previous summary row so that repeated refreshes do not stack headers.
		if (summaryView != null) {
			if (AppConfig.isOldReport()) {
				reportList.removeHeaderView(summaryView);
			}
			else{
				reportList.removeHeaderView(summaryView);
			}
		}
		// The new summary row is bound to the daily or the monthly summary, following reportType.
		summaryView = new KpiSummaryRow(this.activity);
		if(this.reportType == 0) {
			summaryView.bind(reportData.getDailySummary(),reportData.getKpiInfo());
		}else if (this.reportType == 1) {
			summaryView.bind(reportData.getMonthlySummary(),reportData.getKpiInfo());
		}
		
		if (AppConfig.isOldReport()) {
			reportList.addHeaderView(summaryView);
		}
		else{
			reportList.addHeaderView(summaryView);
		}
	}

	@Override
	public void onDataEvent(AppMessage msg) {
		switch (msg.getContext().action) {
		case 234:
			// Cached so that tab switches and onResume can redraw without another request.
			reportData = (GroupKpiReport) msg.getData();
			refreshUI();
			updateProgress();
			dataLoaded = true;
			activity.closeProgressDialog();
			break;
		default:
			super.onDataEvent(msg);
			break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage msg) {
		super.onErrorEvent(msg);
		// After a failed report request, an empty report is drawn so the screen still renders.
		// dataLoaded stays false, so a rebuilt view asks for the data again. Other failed
		// requests leave the loaded report as it is.
		if (msg.getContext().action == 234) {
			reportData = new GroupKpiReport();
			refreshUI();
		}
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
	public void onItemSelected2(int action, View v, Object data) {
	}

	@Override
	public void onItemClick(int action, View v, Object data) {
		switch (action) {
		case KpiReportFragment.ACTION_GROUP_CLICK:
			GroupKpiItem it = (GroupKpiItem) data;
			// Request 235 for the tapped group carries its name, its supervisor id and its group
			// id.
			Bundle bunder = new Bundle();
			bunder.putString("intentNameGroup", it.getStaffGroupName());
			bunder.putInt("staffId", Integer.valueOf(it.getStaffGsId()));
			bunder.putString("GROUP_ID",
					String.valueOf(it.getStaffGroupId()));
			executeAfterRequest(bunder, 235,
					SupervisorActionHandler.getInstance());

			break;

		default:
			break;
		}
	}

	public static final int ACTION_GROUP_CLICK = 1;

	@Override
	protected void receiveBroadcast(int actionEvent, Bundle extras) {
		switch (actionEvent) {
		// Broadcast 9 reloads the report only while this screen is visible; a hidden screen keeps
		// its cached data.
		case 9:
			if (isVisible()) {
				loadData();
			}
			break;

		default:
			super.receiveBroadcast(actionEvent, extras);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == reportTypeGroup) {
			switch (checkedId) {
			/* Radio Type Report */
			case R.id.rbReportAccumulation:
				this.reportType = 1;
				radioDaily.setTextColor(BitmapUtil
						.getColor2(R.color.COLOR_TEXT_NUMBER_KPI));
				radioAccumulation.setTextColor(BitmapUtil
						.getColor2(R.color.WHITE));
				ViewUtils.scrollToTop(reportList);
				break;
			case R.id.rbReportDaily:
				this.reportType = 0;
				radioDaily.setTextColor(BitmapUtil
						.getColor2(R.color.WHITE));
				radioAccumulation.setTextColor(BitmapUtil
						.getColor2(R.color.COLOR_TEXT_NUMBER_KPI));
				ViewUtils.scrollToTop(reportList);
				break;
			default:
				break;
			}
			// Redraws only once a report, or the empty one from an error, exists; before that the
			// toggle just records the choice, which the first reply then uses.
			if (reportData != null) {
				refreshUI();
			}
		}
	}
}
