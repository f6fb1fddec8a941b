/*
 * A popup view for searching customers by code and paging through the results. Search, load-more,
 * row pick and close are each sent out through one ItemClickListener under action ids the caller
 * sets, and the caller answers by passing each fetched page to bindCustomerList. A search resets
 * the paging fields and sets pendingReset, so the next bound page starts a fresh adapter. The
 * adapter's load-more callback, onItemSelected3, asks for the next page using the last searched
 * code, and the loading flag holds back further requests until a page is bound. setListener must
 * be called before any button or row is used, because the listener is called without a null check.
 */
package com.jalrolix.function.sale.followproblem;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerPage;
import com.jalrolix.function.util.DateUtils;

public class CustomerListPopup extends LinearLayout implements View.OnClickListener, PageSelectListener,
		ItemClickListener {
	private GlobalBaseActivity activity;
	private View rootView;
	private DMSEditTextClearable searchEditText;
	private Button searchButton, closeButton;
	private LinearLayout noResultLayout;
	private ListView resultListView;
	private int searchActionId, itemActionId, loadMoreActionId, closeActionId;
	private ItemClickListener listener;
	private NoteCustomerListAdapter adapter;
	/**
	 * totalCount of 0 means the total is not known yet; page counts from 1 and is sent with every
	 * request.
	 */
	private int totalCount, page = 1;
	private boolean loading, pendingReset;
	private String searchCode;

	public CustomerListPopup(Context context) {
		super(context);

		this.activity = (GlobalBaseActivity) context;
		// The inflated tree is not added to this LinearLayout; it is reached through
		// getContentView.
		this.rootView = activity.getLayoutInflater().inflate(R.layout.fo_layout_popup_customer_list_view, null);
		initViews();
	}

	public int getCloseActionId() {
		return closeActionId;
	}

	public void setCloseActionId(int closeActionId) {
		this.closeActionId = closeActionId;
	}

	private void initViews() {
		searchEditText = (DMSEditTextClearable) rootView.findViewById(R.id.edCusCode);
		DateUtils.setSearchActionListener(searchEditText, this);
		searchButton = (Button) rootView.findViewById(R.id.btSearch);
		searchButton.setOnClickListener(this);
		closeButton = (Button) rootView.findViewById(R.id.bt_close);
		closeButton.setOnClickListener(this);
		noResultLayout = (LinearLayout) rootView.findViewById(R.id.llNoResult);
		resultListView = (ListView) rootView.findViewById(R.id.lvMain);
		resultListView.setOnItemClickListener(itemClickListener);

		DateUtils.setupScrollTop(resultListView, rootView.findViewById(R.id.rlScrollTop));
	}

	public void bindCustomerList(CustomerPage res) {
		// Set by a search, so the first page of a new search drops the old adapter and its rows
		// instead of adding to them.
		if (pendingReset) {
			pendingReset = false;
			if (adapter != null) {
				this.adapter.clearCustomers();
			}
			adapter = null;
		}

		if (adapter == null) {
			adapter = new NoteCustomerListAdapter(activity);
			adapter.setLoadMoreListener(this);
			resultListView.setAdapter(adapter);
			updateEmptyView();
		}
		// The total is taken only from the first page after a reset. If a search reports 45, it
		// stays 45 while pages 2 and 3 arrive.
		if (totalCount == 0) {
			totalCount = res.total;
			updateEmptyView();
		}

		adapter.setCustomers(res.customers);

		// Clearing the flag lets onItemSelected3 ask for the next page.
		loading = false;
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ViewUtils.hideKeyboard(activity, searchEditText);
			if (adapter != null && adapter.getCustomers() != null) {
				CustomerDto c = (CustomerDto) adapter.getCustomers().get(position);
				adapter.setSelectedCustomer(c);
				
				listener.onItemClick(itemActionId, resultListView, c);
			}
		}
	};

	@Override
	public void onClick(View v) {
		ViewUtils.hideKeyboard(activity, searchButton);
		if (v == searchButton) {
			// Marked as loading before the request goes out, so a load-more callback during the
			// search is ignored.
			loading = true;
			pendingReset = true;
			totalCount = 0;
			page = 1;
			Bundle data = new Bundle();
			searchCode = searchEditText.getText().toString().trim();
			data.putString("customerCode", searchCode);
			data.putInt("page", page);
			listener.onItemClick(searchActionId, this, data);

		}
		if (v == closeButton) {
			listener.onItemClick(closeActionId, this, new Bundle());
		}
	}

	@Override
	public void onItemSelected2(int flag, View parent, Object item) {

	}

	@Override
	public void onItemSelected3(View parent, Object item) {
		// More pages are asked for only while fewer rows are held than the total. With 20 rows of
		// 45 and nothing loading, page becomes 2; once 45 rows are held, this stops.
		if (adapter.getCustomers() != null && adapter.getCustomers().size() < totalCount && !loading) {
			page++;
			loading = true;
			Bundle data = new Bundle();
			
			// The code sent is the one used by the last search, so later pages match that search.
			data.putString("customerCode", searchCode);
			
			data.putInt("page", page);
			listener.onItemClick(loadMoreActionId, parent, data);
		}
	}

	/**
	 * Only the adapter's rows are cleared; the adapter stays attached and is reused by the next
	 * bind.
	 */
	public void releaseAdapter() {
		if (adapter != null) {
			adapter.clearCustomers();
		}
	}

	

	public void updateEmptyView() {
		if (noResultLayout != null) {
			// With a total of 0 the no-result panel replaces the list; any positive total shows
			// the list.
			if (totalCount > 0) {
				noResultLayout.setVisibility(View.GONE);
				resultListView.setVisibility(View.VISIBLE);
			} else {
				noResultLayout.setVisibility(View.VISIBLE);
				resultListView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onItemClick(int id, View view, Object data) {
		switch (id) {

		// search action sent from the customer code field
		case 133:
			// A search action from the code field runs the same path as pressing the search
			// button.
			onClick(searchButton);
			break;

		default:
			break;
		}

	}

	public View getContentView() {
		return rootView;
	}

	public void setContentView(View rootView) {
		this.rootView = rootView;
	}

	public int getSearchActionId() {
		return searchActionId;
	}

	public void setSearchActionId(int searchActionId) {
		this.searchActionId = searchActionId;
	}

	public int getItemActionId() {
		return itemActionId;
	}

	public void setItemActionId(int itemActionId) {
		this.itemActionId = itemActionId;
	}

	public int getLoadMoreActionId() {
		return loadMoreActionId;
	}

	public void setLoadMoreActionId(int loadMoreActionId) {
		this.loadMoreActionId = loadMoreActionId;
	}

	public ItemClickListener getListener() {
		return listener;
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	public NoteCustomerListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(NoteCustomerListAdapter adapter) {
		this.adapter = adapter;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void resetSelection() {
		// Needs at least one bound page, since the adapter is null until bindCustomerList runs.
		this.adapter.setSelectedCustomer((CustomerDto) null);
	}

}
