/*
 * Shows a supervisor's paged list of customers, filtered by staff member, by weekday route when
 * routing is on, and by typed name. On first display it requests the staff list (action 66). That
 * reply fills the staff spinner and requests page 1 of customers (action 67), and later customer
 * replies either replace the list (page 1) or extend it. The adapter calls onItemSelected3 when
 * its last row is drawn, which requests the next page while fewer rows than totalCount are loaded.
 * Spinner changes, the search button or keyboard action, and broadcast 9 reset the filters and
 * restart from page 1, and a map-icon tap opens the customer detail (action 69).
 */
package com.jalrolix.function.supervisor.customer2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.control.DMSEditTextClearable;
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.dto.db.UserSession;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.constants.DisplayConstants;
import com.jalrolix.function.control.StringSpinnerAdapter;
import com.jalrolix.function.dispatch.SupervisorActionHandler;
import com.jalrolix.function.dto.debit.StaffCustomer;
import com.jalrolix.function.dto.view.RouteList;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.dto.view.CustomerInfoDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.StringUtils;

import java.util.Calendar;

public class CustomerSaleListFragment extends BaseFragment implements OnClickListener, OnItemSelectedListener, PageSelectListener {

	public static final String TAG = CustomerSaleListFragment.class.getName();
	
	/**
	 * Holds the loaded data: its customerList is the very list the adapter shows, and its
	 * totalCount, taken from the latest page-1 reply, decides whether more pages are fetched.
	 */
	CustomerInfoDto customerPage;
	CustomerSaleListAdapter adapter;
	UserSession customer;
	StaffCustomer routeInfo;
	Button actionButton;
	ListView customerListView;
	/**
	 * Index into the weekday labels used to build VISIT_PLAN; the route spinner callback reloads
	 * only when the selection differs from it.
	 */
	int selectedRoute = -1;
	private String customerNameFilter = "";
	private String staffIdFilter = "";
	/**
	 * Staff spinner position last applied to the filters, -1 until known; loadCustomers copies
	 * between this and savedStaffPosition so whichever is set fills the other.
	 */
	int staffPosition = -1;
	private RouteList staffRouteData;
	private String[] spinnerItems;

	/**
	 * Page last requested; onItemSelected3 increments it, and a reply that arrives while it is 1
	 * replaces the rows instead of appending them.
	 */
	private int pageNumber = -1;
	
	public static final int ROUTE_FILTER_ALL = 1;
	public static final int ROUTE_FILTER_NONE = 2;

	private static final int LOAD_MODE_FIRST = 1;
	private static final int LOAD_MODE_NEXT = 2;
	
	Calendar calendar = Calendar.getInstance();
	String currentDate = DateUtils.getDisplayDateFormat().format(calendar.getTime());
	boolean initialLoad = false;
	public Parcelable listState;
	/**
	 * Stays -1 until customers have been loaded with a known staff position; onCreateView uses it
	 * to choose between fetching the staff list and rebuilding the spinner from the staffRouteData
	 * already held.
	 */
	private int savedStaffPosition = -1;

	LinearLayout headerLayout;		
	LinearLayout noResultLayout;		
	TextView routeLabel;

	View contentView;
	private LinearLayout searchLayout;
	SwipeRefreshLayout refreshLayout;
	Spinner staffSpinner;
	Spinner routeSpinner;
	DMSEditTextClearable searchInput;
	
	private DMSButtonWhite closeButton;
	private DMSButtonWhite searchButton;
	Button secondaryButton;
	
	private TextView notSaleText;

	FloatingActionButton relocateFab;
	
	private boolean loaded;

	/**
	 * Factory method for this fragment class.
	 */
	public static CustomerSaleListFragment newInstance() {
		// The arguments bundle is empty, and nothing in this class reads its arguments.
		CustomerSaleListFragment fragment = new CustomerSaleListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, 
				(ViewGroup) inflater.inflate(
				R.layout.layout_customer_sale_list_asm_view, container, false), savedInstanceState);
		
		initViews(view, inflater);
		setTitle(R.string.TITLE_CUSTOMER_LIST_VIEW);

