/*
 * Shows a paged, filterable list of new customers for the current staff member, backed by one
 * CustomerListDto whose customerList the adapter displays directly. Every server load goes through
 * loadCustomers, which sends the keyword, spinner state and page as action 98. onDataEvent then
 * appends or replaces rows and records the total, and onErrorEvent steps back a failed page. The
 * adapter's getView asks for the next page when the last row is drawn, so scrolling drives paging.
 * Search buttons, the state spinner and broadcasts reset to page 1 before reloading, while row
 * controls route delete and detail actions back through onItemClick.
 */
package com.jalrolix.function.sale.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerHistory;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerListDto;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

/**
 * The fragment is its own spinner listener and click handler: bindViews registers it on the
 * buttons, and onCreateView registers it on the spinner.
 */
public class NewCustomerListFragment extends BaseFragment implements AdapterView.OnItemSelectedListener{
	public static final String TAG = NewCustomerListFragment.class.getName();
	private NewCustomerAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	// true when the next loaded page replaces the current list
	private boolean clearBeforeLoad;
	/**
	 * Sent with each request as "key". It is set true on first load, on a pending refresh, after a
	 * delete and by resetSearch.
	 */
	private boolean isRefresh;
	/**
	 * True until the first list response arrives, and onCreateView uses it to start from
	 * STATE_ALL. onDestroyView clears it, so a rebuilt view keeps the chosen state.
	 */
	private boolean isFirstInit;
	/**
	 * Set by broadcast 194 and cleared by the next list response; while it is set, a rebuilt view
	 * restarts from page 1.
	 */
	private boolean isRefreshPending;
	/**
	 * Becomes true once a response reports a positive total, and nothing in this class sets it
	 * back. Until then the create button only shows a toast.
	 */
	private boolean canCreateCustomer;
	private int totalItems;
	/**
	 * One-based number of the last requested page; every reset path puts it back to 1.
	 */
	private int currentPage;
	/**
	 * getView may run for the last row many times, and this flag limits that to one pending page
	 * request until a response or error clears it.
	 */
	private boolean isLoadingMore;
	View rootView;
	DMSButtonWhite closeButton;
    DMSButtonWhite searchFooterButton;
	private View containerGroup;
	private DMSEditTextClearable searchInput;
	private Spinner spinnerState;
	private Button searchButton;
	private FloatingActionButton createButton;
	private ListView customerList;
	LinearLayout noResultLayout;
	LinearLayout searchLayout;
	/**
	 * The four STATE_ values follow the order of stateLabels, so a spinner position is used
	 * directly as the state sent to the server.
	 */
	private final int STATE_ALL = 0;
	private final int STATE_NOT_SENT = 1;
	private final int STATE_DRAFT = 2;
	private final int STATE_REJECTED = 3;
	/**
	 * Holds the accumulated rows. The adapter is built on dto.customerList itself, so changes to
	 * that list appear after notifyDataSetChanged.
	 */
	private CustomerListDto dto;
	/**
	 * -1 means no state chosen yet. onItemSelected compares each new position with it and skips
	 * the reload when they match.
	 */
	private int selectedState = -1;
	/**
	 * Sent as CUSTOMER_NAME. It is read from the input only when a search or state change starts,
	 * so typing alone does not change the filter.
	 */
	private String searchKeyword = new String("");
	private String[] stateLabels;

	public NewCustomerListFragment() {
	}

	public static NewCustomerListFragment newInstance(Bundle args) {
		NewCustomerListFragment fragment = new NewCustomerListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isFirstInit = true;
		currentPage = 1;
		stateLabels = new String[] {
				StringUtils.getString(activity, R.string.TEXT_ALL),
				StringUtils.getString(activity, R.string.TEXT_CHUA_GUI),
				StringUtils.getString(activity, R.string.TEXT_DU_THAO),
				StringUtils.getString(activity, R.string.TEXT_REJECT) };
		dto = new CustomerListDto();
		clearBeforeLoad = false;
		isRefresh = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.newcus_layout_list_create_new_customer_view, container, false);

		View v = super.onCreateView(inflater, view, savedInstanceState);
		rootView = v;

