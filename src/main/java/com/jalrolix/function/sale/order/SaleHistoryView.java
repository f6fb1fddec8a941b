/*
 * Shows a searchable, paged history of sales orders between two dates, with a header row for each
 * order date. A search click checks the dates, resets the paging state and passes control to the
 * ItemClickListener with action 5. Results come back through showHistory for a fresh list and
 * through appendHistory for further pages. onItemSelected3 asks the SaleHistoryLoader for the next
 * page while loaded rows fall short of the expected count. The adapter is created lazily by
 * appendHistory and dropped by reset.
 */
package com.jalrolix.function.sale.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextDatePicker;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.SalesHistory;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class SaleHistoryView extends LinearLayout implements View.OnClickListener, View.OnTouchListener, PageSelectListener {
	public static final int FLAG_FIRST = 1;
	public static final int FLAG_SECOND = 2;
	/**
	 * This is the order count reported for the search. It is compared with the adapter size plus
	 * groupCount because the adapter also holds one header per group.
	 */
	public int totalRecords;
	public String fromDate;
	public String toDate;
	/**
	 * Counts the date header rows added so far, and each new header is built with this count as
	 * its index.
	 */
	public int groupCount;
	public boolean loading, isSearching;
	public View rootView;
	public DMSEditTextDatePicker fromDatePicker, toDatePicker;
	public SalesHistoryAdapter adapter;
	public LinearLayout noResultView;
	public SaleHistoryListener listener;
	protected ItemClickListener eventHandler;
	private GlobalBaseActivity activity;
	private SaleHistoryLoader pageLoader;
	private DMSButtonWhite searchButton;
	private ListView listView;
	/**
	 * Holds the page last requested: a search sets it back to 1, and each load-more increments it
	 * before the request.
	 */
	private int pageNumber = 1;

	public SaleHistoryView(Context context, ItemClickListener eventHandler, SaleHistoryLoader pageLoader) {
		super(context);
		this.activity = (GlobalBaseActivity) context;
		this.eventHandler = eventHandler;
		this.pageLoader = pageLoader;
		rootView = activity.getLayoutInflater().inflate(R.layout.layout_sale_history_dialog, null);
		fromDatePicker = (DMSEditTextDatePicker) rootView.findViewById(R.id.edFromDate);
		fromDatePicker.setHint(R.string.TEXT_FEEDBACK_HINT_INPUT_TIME_START);
		fromDatePicker.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {
			@Override
			public void onDatePickerClick(View v) {
				activity.currentDatePicker = fromDatePicker;
				activity.showDatePickerDialog(0, fromDatePicker.getDateText(), true);
			}

			public void setClickListener(OnClickListener listener) {
			}
		});
		toDatePicker = (DMSEditTextDatePicker) rootView.findViewById(R.id.edToDate);
		toDatePicker.setOnTouchListener(this);
		toDatePicker.setDatePickerListener(new DMSEditTextDatePicker.DatePickerListener() {

			@Override
			public void setClickListener(OnClickListener listener) {
			}

			@Override
			public void onDatePickerClick(View v) {
				activity.currentDatePicker = toDatePicker;
				activity.showDatePickerDialog(0, toDatePicker.getDateText(), true);
			}
		});
		toDatePicker.setHint(R.string.TEXT_FEEDBACK_HINT_INPUT_TIME_STOP);
		searchButton = (DMSButtonWhite) rootView.findViewById(R.id.btSearch);
		searchButton.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.lvSaleHistory);
		noResultView = (LinearLayout) rootView.findViewById(R.id.llNoResult);
	}

	public void showHistory(ArrayList<SalesHistory> soOrders) {
		// The adapter must already exist here; after reset() only appendHistory creates a new one.
		adapter.getItems().clear();
		appendHistory(soOrders);
		updateResultVisibility(soOrders);
	}

	public void appendHistory(ArrayList<SalesHistory> soOrders) {
		if (adapter == null) {
			adapter = new SalesHistoryAdapter(activity, this);
			listView.setAdapter(adapter);
		}
		String orderDate = "";
		int position = 0;
		// When rows already exist, grouping continues from the last row's date and number, so a
		// page that starts on the same date gets no new header and keeps counting. On an empty
		// adapter, the first order's date opens the first group.
		if (adapter.getItems().size() > 0) {
			orderDate = adapter.getItems().get(adapter.getItems().size() - 1).orderDate;
			position = adapter.getItems().get(adapter.getItems().size() - 1).rowNumber;
		} else if (soOrders.size() > 0) {
			orderDate = soOrders.get(0).orderDate;
			addGroupHeader(orderDate);
		} else {
			updateResultVisibility(soOrders);
		}
		// a header row is inserted whenever the order date changes; numbering restarts per date
		for (int i = 0; i < soOrders.size(); i++) {
			// With an empty adapter and dates A, A, B, the result is header A, rows 1 and 2, then
			// B differs, so header B is added and numbering restarts at 1; groupCount ends at 2.
			if (!orderDate.equals(soOrders.get(i).orderDate)) {
				orderDate = soOrders.get(i).orderDate;
				addGroupHeader(orderDate);
				position = 0;
			}
			position++;
			soOrders.get(i).rowNumber = position;
			adapter.getItems().add(soOrders.get(i));
		}
		adapter.notifyDataSetChanged();
	}

	private void addGroupHeader(String orderDate) {
		groupCount++;
		adapter.getItems().add(new SalesHistory(orderDate, true, groupCount));
	}

	/**
	 * Leaves adapter null; the ListView keeps its old adapter until the next appendHistory binds a
	 * new one.
	 */
	public void reset() {
		groupCount = 0;
		adapter.getItems().clear();
		adapter = null;
	}

	public void updateResultVisibility(ArrayList<SalesHistory> soOrders) {
		if (soOrders.size() > 0) {
			noResultView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			noResultView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	public interface SaleHistoryListener {
		boolean isSearchEnabled();

		boolean canLoadMore();

		int getPageSize();

		void reset();
	}

	@Override
	public void onClick(View view) {
		if (view == searchButton) {
			ViewUtils.hideKeyboard(activity);
			fromDate = DateUtils.convertDateFormat(fromDatePicker.getDateText().toString(), "dd/MM/yyyy", "yyyy-MM-dd");
			toDate = DateUtils.convertDateFormat(toDatePicker.getDateText().toString(), "dd/MM/yyyy", "yyyy-MM-dd");
			// Both dates are converted from dd/MM/yyyy to yyyy-MM-dd before comparing; a result of
			// 1 shows an alert and starts no search.
			if (DateUtils.compareDate(fromDate, toDate) == 1) {
				// invalid date
				ViewUtils.showAlertDialog(pageLoader, activity,
						StringUtils.getString(activity, R.string.TEXT_DATE_TIME_INVALID_2),
						StringUtils.getString(activity, R.string.TEXT_BUTTON_CLOSE), 0, null, false);
			} else {
				// Clearing loading, groupCount and pageNumber before the callback makes the next
				// result set start as page 1 with fresh headers.
				loading = false;
				groupCount = 0;
				isSearching = true;
				pageNumber = 1;
				this.eventHandler.onItemClick(5, SaleHistoryView.this, null);
			}
		}
	}

	@Override
	public void onItemSelected2(int flag, View view, Object data) {
	}

	@Override
	public void onItemSelected3(View view, Object data) {
		// With totalRecords 25 and 2 groups, up to 27 rows are expected, so with 22 loaded the
		// next page is requested. loading blocks repeat requests, and within this class only a
		// search clears it.
		if (adapter.getItems() != null && adapter.getItems().size() < (totalRecords + groupCount) && !loading) {
			pageNumber++;
			loading = true;
			pageLoader.requestSalesHistory(false, pageNumber);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Opens the date dialog for a picker only when the picker's own onTouchEvent does not
		// handle the event; returning true consumes every touch.
		if (view == fromDatePicker) {
			if (!fromDatePicker.onTouchEvent(event)) {
				activity.currentDatePicker = fromDatePicker;
				activity.showDatePickerDialog(0, fromDatePicker.getDateText().toString(), true);
			}
		}
		if (view == toDatePicker) {
			if (!toDatePicker.onTouchEvent(event)) {
				activity.currentDatePicker = toDatePicker;
				activity.showDatePickerDialog(0, toDatePicker.getDateText().toString(), true);
			}
		}
		return true;
	}
	/**
	 * Unlike updateResultVisibility, this reads the adapter rather than a result list, and in the
	 * empty case it leaves the list's visibility as it was.
	 */
	public void refreshEmptyState() {
		if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
			ViewUtils.setVisible(noResultView, false);
			ViewUtils.setVisible(listView, true);
		} else {
			ViewUtils.setVisible(noResultView, true);
		}
	}
}