		// A fragment instance that already loaded customers rebuilds its recreated view from the
		// kept staffRouteData instead of requesting it again, then reloads page 1 for the saved
		// staff member.
		if(savedStaffPosition == -1){
			loadStaffList();
		} else {
			spinnerItems = new String[staffRouteData.staffList.size()];
			// Each label is code-name when a code exists, else the name alone, for example
			// "S01-An" or "An".
			for (int i = 0, size = staffRouteData.staffList.size(); i < size; i++) {
				if (!StringUtils.isNullOrEmpty(staffRouteData.staffList.get(i).staff.staffCode)) {
					spinnerItems[i] = staffRouteData.staffList.get(i).staff.staffCode + "-" + staffRouteData.staffList.get(i).staff.staffName;
				} else {
					spinnerItems[i] = staffRouteData.staffList.get(i).staff.staffName;
				}
			}
			StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, spinnerItems);

			staffSpinner.setAdapter(spinnerAdapter);
			staffSpinner.setSelection(savedStaffPosition);
			loadCustomers(1);
		}
		
		return view;
	}

	/**
	 * Shows the no-result panel instead of the list when size is 0 or less, and does nothing if
	 * the layout has no such panel.
	 */
	void updateEmptyState(int size, ListView customerListView) {
		if (noResultLayout != null) {
			if (size > 0) {
				noResultLayout.setVisibility(View.GONE);
				customerListView.setVisibility(View.VISIBLE);
			} else {
				noResultLayout.setVisibility(View.VISIBLE);
				customerListView.setVisibility(View.GONE);
			}
		}
	}
	
	private void initViews(View view, LayoutInflater inflater) {
		noResultLayout = (LinearLayout) view.findViewById(R.id.llNoResult);
		relocateFab = (FloatingActionButton) view.findViewById(R.id.img_relocate);
		relocateFab.setVisibility(View.GONE);
		
		staffSpinner = (Spinner) view.findViewById(R.id.spNVBH);
		staffSpinner.setOnItemSelectedListener(this);
		routeSpinner = (Spinner) view.findViewById(R.id.spTuyen);
		routeSpinner.setOnItemSelectedListener(this);

		searchInput = (DMSEditTextClearable) view.findViewById(R.id.edCusNameAddress);
		customerListView = (ListView) view.findViewById(R.id.lvCusList);
		closeButton = (DMSButtonWhite) view.findViewById(R.id.ll_close);
		searchButton = (DMSButtonWhite) view.findViewById(R.id.ll_search);
		searchLayout = (LinearLayout) view.findViewById(R.id.viewSearch);
		
		notSaleText = (TextView) view.findViewById(R.id.tv_customer_not_sale);
		

		searchButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		setListView(customerListView);
		routeLabel = (TextView) view.findViewById(R.id.tvTuyen);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_list_customer);
		refreshLayout.setColorSchemeResources(R.color.BLUE);
		refreshLayout.setProgressViewOffset(false, 0, 200);
		// Refresh issues no new request: after a 1.5-second delay it rebinds the data already
		// held, if any, and stops the refresh animation.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override public void run() {
						if (customerPage != null) {
							updateCustomerList();
						}
						refreshLayout.setRefreshing(false);
					}
				}, 1500);
			}
		});

		// The column header row is added only in mock mode.
		if (AppConfig.isMockEnabled()) {
			View itemView = inflater.inflate(R.layout.layout_customer_sale_list_asm_header, null);
			( (LinearLayout) view.findViewById(R.id.llHeader) ).addView(itemView);
			
		}
		
		relocateFab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRelocateClick();
			}
		});

		// In routing mode the weekday spinner is preselected to today; selectedRoute gets the same
		// index first, so the spinner's first selection callback sees no change and does not start
		// a load.
		if (GlobalInfo.getInstance().getIsRouting() == 1) {
			//Lấy tuyến theo ngày
			StringSpinnerAdapter frequencySpinnerAdapter = new StringSpinnerAdapter(activity,
					R.layout.simple_spinner_item, DisplayConstants.getWeekdayLabels());
			routeSpinner.setAdapter(frequencySpinnerAdapter);

			selectedRoute = DateUtils.getCurrentDayOfWeekIndex();
			routeSpinner.setSelection(DateUtils.getCurrentDayOfWeekIndex());
			routeSpinner.setVisibility(View.VISIBLE);
			if (AppConfig.isMockEnabled()) {
			}
		} else {
			routeSpinner.setVisibility(View.GONE);
		}
		
		
		DateUtils.setSearchActionListener(searchInput, this);
		// On a recreated view the old rows are cleared, and an existing adapter is reattached so
		// it shows the empty list until a reply fills it again.
		if (customerPage != null && customerPage.customerList != null && customerPage.customerList.size() > 0) {
			customerPage.customerList.clear();
		}
		if (adapter != null) {
			customerListView.setAdapter(adapter);

		}

		// The drag handle toggles the search panel by broadcasting 135, which receiveBroadcast
		// handles.
		final View imgClose = view.findViewById(R.id.imgDragger);
		if (imgClose != null) {
			imgClose.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					broadcastAction(135, new Bundle());
				}
			});
		}
	}

	private void loadCustomers(int pageNumber) {
		// A current position of -1 takes the saved one; otherwise the current position is saved,
		// so a recreated view can restore the same staff member.
		if(staffPosition == -1){
			staffPosition = savedStaffPosition;
		} else {
			savedStaffPosition = staffPosition;
		}

		this.pageNumber = pageNumber;
		Bundle bundle = new Bundle();
		// The dialog is shown only if it is not already up, because loadStaffList or action 48 may
		// have opened it.
		if (!activity.isProgressShowing()) {
			activity.showProgressDialog();
		}

		bundle.putInt("page", pageNumber);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
		// VISIT_PLAN is sent only in routing mode, built from the weekday label at selectedRoute.
		// When no staff member is known, staffIdSearch goes out empty.
		if (GlobalInfo.getInstance().getIsRouting() == 1) {
			bundle.putString("VISIT_PLAN", DateUtils.getVisitPlan(DisplayConstants.getWeekdayLabels()[selectedRoute]));
		}
		bundle.putString("CUSTOMER_NAME", customerNameFilter);
		bundle.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
		bundle.putString("staffIdSearch", staffIdFilter);
		executeRequest(bundle, 67, SupervisorActionHandler.getInstance());
	}

	private void loadStaffList() {
		// Requests the staff list for this shop and owner as action 66; its reply in onDataEvent
		// fills the spinner and then loads customers.
		initialLoad = true;
		activity.showProgressDialog();
		Bundle bundle = new Bundle();
		bundle.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
		bundle.putString("staffOwnerId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
		bundle.putBoolean("ORDER", true);
		bundle.putBoolean("isAll", true);
		bundle.putString("staffGroupId", GlobalInfo.getInstance().getProfile().getUserInfo().staffGroupId);
		executeRequest(bundle, 66, SupervisorActionHandler.getInstance());
	}
	
	private void updateStaffSpinner() {
		spinnerItems = new String[staffRouteData.staffList.size()];
		for (int i = 0, size = staffRouteData.staffList.size(); i < size; i++) {
			if (!StringUtils.isNullOrEmpty(staffRouteData.staffList.get(i).staff.staffCode)) {
				spinnerItems[i] = staffRouteData.staffList.get(i).staff.staffCode + "-" + staffRouteData.staffList.get(i).staff.staffName;
			} else {
				spinnerItems[i] = staffRouteData.staffList.get(i).staff.staffName;
			}
		}
		StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, spinnerItems);
		spinnerAdapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
		staffSpinner.setAdapter(spinnerAdapter);
		// staffPosition takes the spinner's current position, so the selection callback that
		// follows setAdapter finds no change and does not load again; the action 66 handler loads
		// page 1 itself.
		staffPosition = staffSpinner.getSelectedItemPosition();
		// staffIdFilter follows the selected staff member only when the list has entries.
		if (staffRouteData.staffList.size() > 0) {
			staffIdFilter = String.valueOf(staffRouteData.staffList.get(staffSpinner.getSelectedItemPosition()).staff.staffId);
		}
	}
	
	private void updateCustomerList() {
		// A new adapter, together with the count label and the restored scroll state saved in
		// onPause, is made only when none exists. Action 67 drops the adapter on every page-1
		// reply, so this branch runs again for each fresh load; otherwise only
		// notifyDataSetChanged runs.
		if (adapter == null) {
			adapter = new CustomerSaleListAdapter(activity, customerPage.customerList, this);
			customerListView.setAdapter(adapter);
			notSaleText.setText(customerPage.totalCount+"");

			// When totalCount is 0, the label shows the number of loaded rows instead.
			if (customerPage.totalCount == 0) {
				notSaleText.setText(customerPage.customerList.size()+"");

			}

			if (listState != null) {
				customerListView.onRestoreInstanceState(listState);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void saveCustomerData() {

		// Runs only when customer, routeInfo and its exceptionOrderDate are all set. An empty or
		// "0" staffCustomerId is taken from routeInfo; then the current user's staff and shop
		// fields and the current time are written, and the record is logged.
		if (customer != null && routeInfo != null && routeInfo.exceptionOrderDate != null) {
			if (StringUtils.isNullOrEmpty(customer.staffCustomerId) || "0".equals(customer.staffCustomerId)) {
				customer.staffCustomerId = "" + routeInfo.staffCustomerId;
			}

			customer.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
			customer.staffCode = GlobalInfo.getInstance().getProfile().getUserInfo().staffCode;
			customer.staffName = GlobalInfo.getInstance().getProfile().getUserInfo().staffName;
			customer.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId;
			customer.updateDate = DateUtils.getCurrentDateTime();
			activity.saveActionLog(customer);
		}

	}


	@Override
	public void onItemSelected3(View v, Object item) {
		if(customerPage != null){
			// Example: totalCount 45 with pages of 20 rows. After pages 1 and 2 there are 40 rows,
			// and 40 < 45 fetches page 3; once 45 rows are loaded nothing more is requested.
			if(customerPage.customerList.size() < customerPage.totalCount){
				pageNumber++;
				loadCustomers(pageNumber);
			}
		}
	}


	@Override
	public void onItemSelected2(int code, View v, Object item) {
		CustomerDetailModel customerDetailModel = (CustomerDetailModel) item;

		switch (code) {
		// Code 1 comes from the adapter's map icon.
		case 1:
			openCustomerDetail(customerDetailModel.customer.getCustomerId(), customerDetailModel.routingId);
			break;
		default:
			break;
		}
	}

	private void openCustomerDetail(String id, long routingId) {
		Bundle args = new Bundle();
		args.putString("CUSTOMER_ID", id);
		args.putLong("ROUTING_ID", routingId);
		executeAfterRequest(args, 69, SupervisorActionHandler.getInstance());
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == staffSpinner) {
			// Reacts only to a real change of staff member; the route is reset to today and page 1
			// is reloaded with the typed name.
			if (staffPosition != staffSpinner.getSelectedItemPosition()) {
				customerNameFilter = searchInput.getText().toString().trim();
				selectedRoute = DateUtils.getCurrentDayOfWeekIndex();
				routeSpinner.setSelection(selectedRoute);
				staffPosition = staffSpinner.getSelectedItemPosition();
				staffIdFilter = String.valueOf(staffRouteData.staffList.get(staffSpinner.getSelectedItemPosition()).staff.staffId);
				loadCustomers(1);
			}
		} else if(parent == routeSpinner){
			// Reacts only when the weekday actually changes, and keeps the current staff member
			// and typed name.
			if (selectedRoute != routeSpinner.getSelectedItemPosition()) {
				customerNameFilter = searchInput.getText().toString().trim();
				selectedRoute = routeSpinner.getSelectedItemPosition();
				routeSpinner.setSelection(selectedRoute);
				
				staffPosition = staffSpinner.getSelectedItemPosition();
				// A -1 position falls back to the saved one; the load is skipped when no staff
				// list is held or the position lies outside it.
				if(staffPosition == -1){
					staffPosition = savedStaffPosition;
				} else {
					savedStaffPosition = staffPosition;
				}
				
				if(staffRouteData != null && staffPosition >= 0 && staffPosition <= staffRouteData.staffList.size() - 1){
					staffIdFilter = String.valueOf(staffRouteData.staffList.get(staffPosition).staff.staffId);
					loadCustomers(1);
				}
				
			}
		}
	}

	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	
	@Override
	public void onDataEvent(AppMessage msg) {
		switch (msg.getContext().action) {
		// Action 48 empties the list, reloads page 1 and then logs the customer record through
		// saveCustomerData.
		case 48: {
			activity.showProgressDialog();
			customerPage.customerList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			activity.isSendingAction = false;
			loadCustomers(1);
			saveCustomerData();
			break;
		}
		
		case 66:
			// The staff reply fills or empties the spinner; in both cases page 1 of customers is
			// requested afterwards.
			staffRouteData = (RouteList) msg.getData();
			if(staffRouteData != null && staffRouteData.staffList.size() > 0){
				staffSpinner.setEnabled(true);
				updateStaffSpinner();
			} else {
				// With no staff, the spinner is emptied and disabled, and customers are still
				// loaded with an empty staff filter.
				StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(activity,
						R.layout.simple_spinner_item, new String[]{});
				staffSpinner.setAdapter(spinnerAdapter);
				staffSpinner.setEnabled(false);
				staffIdFilter = "";
				
				activity.closeProgressDialog();
			}
			loadCustomers(1);
			break;
			
		case 67:{
			// The first reply becomes customerPage. Later replies to page 1 replace the rows and
			// totalCount and drop the adapter so updateCustomerList builds a fresh one, while
			// replies to other pages are appended.
			CustomerInfoDto newCustomerPage = (CustomerInfoDto) msg.getData();
			if (customerPage == null) {
				customerPage = newCustomerPage;
				
			} else {
				if(this.pageNumber == 1){
					customerPage.totalCount = newCustomerPage.totalCount;
					customerPage.customerList.clear();
					adapter = null;
				}
				customerPage.customerList.addAll(newCustomerPage.customerList);
			}

			if (customerPage.customerList != null) {
				updateCustomerList();
			}
			
			updateListVisibility(customerListView, customerPage.customerList.size());
			activity.closeProgressDialog();		
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage msg) {
		super.onErrorEvent(msg);
	}
	
	@Override
	protected void receiveBroadcast(int action, Bundle extras) {
		switch (action) {
		// Clears the search text, the route and the page, then starts over from the staff list,
		// whose reply loads page 1.
		case 9:
			if (customerPage != null) {
				customerPage.customerList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			pageNumber = -1;
			searchInput.setText("");
			//Lấy tuyến theo ngày
			selectedRoute = DateUtils.getCurrentDayOfWeekIndex();
			routeSpinner.setSelection(DateUtils.getCurrentDayOfWeekIndex());
			customerNameFilter = "";
			loadStaffList();
			
			break;
		// Toggles the search panel between shown and hidden.
		case 135:
			if (searchLayout != null) {
				if (searchLayout.getVisibility() == View.GONE) {
					searchLayout.setVisibility(View.VISIBLE);
				} else {
					searchLayout.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_close:
			ViewUtils.hideKeyboard(getActivity());
			searchLayout.setVisibility(View.GONE);
			break;
		case R.id.ll_search:
			// Search runs only once staff are loaded, reading the staff id from the spinner's
			// current selection.
			if (staffRouteData != null && staffRouteData.staffList != null && staffRouteData.staffList.size() > 0) {
				customerNameFilter = searchInput.getText().toString().trim();
				selectedRoute = routeSpinner.getSelectedItemPosition();
				staffIdFilter = String.valueOf(staffRouteData.staffList.get(staffSpinner.getSelectedItemPosition()).staff.staffId);
				ViewUtils.hideKeyboard(activity);
				loadCustomers(1);
				// This redraws the current rows straight away, once a page has arrived. The new
				// results replace them when action 67 arrives.
				if (customerPage != null) {
					updateCustomerList();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(int code, View v, Object item) {
		switch (code) {
		case 133:
			// Code 133 comes from the keyboard search action set up by DateUtils.setupSearchAction.
			// It runs the same path as tapping the search button.
			onClick(searchButton);
			break;
		default:
			break;
		}
		super.onItemClick(code, v, item);
	}

	@Override
	public void onPause() {
		// The scroll state is saved on every pause so that updateCustomerList can restore it when
		// it creates a new adapter.
		listState = customerListView.onSaveInstanceState();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the loaded data and the adapter, so updateCustomerList would build a new adapter
		// for any later data.
		customer = null;
		routeInfo = null;
		customerPage = null;
		adapter = null;
	}
}