		bindViews(v);

		// set title menu actionbar
		setTitle(R.string.TITLE_CREATE_NEW_CUSTOMER);
		addTableHeader(inflater);
		
		StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, stateLabels);
		spinnerState.setAdapter(spinnerAdapter);
		spinnerState.setOnItemSelectedListener(this);
		if (isFirstInit == true) {
			currentPage = 1;
			isRefresh = true;
			selectedState = STATE_ALL;
		} else if (isRefreshPending == true) {
			currentPage = 1;
			isRefresh = true;
		}
		// The first load runs with STATE_ALL on first init (or the state kept from an earlier
		// view). The selection callback arrives after layout and sees no change, so it skips a
		// second request.
		loadCustomers();
		// Suppose a rebuilt view kept selectedState 2. The load above asks for state 2, then the
		// listener sees position 0 differ from 2 and reloads state 0 in replace mode.
		spinnerState.setSelection(0);
		// containerGroup is the inflated layout, and closeButton and broadcast 135 look up the
		// search panel in it.
		containerGroup = view;
		return v;
	}

	/**
	 * Adds a header only in mock mode; otherwise llHeader stays empty. It runs after bindViews
	 * because it reads rootView, which onCreateView sets first.
	 */
	private void addTableHeader(LayoutInflater inflater) {
		if (AppConfig.isMockEnabled()) {
			View vh = inflater.inflate(R.layout.newcus_layout_create_new_customer_header, null);
			TextView tvSTT = (TextView) vh.findViewById(R.id.tvSTT);
			TextView tvTKH = (TextView) vh.findViewById(R.id.tvTKH);
			TextView tvDiaChi = (TextView) vh.findViewById(R.id.tvDiaChi);
			TextView tvDienThoai = (TextView) vh.findViewById(R.id.tvDienThoai);
			TextView tvTrangThai = (TextView) vh.findViewById(R.id.tvTrangThai);
			ImageView ivDelete = (ImageView) vh.findViewById(R.id.ivXoa);
			TextView tvDescription = (TextView) vh.findViewById(R.id.tvDescription);
			tvSTT.setGravity(Gravity.CENTER);
			// INVISIBLE, unlike GONE, keeps the icon's width, so the other header columns keep
			// their positions.
			ivDelete.setVisibility(View.INVISIBLE);

			tvTKH.setTextColor(DateUtils.getColor(R.color.WHITE));
			tvSTT.setTextColor(DateUtils.getColor(R.color.WHITE));
			tvDiaChi.setTextColor(DateUtils.getColor(R.color.WHITE));
			tvDienThoai.setTextColor(DateUtils.getColor(R.color.WHITE));
			tvDescription.setTextColor(DateUtils.getColor(R.color.WHITE));
			tvTrangThai.setTextColor(DateUtils.getColor(R.color.WHITE));
			tvTrangThai.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_LIST_MENU));

			tvTKH.setTypeface(null, Typeface.BOLD);
			tvSTT.setTypeface(null, Typeface.BOLD);
			tvDiaChi.setTypeface(null, Typeface.BOLD);
			tvDienThoai.setTypeface(null, Typeface.BOLD);
			tvDescription.setTypeface(null, Typeface.BOLD);

			tvSTT.setBackgroundColor(DateUtils.getColor(R.color.TABLE_HEADER_BG));
			tvTKH.setBackgroundColor(DateUtils.getColor(R.color.TABLE_HEADER_BG));
			tvDiaChi.setBackgroundColor(DateUtils.getColor(R.color.TABLE_HEADER_BG));
			tvDienThoai.setBackgroundColor(DateUtils.getColor(R.color.TABLE_HEADER_BG));
			tvDescription.setBackgroundColor(DateUtils.getColor(R.color.TABLE_HEADER_BG));
			tvTrangThai.setBackgroundColor(DateUtils.getColor(R.color.TABLE_HEADER_BG));

			// These calls override the TABLE_HEADER_BG set just above. The final colors are
			// COLOR_BG_LIST_MENU, except the address column, which gets COLOR_BG_ROLE.
			tvSTT.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_LIST_MENU));
			tvTKH.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_LIST_MENU));
			tvDiaChi.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_ROLE));
			tvDienThoai.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_LIST_MENU));
			tvDescription.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_LIST_MENU));
			tvTrangThai.setBackgroundColor(DateUtils.getColor(R.color.COLOR_BG_LIST_MENU));
			LinearLayout header = (LinearLayout) rootView.findViewById(R.id.llHeader);
			header.addView(vh);
		}
	}

	/**
	 * Opens a progress dialog that onDataEvent or onErrorEvent closes. Callers must set
	 * currentPage, searchKeyword and selectedState first. Whether the reply replaces or extends
	 * the list depends on clearBeforeLoad when the reply arrives.
	 */
	private void loadCustomers() {
		activity.showProgressDialog();
		Bundle data = new Bundle();
		int state = selectedState;
		data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
		data.putString("CUSTOMER_NAME", searchKeyword);
		data.putInt("state", state);
		data.putInt("page", currentPage);
		data.putBoolean("key", isRefresh);
		// 98: get the list of new customers
		executeRequest(data, 98, SaleActionHandler.getInstance());
	}

	/**
	 * Looks up the views and wires their listeners. When the view is rebuilt and an adapter
	 * already exists, it is reattached so rows appear before the reload returns.
	 */
	private void bindViews(View v) {
		searchInput = (DMSEditTextClearable) v.findViewById(R.id.edTKH);
		spinnerState = (Spinner) v.findViewById(R.id.spinnerState);
		createButton = (FloatingActionButton) v
				.findViewById(R.id.btCreateCustomer);
		searchButton = (Button) v.findViewById(R.id.btSearchCustomer);
		searchButton.setOnClickListener(this);
		createButton.setOnClickListener(this);
		customerList = (ListView) v.findViewById(R.id.lvNewCustomer);
		searchLayout = (LinearLayout) v.findViewById(R.id.viewSearch);

		setListView(customerList);
		noResultLayout = (LinearLayout) v.findViewById(R.id.llNoResult);
		
		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.srl_list);
		swipeRefreshLayout.setProgressViewOffset(false, 0, 200);
		// Waits 1500 ms, then only rebinds the rows already held and stops the refresh spinner. No
		// request is sent.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshList(); 
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1500);
			}
		});
		DateUtils.setSearchActionListener(searchInput, this);
		if (adapter != null)
			customerList.setAdapter(adapter);

		View dragger = v.findViewById(R.id.imgDragger);
		if (dragger != null) 
			dragger.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 135: toggle the search filter
					broadcastAction(135, new Bundle());
					
				}
			});
		searchFooterButton = (DMSButtonWhite) v.findViewById(R.id.ll_search);
		closeButton = (DMSButtonWhite) v.findViewById(R.id.ll_close);
		searchFooterButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
			if (v == searchButton) {
				clearBeforeLoad = true;
				currentPage = 1;
				searchKeyword = searchInput.getText().toString();
				loadCustomers();
			}else if (v == createButton) {
				if (canCreateCustomer)
				{
					// dto.staffSaleId comes from the latest list response. The search input is
					// cleared after the screen request.
					Bundle bData = new Bundle();
					bData.putInt("staffSaleId", dto.staffSaleId);
					bData.putBoolean("isFlag", true);
					// 246: open the create customer screen
					executeAfterRequest(bData, 246, SaleActionHandler.getInstance());
					searchInput.setText("");
				} else {
					activity.showToastMessage(StringUtils.getString(activity,
							R.string.TEXT_ALERT_CAN_NOT_CREATE_CUSTOMER));
				}
			}
			// closeButton toggles the search panel between GONE and VISIBLE; a missing panel ends
			// the click.
			if (v == closeButton) {
				View searchView = containerGroup.findViewById(R.id.viewSearch);
				if (searchView == null)
					return;
				if (searchView.getVisibility() == View.GONE) {
					searchView.setVisibility(View.VISIBLE);
				} else
					searchView.setVisibility(View.GONE);
			}
			if (v == searchFooterButton) {
				clearBeforeLoad = true;
				currentPage = 1;
				searchKeyword = searchInput.getText().toString();
				loadCustomers();
			}
	}

	@Override
	public void onItemClick(int code, View control, Object dto) {
		super.onItemClick(code, control, dto);
		switch (code) {
		case 0: {
			// After a delete, the whole list is fetched again from page 1 and replaces the current
			// rows.
			isRefresh = true;
			clearBeforeLoad = true;
			currentPage = 1;
			loadCustomers();
			break;
		}
		case 1: {
			// ask before deleting the customer
			CustomerDto item = (CustomerDto) dto;
			String message = StringUtils.getString(activity,
					R.string.TEXT_NOTIFY_ACTION_DELETE_CUSTOMER) + " [" + item.customerName + "] ?";
			ViewUtils.showConfirmDialog(this, activity, message,
					StringUtils.getString(activity, R.string.TEXT_AGREE), 2,
					StringUtils.getString(activity, R.string.TEXT_DENY), -1, item);
			break;
		}
		case 2: {
			CustomerDto item = (CustomerDto) dto;
			// actionType -1 goes into the CustomerHistory sent with the delete request.
			item.actionType = -1;
			deleteCustomer(item);
			break;
		}
		case 3: {
			openCustomerDetail((CustomerDto) (dto));
			break;
		}
		case 133: {
			onClick(searchButton);
			break;
		}
		default:
			break;
		}
	}

	private void openCustomerDetail(CustomerDto customer) {
		Bundle data = new Bundle();
		data.putSerializable("CUSTOMER_ID", customer.customerId);
		data.putSerializable("lat", customer.lat);
		data.putSerializable("lng", customer.lng);
		// 101: open the customer detail
		executeAfterRequest(data, 101, SaleActionHandler.getInstance());
	}

	/**
	 * customer.routingCustomer must be set, because its id is read directly. The success reply
	 * arrives in onDataEvent as action 100.
	 */
	private void deleteCustomer(CustomerDto customer) {
		activity.showProgressDialog();
		Bundle data = new Bundle();

		data.putLong("CUSTOMER_ID", customer.customerId);
		data.putLong("INTENT_ROUTING_CUSTOMER_ID", customer.routingCustomer.id);
		data.putSerializable("customerHistory", CustomerHistory.create(
				customer.customerId, customer.customerCode, customer.actionType));
		// 100: delete the new customer
		executeRequest(data, 100, SaleActionHandler.getInstance());
	}

	@Override
	public void onDataEvent(AppMessage data) {
		// Every response closes the dialog first, whatever its action.
		activity.closeProgressDialog();
		switch (data.getContext().action) {
		case 98: {
			ViewUtils.hideKeyboard(activity, searchInput);
			CustomerListDto dto = (CustomerListDto) data.getData();
			isLoadingMore = false;
			isFirstInit = false;
			isRefreshPending = false;
			// Only the staff id and the rows are copied into this.dto; the response object itself
			// is not kept.
			this.dto.staffSaleId = dto.staffSaleId;
			// In replace mode the list is emptied and the adapter dropped, so a fresh one is built
			// below. The flag is not reset here; it stays true until getView's load-more sets it
			// false. For example, a search replaces page 1, and scrolling to row 19 then appends
			// page 2.
			if (clearBeforeLoad == true) {
				this.dto.customerList.clear();
				adapter = null;
			}
			this.dto.customerList.addAll(dto.customerList);
			// A zero total leaves the previous totalItems and canCreateCustomer unchanged.
			if (dto.totalCustomer > 0) {
				canCreateCustomer = true;
				// totalItems is the reported total, and the paging check in getView
				// compares against it. Example: a total of 21 gives 21.
				totalItems = dto.totalCustomer;
			}
			if (adapter == null) {
				adapter = new NewCustomerAdapter(activity, 0, this.dto.customerList, this);
				customerList.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
			updateListVisibility(customerList, this.dto.customerList.size());
			break;
		}
		case 100:
			// The 0 passed here is the code that onItemClick handles by reloading from page 1.
			ViewUtils.showAlertDialog(this, activity, StringUtils.getString(activity,
					R.string.TEXT_DELETE_CUSTOMER_SUCCESS), StringUtils.getString(
					activity, R.string.TEXT_AGREE), 0, null,
					false);
			break;
		default:
			super.onDataEvent(data);
			break;
		}
	}

	/**
	 * Rebinds the held rows without a request, building the adapter first if none exists.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new NewCustomerAdapter(activity, 0, dto.customerList, this);
			customerList.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}

	@Override
	public void onErrorEvent(AppMessage data) {
		super.onErrorEvent(data);
		if (isLoadingMore && data.getContext().action == 98 && currentPage > 1) {
			currentPage--;
		}
		isLoadingMore = false;
		activity.closeProgressDialog();
	}

	/**
	 * Draws one row per CustomerDto from the list shared with the fragment. As an inner class it
	 * reads the fragment's paging fields directly. The row widget fields hold the views of the row
	 * being bound, so applyTextColor acts on that row only.
	 */
	public class NewCustomerAdapter extends ArrayAdapter<CustomerDto> {
		private final Context context;
		private final ArrayList<CustomerDto> customers;
		private TextView sttText, codeText, addressText, phoneText,
				statusText, noteText;
		private ImageView deleteIcon;
		private LinearLayout deleteLayout, deleteRowLayout;
		private Button deleteButton;
		private View divider;
		private final NewCustomerListFragment fragment;
        
		/**
		 * Reads the position tag set in getView. The dialer opens only for a non-empty phone, and
		 * ACTION_DIAL shows the number without placing the call.
		 */
		View.OnClickListener dialListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				CustomerDto customer = customers.get(position);
				String phone = customer.phone;
				if (!StringUtils.isNullOrEmpty(phone)) {
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
					startActivity(callIntent);
				}
			}
		};

		/**
		 * The tag here is the CustomerDto itself, not a position; code 1 makes the fragment ask
		 * for confirmation.
		 */
		View.OnClickListener deleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomerDto customer = (CustomerDto) v.getTag();
				fragment.onItemClick(1, v, customer);
			}
		};

		@Override
		public CustomerDto getItem(int i) {
			return getCustomer(i);
		}

		public NewCustomerAdapter(Context context, int resource,
				ArrayList<CustomerDto> customers, NewCustomerListFragment fragment) {
			super(context, resource, customers);
			this.context = context;
			this.customers = customers;
			this.fragment = fragment;
		}

		@Override
		public int getCount() {
			return customers.size();
		}

		public CustomerDto getCustomer(int position) {
			return this.customers.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if(rowView == null){
				LayoutInflater inflater = LayoutInflater.from(context);
				// Both branches inflate the same layout. Outside mock mode the row gets 5 dp of
				// bottom padding; in mock mode it gets a BG_FRAGMENT background.
				if (!AppConfig.isMockEnabled()) {
					rowView = inflater.inflate(
							R.layout.newcus_layout_create_new_customer_row, null);
					rowView.setPadding(0, 0, 0, ViewUtils.dpToPx(5));
				} else {
					rowView = inflater.inflate(
							R.layout.newcus_layout_create_new_customer_row, null);
				}
				if (AppConfig.isMockEnabled())
					rowView.setBackgroundColor(DateUtils.getColor(R.color.BG_FRAGMENT));
			}
			noteText = (TextView) rowView.findViewById(R.id.tvDescription);
			sttText = (TextView) rowView.findViewById(R.id.tvSTT);

			codeText = (TextView) rowView.findViewById(R.id.tvTKH);
			codeText.setTag(position);
				rowView.setOnClickListener(rowClickListener);
				rowView.setTag(position);
			addressText = (TextView) rowView.findViewById(R.id.tvDiaChi);

			phoneText = (TextView) rowView.findViewById(R.id.tvDienThoai);
			statusText = (TextView) rowView.findViewById(R.id.tvTrangThai);

			CustomerDto customer = customers.get(position);

			// Outside mock mode the row has a delete layout and button, both tagged with the
			// customer; in mock mode a single delete icon takes their place.
			if(!AppConfig.isMockEnabled()){
				deleteLayout = (LinearLayout) rowView.findViewById(R.id.llXoa);
				deleteButton = (Button) rowView.findViewById(R.id.btnXoa);
				deleteRowLayout = (LinearLayout) rowView.findViewById(R.id.ll_delete);
				deleteButton.setOnClickListener(deleteListener);
				deleteRowLayout.setOnClickListener(deleteListener);
				divider = rowView.findViewById(R.id.lineRow);
				deleteButton.setTag(customer);
				deleteRowLayout.setTag(customer);
			}else{
				deleteIcon = (ImageView) rowView.findViewById(R.id.ivXoa);
				deleteIcon.setOnClickListener(deleteListener);
				deleteIcon.setTag(customer);
			}
			if(!AppConfig.isMockEnabled()){
				sttText.setText("" + String.valueOf((position + 1)));
			} else {
				sttText.setText(String.valueOf(position + 1));
			}
			if (!StringUtils.isNullOrEmpty(customer.customerName)) {
				codeText.setText(customer.customerName);
			} else {
				codeText.setText(R.string.TEXT_BLANK_N_A);
			}
			if (!StringUtils.isNullOrEmpty(customer.address)) {
				if(!AppConfig.isMockEnabled()){
					addressText.setText(DateUtils.getString(R.string.TEXT_ADDRESS_COLON)
							+ " " + customer.address);
				}else{
					addressText.setText(customer.address);
				}
			} else {
				if(!AppConfig.isMockEnabled()){
					addressText.setText(DateUtils
							.getString(R.string.TEXT_ADDRESS_COLON)
							+ " "
							+ DateUtils.getString(R.string.TEXT_BLANK_N_A));
				}else{
					addressText.setText(R.string.TEXT_BLANK_N_A );
				}
			}

			// A phone with a value is underlined in COLOR_PHONE. Otherwise the paint flags are set
			// to ANTI_ALIAS_FLAG alone, which removes any underline a recycled row still carries.
			if (!StringUtils.isNullOrEmpty(customer.phone)) {
				phoneText.setText(customer.phone);
				phoneText.setTextColor(getResources().getColor(
						R.color.COLOR_PHONE));
				phoneText.setPaintFlags(phoneText.getPaintFlags()
						| Paint.UNDERLINE_TEXT_FLAG);
			} else {
				phoneText.setText(R.string.TEXT_BLANK_N_A);
				phoneText.setTextColor(getResources().getColor(R.color.BLACK));
				phoneText.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			}
			phoneText.setTag(position);
				phoneText.setOnClickListener(dialListener);

			if (!StringUtils.isNullOrEmpty(customer.statusText))
				statusText.setText(customer.statusText);
			else {
				if(!AppConfig.isMockEnabled()){
					statusText.setText(R.string.TEXT_BLANK_N_A);
				}
			}

			if (!StringUtils.isNullOrEmpty(customer.note)) {
				if(!AppConfig.isMockEnabled()){
					noteText.setText(DateUtils
							.getString(R.string.TEXT_NOTE_NEW_CUSTOMER_COLON)
							+ " " + customer.note);
				}else{
					noteText.setText(customer.note);
				}
			} else {
					if(!AppConfig.isMockEnabled()){
						noteText.setText(DateUtils.getString(R.string.TEXT_NOTE_NEW_CUSTOMER_COLON) + " "
								+ DateUtils.getString(R.string.TEXT_BLANK_N_A));
					}else{
						noteText.setText(R.string.TEXT_BLANK_N_A);
					}
			}
			// Status 4 rows are red and status 3 rows orange, and both show the delete controls.
			// Other statuses are black; their delete controls are hidden outside mock mode, but
			// the icon is still shown in mock mode.
			if (customer.status == 4) {
				applyTextColor(DateUtils.getColor(R.color.RED));
				if (!AppConfig.isMockEnabled()) {
					deleteLayout.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					divider.setVisibility(View.VISIBLE);
					deleteRowLayout.setVisibility(View.VISIBLE);
				} else {
					deleteIcon.setVisibility(View.VISIBLE);
				}
			} else if (customer.status == 3) {
				applyTextColor(DateUtils.getColor(R.color.OGRANGE));
				if (!AppConfig.isMockEnabled()) {
					deleteLayout.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					divider.setVisibility(View.VISIBLE);
					deleteRowLayout.setVisibility(View.VISIBLE);
				} else {
					deleteIcon.setVisibility(View.VISIBLE);
				}
			} else {
				applyTextColor(DateUtils.getColor(R.color.BLACK));
				if(!AppConfig.isMockEnabled()){
					codeText.setTextColor(DateUtils.getColor(R.color.BLACK));
					deleteLayout.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
					deleteRowLayout.setVisibility(View.GONE);
				}else{
					deleteIcon.setVisibility(View.VISIBLE);
				}
			}
			// load the next page when the last row is shown
			if (!isLoadingMore && getCount() < totalItems
					&& position == getCount() - 1
					&& currentPage * 20 <= totalItems) {
				// Pages hold 20 rows, as the currentPage * 20 test shows. With totalItems 45:
				// drawing row 19 of page 1 asks for page 2; with 40 rows, 2*20 <= 45 asks for page
				// 3; with 45 rows the count equals the total, so loading stops.
				isLoadingMore = true;
				currentPage++;
				clearBeforeLoad = false;
				loadCustomers();
			}
			return rowView;
		}

		/**
		 * Only status 3 rows open the detail; a click on any other row just hides the keyboard.
		 */
		View.OnClickListener rowClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ViewUtils.hideKeyboard(context, v);

				int position = (Integer) v.getTag();
				CustomerDto item = customers.get(position);
				if (item.status == 3) {
					fragment.onItemClick(3, v,
							customers.get((Integer) v.getTag()));
				}
			}
		};

		/**
		 * Must run after getView has looked up the current row's views. The row number is colored
		 * only in mock mode.
		 */
		private void applyTextColor(int color) {
			if (AppConfig.isMockEnabled()) {
				sttText.setTextColor(color);
			}
			codeText.setTextColor(color);
			addressText.setTextColor(color);
			statusText.setTextColor(color);
			noteText.setTextColor(color);
		}
	}
	@Override
	protected void receiveBroadcast(int code, Bundle data) {
		super.receiveBroadcast(code, data);
		switch (code) {
			case 194: 
				if (adapter != null)
					adapter.clear();
				isRefreshPending = true;
				break;
			case 135: {
				View searchView = containerGroup.findViewById(R.id.viewSearch);
				if (!AppConfig.isMockEnabled()) {
					if (searchView != null) {
						if (searchView.getVisibility() == View.GONE) {
							searchView.setVisibility(View.VISIBLE);
						} else
							searchView.setVisibility(View.GONE);
					}
					break;
				}
				if (searchView != null) {
					if (searchView.getVisibility() == View.GONE) {
						searchView.setVisibility(View.VISIBLE);
					} else
						searchView.setVisibility(View.GONE);
				}
				break;
			} 
			// Acts only while the fragment is visible. resetSearch has already emptied the list,
			// so the reply fills it from the start whatever clearBeforeLoad holds.
			case 9: {
				if (this.isVisible()) {
					searchInput.setText("");
					spinnerState.setSelection(0);
					resetSearch();
					loadCustomers();
				}
				break;
			}
			default:
				super.receiveBroadcast(code, data);
				break;
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isFirstInit = false;
		searchKeyword = "";
		spinnerState.setSelection(0);
		currentPage = 1;
		if (adapter != null) {
			adapter.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
		dto = null;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (selectedState != position) {
			clearBeforeLoad = true;
			resetSearch();
			selectedState = position;
			searchKeyword = searchInput.getText().toString();
			loadCustomers();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Empties the held rows and zeroes the stored total without touching the adapter or sending a
	 * request; both callers here follow it with loadCustomers.
	 */
	public void resetSearch() {
		isRefresh = true;
		searchKeyword = "";
		currentPage = 1;
		if (dto != null) {
			dto.customerList.clear();
			dto.totalCustomer = 0;
		}
	}
	
}
