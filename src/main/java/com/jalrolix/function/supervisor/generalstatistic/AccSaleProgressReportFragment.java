/*
 * Shows a supervisor's sales-progress report: a list with one row per staff member plus a summary
 * row of column totals. onCreateView binds the views and requests the report once, with action
 * 155; onDataEvent or onErrorEvent then stores the result in reportData and calls renderReport.
 * onResume re-renders from the stored data after that first load. Taps on rows and buttons arrive
 * through onItemClick and onItemSelected2, which build a Bundle or RequestContext and pass it to
 * ActionRouter.
 */
package com.jalrolix.function.supervisor.generalstatistic;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.ProgressSummaryView;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dto.view.AccSaleProgressDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class AccSaleProgressReportFragment extends BaseFragment implements
		PageSelectListener, ItemClickListener {
	
	/**
	 * View type handed to every ProgressSummaryView this class creates, for both the summary row
	 * and the per-staff rows.
	 */
	public static final int VIEW_TYPE = 6;
	
	private final static int ACTION_ADD = 1;
	private final static int ACTION_EDIT = 2;
	private final static int ACTION_EXPORT = 3;
	private final static int ACTION_DETAIL = 4;
	private final static int ACTION_REFRESH = 5;
	public static final String TAG = AccSaleProgressReportFragment.class
			.getName();
	private TextView salesView;

	private GlobalBaseActivity activity;
	ProgressSummaryView summaryRow;
	ListView reportListView;
	
	public TextView planDateView;
	public TextView soldDateView;
	public TextView progressView;

	public AccSaleProgressDto reportData;
	public boolean dataLoaded = false;
	
	/**
	 * The arguments Bundle is empty; the fragment reads everything it needs from GlobalInfo and
	 * the report response.
	 */
	public static AccSaleProgressReportFragment newInstance() {
		AccSaleProgressReportFragment f = new AccSaleProgressReportFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	/**
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cast here because requestReport, renderReport and the callbacks all need the
		// progress-dialog methods of GlobalBaseActivity; any other host activity fails with a
		// ClassCastException.
		activity = (GlobalBaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.layout_acc_sale_prog_report, container, false);
		// The base class builds the returned view from the inflated layout, so bindViews searches
		// that returned view rather than the raw layout.
		View v = super.onCreateView(inflater, view, savedInstanceState);
		this.setTitle(DateUtils
				.getString(R.string.TITLE_REPORT_PROGRESS_TO_DATE)
				+ " "+ DateUtils.getDisplayDateFormat().format(new Date()));
		bindViews(v);
		// After the first successful load, a recreated view skips the network call, and onResume
		// redraws from reportData. A failed load leaves dataLoaded false, so the next view
		// creation asks again.
		if(!dataLoaded)
			requestReport();
		return v;
	}
	
	@Override
	public void onResume() {
		if(dataLoaded)
			renderReport();
		super.onResume();
	}
	

	/**
	 * Only salesView is null-checked; the list and the three text views must exist in the layout,
	 * or renderReport throws.
	 */
	public void bindViews(View view) {
		reportListView = (ListView) view.findViewById(R.id.lstReport);
		this.setListView(reportListView);
		planDateView = (TextView) view.findViewById(R.id.tvPlanDate);
		progressView = (TextView) view.findViewById(R.id.tvProgress);
		soldDateView = (TextView) view.findViewById(R.id.tvSoldDate);
		salesView = (TextView) view.findViewById(R.id.DoanhSo);
		if(AppConfig.isMockEnabled()&& salesView != null) {
			salesView.setText(StringUtils.getString(activity,R.string.TEXT_SALES)+ ViewUtils.getSalesUnit());
		}
	}
	

	/**
	 * Staff, shop and channel come from the logged-in profile; the response comes back as action
	 * 155 to onDataEvent or onErrorEvent.
	 */
	private void requestReport() {
		activity.showProgressDialog(DateUtils.getString(R.string.loading));
		Bundle params = new Bundle();
		params.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
		params.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
		params.putString("channelId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().chanelType));
		executeRequest(params, 155, ActionRouter.getInstance());
	}

	@Override
	public void onDataEvent(AppMessage envelop) {
		switch (envelop.getContext().action) {
		case 155:
			// A null payload is replaced by an empty report, as on failure, so renderReport can
			// read reportData fields.
			reportData = (AccSaleProgressDto) envelop.getData();
			if(reportData == null)
				reportData = new AccSaleProgressDto();
			else
				computePercentages();
			// dataLoaded is set only after rendering, so a render that throws leaves the report to
			// be requested again.
			renderReport();
			this.activity.closeProgressDialog();
			dataLoaded = true;
			break;
		default:
			super.onDataEvent(envelop);
			break;
		}
	}
	
	/**
	 * Compute the remaining amounts and the achieved percentages of the report.
	 */
	private void computePercentages(){
		// plan / sold total
			reportData.remainAmount = (reportData.planAmount > reportData.soldAmount) ? (reportData.planAmount - reportData.soldAmount): 0;
			if(reportData.soldAmount <= 0)
				reportData.soldPercent = 0;
			else
				reportData.soldPercent = 100.0 * reportData.soldAmount / ((reportData.planAmount <= 0) ? reportData.soldAmount : reportData.planAmount);
			// Accumulated plan and Accumulated sold
			reportData.accRemainAmount = (reportData.accPlanAmount > reportData.accSoldAmount) ? (reportData.accPlanAmount - reportData.accSoldAmount): 0;
			if(reportData.accSoldAmount <= 0)
				reportData.accSoldPercent = 0;
			else
				reportData.accSoldPercent = 100.0 * reportData.accSoldAmount / ((reportData.accPlanAmount <= 0) ? reportData.accSoldAmount : reportData.accPlanAmount);
		
			// Quantity and target percents follow the same rule but have no remaining value.
			if(reportData.soldQuantity <= 0)
				reportData.soldQuantityPercent = 0;
			else
				reportData.soldQuantityPercent = 100.0 * reportData.soldQuantity / ((reportData.planQuantity <= 0)?reportData.soldQuantity: reportData.planQuantity);
			
			if(reportData.doneTarget <= 0)
				reportData.targetPercent = 0;
			else
				reportData.targetPercent = 100.0 * reportData.doneTarget / ((reportData.planTarget <= 0)?reportData.doneTarget: reportData.planTarget);
	}

	@Override
	public void onErrorEvent(AppMessage message) {
		switch (message.getContext().action) {
		case 155:
			// An empty report replaces the data so the screen still renders.
			reportData = new AccSaleProgressDto();
			renderReport();
			this.activity.closeProgressDialog();
			break;
		default:
			super.onErrorEvent(message);
			break;
		}
	}
	
	/**
	 * Render the report to UI
	 */
	private void renderReport(){
		// Removes the summary row of an earlier render first, so that re-rendering from onResume
		// or a reload does not stack several summary rows. Mock mode uses a footer and otherwise a
		// header, so removal must match how the row was added.
		if(summaryRow != null){
			if(AppConfig.isMockEnabled())
				reportListView.removeFooterView(summaryRow);
			else
				reportListView.removeHeaderView(summaryRow);
		}
		
		planDateView.setText(String.valueOf(reportData.planDate));
		soldDateView.setText(String.valueOf(reportData.soldDate));
		progressView.setText(String.valueOf((long)reportData.percentProgress) + "%");
		
		long moneyShowed = 0, countShowed = 0;
		double moneyInvestingK = 0,moneyInvestingN = 0;
		double moneyInvestingJ = 0,moneyInvestingL = 0;
		long countInvestingP=0,countInvestingO =0;
		long countInvestingM=0;
		
		// Sums every row's fields into the totals shown in the summary row; an empty rows list
		// yields all zeros.
		int nSize = reportData.rows.size();
		for (int i = 0; i < nSize; i++) {
			countShowed += reportData.rows.get(i).planValue;
			moneyShowed += reportData.rows.get(i).soldValue;
			moneyInvestingL += reportData.rows.get(i).soldAmount;
			moneyInvestingN += reportData.rows.get(i).planAmount;
			moneyInvestingJ += reportData.rows.get(i).extraAmount;
			moneyInvestingK += reportData.rows.get(i).otherAmount;
			countInvestingP += reportData.rows.get(i).planQuantity;
			countInvestingO += reportData.rows.get(i).soldQuantity;
			
			// Only shortfalls count: each row adds planValue minus soldValue, floored at zero. For
			// example, rows with plan/sold of 8/3 and 10/12 add 5 and 0, so the total is 5, not 3.
			long tempinvesting =  -reportData.rows.get(i).soldValue + reportData.rows.get(i).planValue;
				tempinvesting = tempinvesting < 0 ? 0:tempinvesting;
			countInvestingM += tempinvesting;
			
		}
		// Remaining totals come from the summed plan and sold values and are clamped at zero, the
		// same way as computePercentages.
		double moneyRemain = ((moneyInvestingN - moneyInvestingL) > 0 )  ? (moneyInvestingN - moneyInvestingL):0;
		long countRemain =  ((countInvestingP - countInvestingO) > 0 )  ? (countInvestingP - countInvestingO): 0;
		// summary row
		summaryRow = new ProgressSummaryView(activity,VIEW_TYPE, null, reportData.percentProgress);
		summaryRow.renderSummary("",DateUtils.getString(R.string.TEXT_HEADER_TABLE_SUM),
				countShowed, moneyShowed, moneyInvestingN, moneyInvestingL, moneyRemain,
				moneyInvestingJ, moneyInvestingK, countInvestingP, countInvestingO, countRemain,
				countInvestingM);
		
		// Header and footer views are added before setAdapter.
		if(AppConfig.isMockEnabled())
			reportListView.addFooterView(summaryRow);
		else
			reportListView.addHeaderView(summaryRow);

		// inflate rows
		ProgressRowAdapter adapter = new ProgressRowAdapter(this.getActivity(),
				0, reportData.rows, reportData.percentProgress);
		reportListView.setAdapter(adapter);		
		this.activity.closeProgressDialog();
	}
	
	
	

	@Override
	public void onItemClick(int action, View v, Object data) {
		RequestContext rq = null;
		Bundle params = null;
		switch (action) {
		case ACTION_ADD:
			rq = new RequestContext();
			rq.extraValue = this;
			rq.requestBody = new Bundle();
			rq.action = 168;
			ActionRouter.getInstance().onAfterRequest(rq);
			break;
		case ACTION_EXPORT:
			rq = new RequestContext();
			rq.action = 156;
			rq.extraValue = this;
			ActionRouter.getInstance().onAfterRequest(rq);
			break;
		case ACTION_DETAIL:
			rq = new RequestContext();
			rq.action = 157;
			rq.extraValue = this;
			ActionRouter.getInstance().onAfterRequest(rq);
			break;
		case ACTION_REFRESH:
			requestExport();
			break;
		// Literal 6 here is a tap on a staff row; data must be a ProgressRowDto.
		case 6:
			AccSaleProgressDto.ProgressRowDto row = (AccSaleProgressDto.ProgressRowDto) data;
			rq = new RequestContext();
			params = new Bundle();
			params.putString("staffCode", row.staffCode);
			params.putString("staffId", row.staffId);
			params.putString("staffName", row.staffName);
			params.putInt("INTENT_ROUTING_ID", row.routingId);
			
			rq.action = 177;
			rq.extraValue = this;
			rq.requestBody = params;
			ActionRouter.getInstance().onAfterRequest(rq);
			break;
		default:
			break;
		}
	}
	
	private void requestExport() {
		RequestContext rq = new RequestContext();
		rq.extraValue = this;
		rq.requestBody = new Bundle();
		rq.action = 158;
		ActionRouter.getInstance().onAfterRequest(rq);
	}

	@Override
	public void onItemSelected3(View v, Object cusInfo) {

	}

	@Override
	public void onItemSelected2(int code, View v, Object cusInfo) {
		AccSaleProgressDto.ProgressRowDto row = null;
		Bundle params = null;
		switch (code) {
		// For 164 and 166, the Bundle carries the report-wide percentProgress, so reportData must
		// already be loaded; code 166 sends action 165.
		case 164:
			row = (AccSaleProgressDto.ProgressRowDto) cusInfo;
			params = new Bundle();
			params.putDouble("percentProgress", reportData.percentProgress);
			params.putInt("INTENT_ROUTING_ID", row.routingId);
			params.putString("staffName", row.staffName);
			params.putString("fragmentCall",TAG);
			executeAfterRequest(params, 164, ActionRouter.getInstance());
			break;
		case 166:
			row = (AccSaleProgressDto.ProgressRowDto) cusInfo;
			params = new Bundle();
			params.putDouble("percentProgress", reportData.percentProgress);
			params.putInt("INTENT_ROUTING_ID", row.routingId);
			params.putString("staffName", row.staffName);
			executeAfterRequest(params, 165, ActionRouter.getInstance());
			break;
		case 167:
			row = (AccSaleProgressDto.ProgressRowDto) cusInfo;
			params = new Bundle();
			params.putString("staffCode", row.staffCode);
			params.putString("staffName", row.staffName);
			params.putInt("INTENT_ROUTING_ID", row.routingId);			
			// Unlike the other two codes, this one goes through executeRequest rather than
			// executeAfterRequest.
			executeRequest(params, 76, ActionRouter.getInstance());
			break;
		default:
			break;
		}
	}
	
	
	// Adapter for the staff progress rows
	public class ProgressRowAdapter extends
			ArrayAdapter<AccSaleProgressDto.ProgressRowDto> {
		Context context;
		List<AccSaleProgressDto.ProgressRowDto> rows;
		double percentProgress;
		public ProgressRowAdapter(Context context, int textViewResourceId,
				List<AccSaleProgressDto.ProgressRowDto> objects,
				double percentProgress) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.rows = objects;
			this.percentProgress = percentProgress;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			// Recycled views are reused as ProgressSummaryView and simply re-rendered. New rows
			// get this fragment as listener, which is how row taps reach onItemClick and
			// onItemSelected2.
			if (convertView == null) {
				ProgressSummaryView summaryRow = new ProgressSummaryView(
						context, VIEW_TYPE, AccSaleProgressReportFragment.this, percentProgress);
				row = summaryRow;
			} else {
				row = convertView;
			}
			((ProgressSummaryView) row).renderRow(rows.get(position));
			return row;
		}
	}

	@Override
	protected void receiveBroadcast(int actionType, Bundle bundle) {
		switch (actionType) {
		case 9:
			// refresh the sales label and reload the report
			if (AppConfig.isMockEnabled() && salesView != null) {
				salesView.setText(StringUtils.getString(activity,
						R.string.TEXT_SALES)
						+ ViewUtils.getSalesUnit());
			}
			// The report is reloaded only while the fragment is visible; a hidden fragment keeps
			// its old reportData.
			if (isVisible()) {
				requestReport();
			}
			break;
		default:
			super.receiveBroadcast(actionType, bundle);
			break;
		}
	}
}
