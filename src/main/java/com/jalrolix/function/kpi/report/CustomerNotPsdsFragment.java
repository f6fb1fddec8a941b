/*
 * Screen that loads a customer report and lists one row per CustomerItem, plus a summary row.
 * onCreateView inflates the layout, finds the ListView and calls loadReport, which sends action
 * 187 with the user's shop and staff ids through SupervisorActionHandler. The reply reaches
 * onDataEvent, which stores the CustomerReport and calls bindReport to rebuild the summary row and
 * refill the items list it shares with CustomerNotPsdsAdapter. A tap on a row's remain count comes
 * back through onItemClick and sends action 220 for that row's staff, while broadcast 9 clears and
 * reloads the list if the screen is visible.
 */
package com.jalrolix.function.kpi.report;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SupervisorActionHandler;
import com.jalrolix.function.dto.view.CustomerReport;
import com.jalrolix.function.dto.view.CustomerReport.CustomerItem;
import com.jalrolix.function.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomerNotPsdsFragment.java
 Báo cáo KH chưa PSDS trong tháng
*/
public class CustomerNotPsdsFragment extends BaseFragment implements View.OnClickListener, 
		AdapterView.OnItemSelectedListener, PageSelectListener, ItemClickListener{
	public static final String TAG = CustomerNotPsdsFragment.class.getName();
	
	/**
	 * Given to the adapter as its actionCode and matched in onItemClick.
	 */
	public static final int ACTION_OPEN_STAFF = 1;
	/**
	 * The adapter holds this same list, so refilling it and calling notifyDataSetChanged is how
	 * the rows change.
	 */
	private ArrayList<CustomerItem> items; // danh sach cac item
	private CustomerNotPsdsAdapter adapter; 
	/**
	 * Kept so the previous summary can be removed before a new one is added.
	 */
	private CustomerSummaryRow summaryRow;
	public ListView reportListView;
	
	/**
	 * Khoi tao fragment
	 * @param args
	 * */
	public static CustomerNotPsdsFragment newInstance(Bundle args) {
		CustomerNotPsdsFragment f = new CustomerNotPsdsFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onDestroyView() {
		if(items != null) {
			// bindReport builds a new adapter when this is null, so the next reply after the view
			// is recreated gets a fresh adapter.
			items.clear();
		}
		adapter = null;
		super.onDestroyView();
	}
	
	/**
	 * Last CustomerReport received; read by bindReport and bindSummaryRow.
	 */
	public CustomerReport report;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_customer_not_psds_in_month_asm, container, false);
		// The inflated layout is passed as container, and the returned view is the one searched
		// and returned.
		View v = super.onCreateView(inflater, view, savedInstanceState);
		String title = DateUtils.getString(R.string.TEXT_CUSTOMER_NOT_PSDS_IN_MONTH_SALE);
		setTitle(title);
		/**Mapping view and field*/	
		initViews(v);
		initViews(reportListView);
		/** Load bao cao */
		loadReport();
		return v;
	}
	
	/**
	 * Ham load bao cao
	 */
	public void loadReport() {
		// Skips a second dialog when one is already up; onDataEvent closes it when the reply
		// arrives.
		if (!activity.isProgressShowing()) {
			activity.showProgressDialog();
		}
		Bundle params = new Bundle();
		params.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
		params.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
		// 187 must match the case in onDataEvent, or the reply goes to the base class instead.
		executeRequest(params,
				187,
				SupervisorActionHandler.getInstance());
	}

	
	/**
	 * ham map du lieu voi view
	 * 
	 * @param v
	 */
	private void initViews(View v) {
		reportListView = (ListView) v.findViewById(R.id.lstReport);
		// Starts each new view with an empty list; the adapter is built later in bindReport and
		// gets whichever list is current then.
		items = new ArrayList<CustomerItem>();
	}

	//
	//DATA EVENTS
	//
	
	@Override
	public void onDataEvent(AppMessage msg) {
		switch (msg.getContext().action) {
		case 187:
		{// Bao cao thang
			// Assumes action 187 always carries a CustomerReport.
			report = (CustomerReport) msg.getData();
			bindReport();
			// Closes the dialog opened in loadReport.
			activity.closeProgressDialog();
			break;
		}
		default:
			super.onDataEvent(msg);
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Xu ly event click
	 * @param id
	 * @param viewRif
	 * @param data
	 */
	@Override
	public void onItemClick(int id, View viewRif, Object data) {
		switch (id) {
		// xem DS KH chua psds
		case ACTION_OPEN_STAFF:
		{
			// The adapter always passes items.get(pos) here, so the cast holds for taps from this
			// list.
			CustomerItem dataRow = ((CustomerItem) data);
			Bundle params = new Bundle();
			params.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
			params.putString("staffOwnerId", String.valueOf(dataRow.getStaffOwnerId()));
			params.putString("staffGroupId", String.valueOf(dataRow.getStaffGroupId()));
			// String.valueOf turns a null name into the text "null".
			params.putString("staffName", String.valueOf(dataRow.getStaffName()));
			// Only 187 is matched in onDataEvent here, so the reply to 220 is left to
			// super.onDataEvent.
			executeAfterRequest(params, 220, 
					SupervisorActionHandler.getInstance());
			break;
		}
		
		default:
			break;
		}
	}
	
	/**
	 * Xu ly su kien nhan duoc
	 * @param actionEventCode
	 * @param bundle
	 */
	@Override
	protected void receiveBroadcast(int actionEventCode, Bundle bundle) {
		switch (actionEventCode) {
		case 9: {
			// Hidden fragments ignore the broadcast and keep their data.
			if (isVisible()) {
				items.clear();
				// adapter is null until the first reply, so the empty list is only pushed when one
				// exists.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				loadReport();  
			}
			break;
		}
		default: {
			super.receiveBroadcast(actionEventCode, bundle);
		}
		break;
		}
	}
	
	/**
	 *  Danh dau item dau tien cua moi giam sat
	 */
	public List<CustomerItem> markGroupStarts(List<CustomerItem> list) {
		if (list != null && list.size() > 0) {
			String pre = list.get(0).getSupervisorCode();
			list.get(0).setShowSupervisor(true);
			for (int i = 1; i < list.size(); i++) {
				// TextUtils.equals counts two nulls as equal, so neighbouring items without a code
				// form one run.
				if(TextUtils.equals(list.get(i).getSupervisorCode(), pre)) {
					list.get(i).setShowSupervisor(false);
				} else {
					list.get(i).setShowSupervisor(true);
					pre = list.get(i).getSupervisorCode();
				}
			}
		}
		return list;
	}
	
	/**
	 * Xu ly bind bao cao
	 */
	private void bindReport() {
		bindSummaryRow();
		
		List<CustomerItem> displayItems;
		// Mock mode leaves the flags untouched; bindRow ignores them in that mode.
		if (AppConfig.isMockEnabled()) {
			displayItems = report.getItems();
		} else {
			displayItems = markGroupStarts(report.getItems());
		}
		
		// Built only on the first reply, or the first one after onDestroyView.
		if (adapter == null) {
			adapter = new CustomerNotPsdsAdapter(activity, ACTION_OPEN_STAFF, items, this);
			reportListView.setAdapter(adapter);
		}
		// Refills the shared list in place so the adapter sees the new rows.
		items.clear();
		items.addAll(displayItems);  
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Xu ly bind dong tong hop
	 */
	private void bindSummaryRow() {
		// Remove old summary
		if (AppConfig.isMockEnabled()) {
			reportListView.removeFooterView(summaryRow);
		} else {
			reportListView.removeHeaderView(summaryRow);
		}
		// Summary
		summaryRow = new CustomerSummaryRow(activity);
		summaryRow.bind(report);
		if (AppConfig.isMockEnabled()) {
			reportListView.addFooterView(summaryRow);
		} else {
			reportListView.addHeaderView(summaryRow);
		}
	}

	@Override
	public void onItemSelected3(View view, Object obj) {}

	@Override
	public void onItemSelected2(int id, View viewRif, Object data) {}
}
