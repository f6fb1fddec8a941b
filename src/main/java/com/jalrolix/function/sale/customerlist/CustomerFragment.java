/*
 * Shows the user's routed customers as a searchable list that grows one page at a time. The search
 * button stores the trimmed text in customerCode and restarts at page 1. When the adapter binds
 * the final row it calls onLastRowShown, which advances page and asks for the next one. Replies to
 * action 91 arrive in onDataEvent, which replaces the list and total on page 1 and appends
 * otherwise. The loading flag stops the scroll trigger from sending another request while one is
 * pending.
 */
package com.jalrolix.function.sale.customerlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerPage;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * The salesman's routed customers (all the customers of his routes, whatever the day), searched by
 * code or name and read a page at a time (91). A customer opens its information screen (42).
 */
public class CustomerFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = CustomerFragment.class.getName();

	private DMSEditTextClearable searchInput;
	private DMSButtonWhite searchButton;
	private TextView totalView;
	private ListView customerList;
	private CustomerAdapter adapter;
	/**
	 * The adapter uses this same list as its backing list, so rows change only by mutating it and
	 * calling notifyDataSetChanged. It outlives a rebuild of this fragment's view, which lets
	 * onCreateView skip the reload.
	 */
	private final ArrayList<CustomerDto> customers = new ArrayList<CustomerDto>();
	/**
	 * Every page request resends this filter, so later pages keep the same search.
	 */
	private String customerCode = "";
	/**
	 * The page of the last request, counted from 1. onDataEvent reads this field, not the reply,
	 * to choose between replacing and appending.
	 */
	private int page = 1;
	/**
	 * Match count from the last page-1 reply; paging stops once the list holds this many rows.
	 */
	private int total;
	/**
	 * Set when a request is sent and cleared by its data or error event; while set, onLastRowShown
	 * asks for nothing.
	 */
	private boolean loading;

	public static CustomerFragment newInstance(Bundle args) {
		CustomerFragment f = new CustomerFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_customer_routed_fragment, container, false);
		View view = super.onCreateView(inflater, root, savedInstanceState);
		setTitle(StringUtils.getString(activity, R.string.TITLE_CUSTOMER_ROUTED_VIEW));
		searchInput = (DMSEditTextClearable) view.findViewById(R.id.edCustomerSearch);
		searchButton = (DMSButtonWhite) view.findViewById(R.id.btCustomerSearch);
		totalView = (TextView) view.findViewById(R.id.tvCustomerTotal);
		customerList = (ListView) view.findViewById(R.id.lvRoutedCustomer);
		searchInput.setHint(StringUtils.getString(activity, R.string.TEXT_INPUT_CUSTOMER_CODE_NAME));
		searchButton.setText(R.string.TEXT_SEARCH);
		searchButton.setOnClickListener(this);
		adapter = new CustomerAdapter(activity, customers);
		customerList.setAdapter(adapter);
		customerList.setOnItemClickListener(this);
		// A non-empty list means the view is being rebuilt over data already loaded, so only the
		// total label is redrawn.
		if (customers.isEmpty()) {
			loadCustomers(true);
		} else {
			showTotal();
		}
		return view;
	}

	/**
	 * Reads a page of customers; the first page also asks for the number of matches.
	 */
	private void loadCustomers(boolean firstPage) {
		if (firstPage) {
			page = 1;
		}
		loading = true;
		activity.showProgressDialog();
		Bundle data = new Bundle();
		data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
		data.putString("customerCode", customerCode);
		data.putInt("page", page);
		// Only the first page asks for the count, which is why onDataEvent sets total only when
		// page is 1.
		data.putBoolean("GET_TOTAL_PAGE", firstPage);
		executeRequest(data, 91, SaleActionHandler.getInstance());
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			// A new search always restarts at page 1, so the list is cleared when its reply comes.
			customerCode = searchInput.getText().toString().trim();
			loadCustomers(true);
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter shows this same list in order, so position indexes it directly.
		CustomerDto customer = customers.get(position);
		Bundle data = new Bundle();
		data.putString("CUSTOMER_ID", customer.getCustomerId());
		data.putLong("ROUTING_ID", customer.routingId);
		executeAfterRequest(data, 42, SaleActionHandler.getInstance());
	}

	/**
	 * Reads the next page when the last row is shown and more customers remain.
	 */
	void onLastRowShown() {
		// With total 45, a list of 40 rows asks for the next page, while 45 rows ask for nothing;
		// a total of 0 never pages.
		if (!loading && customers.size() < total) {
			// page is advanced before the request so the reply and any error see the page just
			// asked for.
			page++;
			loadCustomers(false);
		}
	}

	private void showTotal() {
		totalView.setText(StringUtils.getString(activity, R.string.TEXT_TOTAL) + ": " + total);
	}

	@Override
	public void onDataEvent(AppMessage event) {
		switch (event.getContext().action) {
			case 91: {
				activity.closeProgressDialog();
				loading = false;
				CustomerPage result = (CustomerPage) event.getData();
				// Page 1 replaces the list and takes its total from the reply; a null reply
				// empties the list and sets total to 0.
				if (page == 1) {
					customers.clear();
					total = result != null ? result.total : 0;
				}
				if (result != null) {
					customers.addAll(result.customers);
				}
				adapter.notifyDataSetChanged();
				showTotal();
				updateListVisibility(customerList, customers.size());
				break;
			}
			default:
				super.onDataEvent(event);
				break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage event) {
		loading = false;
		// A failed later page moves page back, so the next onLastRowShown asks for the same page
		// again; page 1 is left as is.
		if (event.getContext().action == 91 && page > 1) {
			page--;
		}
		activity.closeProgressDialog();
		super.onErrorEvent(event);
	}

	/**
	 * Nothing to close on this screen: -1 lets the activity go back.
	 */
	public int handleBack() {
		return -1;
	}

	/**
	 * Rows of the list: number, code and name, address.
	 */
	private class CustomerAdapter extends ArrayAdapter<CustomerDto> {
		CustomerAdapter(Context context, ArrayList<CustomerDto> items) {
			// Resource id 0 is passed because getView inflates its own row layout and never uses
			// the default one.
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(getContext()).inflate(R.layout.layout_customer_routed_row, parent, false);
			}
			CustomerDto customer = getItem(position);
			((TextView) row.findViewById(R.id.tvRoutedStt)).setText(String.valueOf(position + 1));
			((TextView) row.findViewById(R.id.tvRoutedCustomer)).setText(customer.customerCode + " - "
					+ customer.customerName);
			((TextView) row.findViewById(R.id.tvRoutedAddress)).setText(customer.getAddress());
			// Binding the final row is the paging trigger; onLastRowShown ignores it while a
			// request is pending or all rows are held.
			if (position == getCount() - 1) {
				onLastRowShown();
			}
			return row;
		}
	}
}
