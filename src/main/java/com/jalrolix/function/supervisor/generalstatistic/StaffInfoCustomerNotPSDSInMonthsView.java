/*
 * Popup content listing customers in a paged four-column table, filled from a CustomerInfoDto and
 * titled with the given period. Closing the popup and changing pages are handed to the
 * StaffInfoView fragment. A page change stores the new page in statisticData and calls the
 * fragment's onItemClick with code 173, so the fragment can fetch that page and pass it back
 * through showCustomers.
 */
package com.jalrolix.function.supervisor.generalstatistic;


import com.jalrolix.function.control.CustomerNoPsdsRow;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.control.DMSTableView;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerInfoDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.view.SupervisorActivity;

import java.util.ArrayList;
import java.util.List;

public class StaffInfoCustomerNotPSDSInMonthsView extends ScrollView implements
		View.OnClickListener, PageSelectListener {
	public SupervisorActivity activity;
	public View contentView;
	public StaffInfoView fragment;
	public DMSTableView customerTable;
	public TextView titleView;
	public Button closeButton;
	public CustomerInfoDto statisticData;
	/**
	 * The three standard constructors only call super and leave every field null; the populated
	 * view comes from the four-argument constructor.
	 */
	public StaffInfoCustomerNotPSDSInMonthsView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StaffInfoCustomerNotPSDSInMonthsView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public StaffInfoCustomerNotPSDSInMonthsView(Context context) {
		super(context);
	}

	public StaffInfoCustomerNotPSDSInMonthsView(Context context,
			CustomerInfoDto data, String period) {
		super(context);
		// The context must be a SupervisorActivity, and a StaffInfoView fragment must
		// already be registered under its TAG, or the close button and page events have nowhere to
		// go.
		this.activity = (SupervisorActivity) context;
		this.fragment = (StaffInfoView) activity.getFragmentManager()
				.findFragmentByTag(StaffInfoView.TAG);
		
		final LayoutInflater inflater = activity.getLayoutInflater();
		contentView = inflater.inflate(R.layout.layout_cus_not_psds_in_3_months,
				null);
		customerTable = (DMSTableView) contentView.findViewById(R.id.tbCus);
		customerTable.setListener(this);
		closeButton = (Button) contentView.findViewById(R.id.btClose);
		titleView = (TextView) contentView.findViewById(R.id.title);
		titleView.setText(DateUtils
				.getString(R.string.TEXT_CUS_NOT_PSDS_IN_MONTHS) + " " + period);
		closeButton.setOnClickListener(this);

		// One width per header entry; both arrays have four columns.
		int[] width = new int[] { 60, 80, 240, 300 };
		String[] header = new String[] {
				DateUtils.getString(R.string.TEXT_STT),
				DateUtils.getString(R.string.TEXT_TB_CUSTOMER_CODE),
				DateUtils.getString(R.string.TEXT_TB_CUSTOMER_NAME),
				DateUtils.getString(R.string.TEXT_ADDRESS) };
		customerTable.getHeader().addStyledColumns(width, header,
				DateUtils.getColor(R.color.BLACK),
				DateUtils.getColor(R.color.TABLE_HEADER_BG));
		
		// Kept so that page events can record the selected page on the same object.
		statisticData = data;
		showCustomers(data);
	}
	
	public void showCustomers(CustomerInfoDto data){
		// make rows from data
		if(data.customerList.size() > 0){
			// A page of zero or less in the data takes the table's current page; a positive page
			// is pushed to the table so that paging and row numbers agree. For example, page 3
			// numbers its rows from (3-1)*5+1 = 11. An empty customerList leaves the table
			// unchanged.
			if(data.currentPage <= 0){
				data.currentPage = customerTable.getPaging().getCurrentPage();
			}else{
				customerTable.getPaging().setCurrentPage(data.currentPage);
			}
			// row numbering continues across pages of 5 rows
			int index = (customerTable.getPaging().getCurrentPage() - 1) * 5 + 1;
			int len = data.customerList.size();
			List<TableRow> rows = new ArrayList<TableRow>();
			for (int i = 0; i < len; i++) {
				CustomerNoPsdsRow row = new CustomerNoPsdsRow(activity);
				row.bind(data.customerList.get(i), index++);
				rows.add(row);
			}
			customerTable.setRows(rows);
		}
	}
	


	@Override
	public void onItemSelected2(int code, View v, Object cusInfo) {

	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			fragment.closePopup();
		}
	}

	@Override
	public void onItemSelected3(View v, Object cusInfo) {
		// Only events from the customer table are handled; the page number is passed as the data
		// argument.
		if(v == customerTable){
			statisticData.currentPage = customerTable.getPaging().getCurrentPage();
			fragment.onItemClick(173, v, statisticData.currentPage);
		}
	}

}
