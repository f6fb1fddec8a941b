/*
 * Shows a paged list of customers for the sales screen and starts customer visits from it.
 * onCreateView picks the weekday in the spinner and reads the stored location, then either asks
 * SaleActionHandler for page 1 (action 36) or asks the activity for a location first. Each reply
 * reaches onDataEvent, which sorts it and merges it into customerPage, whose customers list also
 * backs the inner CustomerAdapter. The spinner, the search box and broadcasts 9, 12 and 37 set
 * resetPending so the next reply replaces the rows instead of appending them. Drawing the last row
 * asks for the next page. A check-in tap runs checkCustomerVisit, then proceedVisit, then
 * onCustomerSelected, which compare the customer with the visit session held in GlobalInfo, start
 * or stop the activity's visit timer and open the detail, visit-info or routing screen.
 */
package com.jalrolix.function.sale.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.jalrolix.common.control.PageSelectListener;
import com.jalrolix.common.control.SpannableBuilder;
import com.jalrolix.common.dto.db.UserSession;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.locating.PositionManager;
import com.jalrolix.common.geo.LatLng2;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.constants.DisplayConstants;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.dto.view.CustomerListDto;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.view.SalesPersonActivity;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class OrderFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, PageSelectListener {
	/**
	 * Action code passed to the alert and confirm dialogs for their close or deny button; no case
	 * in onItemClick handles it.
	 */
	private static final int REQUEST_CONFIRM_CLOSE = 5;
	/**
	 * Action code that onItemClick turns into openTabs.
	 */
	private static final int ACTION_OPEN_TABS = 8;
	public static final int SCREEN_ID = 7;
	/**
	 * Action code of the agree button in confirmEndVisit's dialog; onItemClick receives it with
	 * the tapped customer as data.
	 */
	private static final int ACTION_AGREE_END_VISIT = 4;
	public static final String TAG = OrderFragment.class.getName();

	/**
	 * Holds every row loaded so far, is null until the first action-36 reply, and its customers
	 * list is the very list the adapter wraps, so clearing or appending to it changes what the
	 * ListView shows after notifyDataSetChanged.
	 */
	public CustomerListDto customerPage;
	private DMSEditTextClearable searchEdit;
	private ListView customerList;
	private Button submitButton;
	private TextView tvRoute;
	private TextView tvNotSale;
	private Spinner areaSpinner;
	private FloatingActionButton relocateFab;

	private CustomerAdapter adapter;
	/**
	 * Sent as CUSTOMER_NAME with every page request; it is set from the trimmed search text on a
	 * search or a spinner change and reset to empty by resetFilters.
	 */
	private String customerNameFilter = "";

	/**
	 * Spinner position used to pick the weekday label for VISIT_PLAN and passed to bindRow; stays
	 * -1 until onCreateView sets it.
	 */
	private int selectedPathIndex=-1;

	private LinearLayout listContainer;

	/**
	 * When true, the next action-36 reply that is not the first one empties the loaded rows before
	 * appending, then clears this flag.
	 */
	boolean resetPending = false;
	/**
	 * True from loadCustomerPage until a reply or an error arrives; onItemSelected3 checks it so
	 * only one page request is in flight at a time.
	 */
	boolean loading = false;

	private SwipeRefreshLayout refreshLayout;
	private TextView tvTitle;
	private TextView tvSubtitle;
	/**
	 * Last spinner position seen by onItemSelected, so a repeated callback for the same position
	 * is dropped; resetFilters puts it back to 0.
	 */
	private int lastSpinnerIndex = 0;
	/**
	 * Both coordinates must be above zero to count as a known location; -1 marks that none has
	 * been read yet.
	 */
	private double latitude = -1;
	private double longitude = -1;
	View rootView;
	CountDownTimer timer = null;
	/**
	 * Page number of the most recent request; it grows by one per scroll-triggered load and every
	 * new query sets it back to 1.
	 */
	private int currentPage = 1;
	/**
	 * True until the first reply is handled; it decides how onCreateView sets up the spinner and
	 * whether location callback 1017 triggers a load.
	 */
	private boolean isFirstLoad = true;

	/**
	 * Creates the fragment with the given bundle as its arguments.
	 */
	public static OrderFragment newInstance(Bundle data) {
		OrderFragment f = new OrderFragment();
		f.setArguments(data);

		return f;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the profile holds an active visit session, the activity's visit bar is refreshed when
		// the fragment is created.
		UserSession mUserSession = GlobalInfo.getInstance().getProfile().getVisitSession();
		if(mUserSession!=null && mUserSession.isActive()) {
			activity.updateVisitBar();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is passed to the base class as the container; the view it returns is
		// searched by initViews and returned, while rootView keeps the inner layout for the header
		// lookup and for invalidation.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.od_layout_customer_list_fragment_view, container, false);
		View view = super.onCreateView(inflater, root, savedInstanceState);
		rootView = root;
		initViews(inflater, view);
		setTitle(R.string.TITLE_CUSTOMER_LIST_VIEW);
		latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
		longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
		// On the first load the spinner starts on today's weekday; on a recreated view the old
		// adapter is dropped so refreshAdapter binds a new one to the new ListView, resetPending
		// makes the reload replace the old rows, and the earlier path is selected again.
		if(isFirstLoad){
			areaSpinner.setSelection(DateUtils.getCurrentDayOfWeekIndex());
			selectedPathIndex = areaSpinner.getSelectedItemPosition();
		} else {
			resetPending = true;
			adapter = null;
			areaSpinner.setSelection(selectedPathIndex);
		}
		// With no positive location the load waits; onItemClick handles 1017 by loading page 1
		// while isFirstLoad is still true.
		if ((latitude > 0 && longitude > 0))
			loadCustomerPage(1, 1);
		else {
			isFirstLoad = true;
			activity.requestLocation(this, 1016, 1017);
		}
		return view;
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}
	@Override
	public void onLowMemory() {
		// Logs memory-pressure callbacks and defers to the base class.
		Log.i("DMSLITE", "CustomerListView - onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		Log.i("DMSLITE", "CustomerListView - onTrimMemory");
		super.onTrimMemory(level);
	}

	DMSButtonWhite closeButton;
	DMSButtonWhite searchButton;
	LinearLayout filterLayout;
	LinearLayout noResultLayout;
	LinearLayout searchPanel;
	/**
	 * Finds the views, sets up pull-to-refresh, the weekday spinner, the drag handle and the
	 * search panel buttons; it must run before anything that touches areaSpinner, filterLayout or
	 * the list.
	 */
	private void initViews(LayoutInflater inflater, View view) {
		searchEdit = view.findViewById(R.id.edCusName);
		customerList = view.findViewById(R.id.lstCustomerList);
		noResultLayout = view.findViewById(R.id.llNoResult);
		searchPanel = view.findViewById(R.id.viewSearch);
		closeButton = view.findViewById(R.id.ll_close);
		searchButton = view.findViewById(R.id.ll_search);
		filterLayout = view.findViewById(R.id.mLinearLayout);
		tvNotSale = view.findViewById(R.id.tv_customer_not_sale);
		setListView(customerList);
		ViewUtils.setMaxLength(searchEdit, 250);
		areaSpinner = view.findViewById(R.id.spinnerPath);
		tvRoute = view.findViewById(R.id.tvTuyen);
		relocateFab = view.findViewById(R.id.img_relocate);
		relocateFab.setVisibility(View.VISIBLE);
		submitButton = view.findViewById(R.id.btSearch);
		refreshLayout = view.findViewById(R.id.srl_list_customer);
		// Moves the refresh spinner's end position 200 pixels down from the top of the layout.
		refreshLayout.setProgressViewOffset(false, 0, 200);
		// A pull re-binds the rows already in memory after 1.5 seconds; it sends no new request.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshAdapter();
						refreshLayout.setRefreshing(false);
					}
				}, 1500);

			}
		});
		// Spinner positions are indexes into the weekday labels, and loadCustomerPage reads the
		// same array with selectedPathIndex.
		ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, DisplayConstants.getWeekdayLabels());
		mSpinnerAdapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
		areaSpinner.setAdapter(mSpinnerAdapter);
		areaSpinner.setOnItemSelectedListener(this);
		// Needs areaSpinner and filterLayout, so it runs after both are found.
		updateFilterVisibility();
		DateUtils.setSearchActionListener(searchEdit, this);

		//nút keo thanh dragger
		View view_drag = view.findViewById(R.id.imgDragger);
		// The drag handle sends broadcast 135, which receiveBroadcast handles by toggling the
		// search panel.
		if (view_drag != null) {
			view_drag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					broadcastAction(135, b);
				}
			});
		}
		// Closing hides the keyboard and the panel but keeps the current name filter and rows.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.hideKeyboard(getActivity());
				searchPanel.setVisibility(View.GONE);
			}
		});
		// Search and relocate taps go to this fragment's onClick.
		searchButton.setOnClickListener(this);
		relocateFab.setOnClickListener(this);
	}
	void updateResultVisibility(int size) {
		if (noResultLayout != null) {
			if(size > 0) {
				noResultLayout.setVisibility(View.GONE);
				customerList.setVisibility(View.VISIBLE);
			} else {
				noResultLayout.setVisibility(View.VISIBLE);
				customerList.setVisibility(View.GONE);
				scrollTopLayout.setVisibility(View.GONE);
			}
			customerList.invalidateViews();
			noResultLayout.invalidate();
			rootView.invalidate();
		}

	}

	/**
	 * Routing flag 1 shows the weekday spinner; any other value hides the spinner and the whole
	 * filter row. The list header is rebuilt either way.
	 */
	public void updateFilterVisibility() {
		if(GlobalInfo.getInstance().getIsRouting() == 1) {
			areaSpinner.setVisibility(View.VISIBLE);
		}else {
			areaSpinner.setVisibility(View.GONE);
			filterLayout.setVisibility(View.GONE);
		}
		initListHeader();
	}

	/**
	 * Builds a column header only when mock mode is enabled; removeAllViews first means repeated
	 * calls replace the header rather than stacking copies.
	 */
	private void initListHeader() {
		//list header view for mock
		if (AppConfig.isMockEnabled()) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			LinearLayout dummyLayout = new LinearLayout(activity);
			View header = inflater.inflate(R.layout.od_layout_customer_list_header, dummyLayout, false);
			TextView tvPath = (TextView) header.findViewById(R.id.tvPath);
			ImageView imgCheckIn = (ImageView) header.findViewById(R.id.visitCus);
			imgCheckIn.setVisibility(View.GONE);
			TextView tvVisit = (TextView) header.findViewById(R.id.tvVisit);
			if(GlobalInfo.getInstance().getIsRouting() == 1) {
				tvVisit.setVisibility(View.VISIBLE);
				tvPath.setVisibility(View.VISIBLE);
			} else {
				tvVisit.setVisibility(View.GONE);
				tvPath.setVisibility(View.GONE);

			}
			LinearLayout lHeader = (LinearLayout) rootView.findViewById(R.id.llHeader);
			lHeader.removeAllViews();
			lHeader.addView(header);
		}
	}

	@Override
	public void onItemClick(int action, View control, Object data) {
		switch (action) {
			// After the previous visit is ended, the new customer goes straight to
			// onCustomerSelected and skips proceedVisit's distance checks.
			case ACTION_AGREE_END_VISIT: {
					CustomerDetailModel detailModel = (CustomerDetailModel) data;
					((SalesPersonActivity) activity).onDialogResult("0", null, detailModel, this);
					adapter.notifyDataSetChanged();
					onCustomerSelected(detailModel);
				break;
			}
			case ACTION_OPEN_TABS:
				openTabs();
				break;

			// Action 133 runs the same path as a tap on the search button.
			case 133:
				onClick(searchButton);
				break;
			// Reloads only while nothing has loaded yet; once a page is in, a later location
			// callback changes nothing here.
			case 1017:
				if (isFirstLoad) {
					resetPending = true;
					currentPage = 1;
					loadCustomerPage(1, 1);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Used by broadcasts 9 and 37 to go back to today's path with an empty name and reload page 1
	 * in place of the current rows.
	 */
	private void resetAdapter(){
		resetPending = true;
		updateFilterVisibility();
		resetFilters();
		loadCustomerPage(1, 1);
	}



	/**
	 * Hands the base class's fragments and tabs to SaleActionHandler as action 40.
	 */
	private void openTabs() {
		Bundle b = new Bundle();
		b.putSerializable("lstFragment", fragments);
		b.putSerializable("lstTab", tabs);
		executeAfterRequest(b, 40, SaleActionHandler.getInstance());
	}

	/**
	 * Shows the progress dialog, which onDataEvent or onErrorEvent closes. A first-page load
	 * passes 1 for GET_TOTAL_PAGE and a next-page load passes 0. shopId must parse as an integer,
	 * or Integer.parseInt throws before any request is sent.
	 */
	private void loadCustomerPage(int page, int pageTotal) {
		loading = true;
		activity.showProgressDialog();
		Bundle b = new Bundle();
		b.putInt("page", page);
		b.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
		b.putInt("shopId", Integer.parseInt(GlobalInfo.getInstance().getProfile().getUserInfo().shopId));
		if (GlobalInfo.getInstance().getIsRouting() == 1) {
			// VISIT_PLAN is sent only in routing mode and comes from the weekday label at the
			// current spinner position.
			b.putString("VISIT_PLAN", DateUtils.getVisitPlan(DisplayConstants.getWeekdayLabels()[selectedPathIndex]));
		}
		b.putString("GET_WRONG_PLAN", "0");
		b.putInt("GET_TOTAL_PAGE", pageTotal);
		b.putString("CUSTOMER_NAME", customerNameFilter);
		executeRequest(b, 36, SaleActionHandler.getInstance());
	}

	@Override
	public void onDataEvent(AppMessage modelEvent) {
		switch (modelEvent.getContext().action) {
			// Only action 36 is handled here; other actions go to the base class.
			case 36: {
				// Each reply is sorted on its own before it is merged, so ordering holds within a
				// page: page 2's sorted rows are appended after page 1's rows, not merged into
				// them.
				CustomerListDto result = (CustomerListDto) modelEvent.getData();
				//Ghi de sap xep
				Collections.sort(result.customers, CustomerDetailModel.CustomerComparator.INSTANCE);
				// The first reply is adopted as it is and resetPending is left unchanged at that
				// point.
				if (customerPage == null) {
					customerPage = result;
				} else {
					// The list is emptied in place, which keeps the adapter's reference valid, and
					// the adapter is dropped so refreshAdapter rebuilds it and rewrites the total
					// in tvNotSale.
					if (resetPending) {
						resetPending = false;
						if (customerPage.customers != null) {
							customerPage.customers.clear();
							adapter = null;
						}

						// The total is taken only while resetting and only when it is not
						// negative, so next-page replies never change it.
						if (result.totalCustomer >= 0) {
							customerPage.totalCustomer = result.totalCustomer;
						}
					}
					customerPage.customers.addAll(result.customers);
					// shopDistance takes the newest reply's value. The clear that follows empties
					// only the reply's own list, because in this branch result is a different
					// object from customerPage.
					customerPage.shopDistance = result.shopDistance;
					// avoid duplication
					result.customers.clear();
				}
				// The adapter refreshes before the flags clear and before the list or no-result
				// view is switched by row count.
				refreshAdapter();
				isFirstLoad = false;
				loading = false;
				updateListVisibility(customerList, customerPage.customers.size());
				//ngừng vòng xoay
				activity.closeProgressDialog();
			}
			break;

			default:
				super.onDataEvent(modelEvent);
				break;
		}
	}

	/**
	 * Builds the adapter only when none exists; tvNotSale is written only at that moment, so the
	 * total shown is the one known when the adapter was built.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new CustomerAdapter(activity, 0, customerPage.customers, this);
			customerList.setAdapter(adapter);

			tvNotSale.setText("" + customerPage.totalCustomer);
		}
		adapter.notifyDataSetChanged();
	}



	@Override
	public void onErrorEvent(AppMessage modelEvent) {
		//ngừng vòng xoay
		activity.closeProgressDialog();
		// Clearing loading lets a later scroll to the end ask for a page again.
		loading = false;
		super.onErrorEvent(modelEvent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_search: //search
				ViewUtils.hideKeyboard(activity);
				// The list is cleared right away so the old rows vanish while the request runs,
				// and resetPending clears it again when the response lands. Before any page has
				// arrived there are no rows to clear.
				resetPending = true;
				// The trimmed text replaces the name filter, so an empty box sends an empty
				// CUSTOMER_NAME.
				customerNameFilter = searchEdit.getText().toString().trim();
				currentPage = 1; //reset lai trang
				loadCustomerPage(1, 1);
				if (customerPage != null) {
					customerPage.customers.clear();
					loading = true;
					refreshAdapter();
				}
				break;
			case R.id.img_relocate://relocate lai vi tri
				onRelocateClick();
				break;

			case R.id.btnClickVote:
				openVoteList();
				break;
		}
	}

	/**
	 * Hands fragments and tabs to SaleActionHandler as action 38, with key 3 in the bundle.
	 */
	private void openVoteList() {
		Bundle b = new Bundle();
		b.putSerializable("lstFragment", fragments);
		b.putSerializable("lstTab", tabs);
		b.putInt("key", 3);
		executeAfterRequest(b, 38, SaleActionHandler.getInstance());
	}

	@Override
	public void onDestroyView() {
		// Dropping the adapter makes the next view build a fresh one for its own ListView.
		adapter = null;
		Log.i("DMSLITE", "CustomerListView - onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void receiveBroadcast(int action, Bundle b) {
		switch (action) {
			// A hidden fragment ignores these broadcasts and keeps its current list and filters.
			case 9:
			case 37:
				if (isVisible()) {
					resetAdapter();
				}
				break;
			// Runs only while no positive location is stored; after that, location updates arrive
			// through broadcast 38.
			case 12:
				if((latitude > 0 && longitude > 0)) return;
				//loc vi tri hien tai
				activity.closeProgressDialog();
				double lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
				double lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
				// The warning appears only when both values are negative; otherwise both are
				// stored and page 1 replaces whatever is listed.
				if ((lat < 0) && (lng < 0)) {
					activity.showToastMessage(StringUtils
							.getString(activity, R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
				} else {
					latitude = lat;
					longitude = lng;
					resetPending = true;
					currentPage =1;
					loadCustomerPage( 1, 1);
				}
				break;
			// Recomputes distances from the profile's current location, not from the latitude and
			// longitude fields. If that location is positive and no page has loaded, customerPage
			// is null and the exception is logged below instead of thrown.
			case 38:// cập nhật khoảng cách
				try {
					lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
					lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
					LatLng2 myPositon = new LatLng2(lat, lng);

					if ((lat > 0 && lng > 0)
							&& this.customerPage.customers.size()>0) {

						for (int i = 0; i < this.customerPage.customers.size(); i++) {
							if(this.customerPage.customers.get(i).customer.lat > 0 &&
									this.customerPage.customers.get(i).customer.lng > 0){
								double murange = ViewUtils.distanceBetween(
										myPositon,
										new LatLng2(
												this.customerPage.customers.get(i).customer.lat, this.customerPage.customers.get(i).customer.lng));
								// tooFar is cleared first so checkDistance works out the flag
								// again from the new distance and shopDistance; rows without
								// coordinates keep their old distance.
								this.customerPage.customers.get(i).tooFar = false;
								this.customerPage.customers.get(i).distance = murange;
								this.customerPage.customers.get(i).checkDistance(this.customerPage.shopDistance);
							}
						}
						refreshAdapter();
					}
				} catch (Exception ex) {
					DebugLog.logStackTrace(ex);
					DebugLog.logInfo("Exception action load loaction in list customer: ", ex.toString());
				}
				break;
			// Toggles the search panel, which starts in whatever visibility the layout gives it.
			case 135:
				if(searchPanel!=null) {
					if (searchPanel.getVisibility() == View.GONE) {
						searchPanel.setVisibility(View.VISIBLE);
					} else {
						searchPanel.setVisibility(View.GONE);
					}
				}
				break;
			default:
				super.receiveBroadcast(action, b);
				break;
		}

	}

	/**
	 * Opens the routing screen for a customer through SaleActionHandler action 42.
	 */
	private void openRoutingCustomer(String customerId, long routingId) {
		Bundle b = new Bundle();
		b.putLong("ROUTING_ID", routingId);
		b.putString("CUSTOMER_ID", customerId);
		executeAfterRequest(b, 42, SaleActionHandler.getInstance());
	}

	/**
	 * Reloads page 1 for a newly chosen weekday, keeping the current search text as the name
	 * filter.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		//ingonre any spinner selection except the path selector
		if (parent != areaSpinner)
			return;
		// Two guards stop double loads. For example, onCreateView selects today's index 3, sets
		// selectedPathIndex to 3 and loads; when the listener then fires with 3, lastSpinnerIndex
		// becomes 3 but selectedPathIndex already matches, so no second request goes out.
		if(lastSpinnerIndex == position)
			return;
		else lastSpinnerIndex = position;

		//Tránh trường hợp vào 2 lần cho một select.
		if(selectedPathIndex != areaSpinner.getSelectedItemPosition()) {
			selectedPathIndex = areaSpinner.getSelectedItemPosition();
			ViewUtils.hideKeyboard(getActivity());
			customerNameFilter = searchEdit.getText().toString().trim();
			resetPending = true;
			currentPage = 1;
			loadCustomerPage(1, 1);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected3(View view, Object data) {
		if(customerPage!=null) {
			if (customerPage.customers.size() < customerPage.totalCustomer && !loading) {
				currentPage++;
				loadCustomerPage( currentPage, 0);
			}
		}
	}

	/**
	 * Returns false before any page has loaded. Visited or new customers pass without a distance
	 * check; any other customer's tooFar flag is recomputed here against shopDistance, which also
	 * changes how bindRow draws that row.
	 */
	private boolean canVisit(CustomerDetailModel customer) {
		boolean canVisit = true;
		if (customerPage != null) {
			if (!customer.isVisited() && !customer.isNewCustomer() ) {
				customer.checkDistance(customerPage.shopDistance);
				canVisit = !customer.tooFar;
			}
		} else {
			canVisit = false;
		}
		return canVisit;
	}

	/**
	 * Save visit record into the current session
	 */
	private void saveVisitRecord(CustomerDetailModel cus){
		// Builds a new session from the customer, the staff member and the current location and
		// stores it in the profile, replacing any earlier one; visitStatus is always "0".
		UserSession mSession = new UserSession();
		//Thông tin khách hàng
		mSession.visitId = cus.visitId;
		mSession.customer.customerId = cus.customer.customerId;
		mSession.customer.customerName = cus.customer.customerName;
		mSession.customer.shortCode = cus.customer.shortCode;
		mSession.customer.customerCode = cus.customer.customerCode;
		mSession.customer.lat = cus.customer.lat;
		mSession.customer.lng = cus.customer.lng;
		mSession.startTime = cus.startTime;
		mSession.endTime = cus.endTime;
		mSession.isOr = cus.isOr;
		//Thông tin NVBH
		mSession.staffCode = GlobalInfo.getInstance().getProfile().getUserInfo().staffCode;
		mSession.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
		//Thông tin vị trí
		mSession.latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
		mSession.longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
		mSession.visitStatus = "0";
		// visitCode is copied only when the customer has one; otherwise it keeps UserSession's
		// default.
		if(!StringUtils.isNullOrEmpty(cus.visitCode))
			mSession.visitCode = cus.visitCode;
		GlobalInfo.getInstance().getProfile().setVisitSession(mSession);
	}

	/**
	 * First chooses which screen to open, then updates the session and visit timer according to
	 * isOr and visitState. Setting VISITING before calling this routes a new visit into the
	 * VISITING branch, which saves the session rather than starting the visit again.
	 */
	private void onCustomerSelected(CustomerDetailModel cus) {
		if(!cus.noSale && GlobalInfo.getInstance().getCheckInventoryAllowed() == 1
				&& GlobalInfo.getInstance().getIsOrderAllowed() == 1) {
			// Compares the date two days before now, formatted as yyyy-MM-dd, with the customer's
			// create date; only a positive result leads to the local order count.
			int pass = DateUtils.compareDate(DateUtils.formatDate(DateUtils.addDays(Calendar.getInstance().getTime(), -2), "yyyy-MM-dd"), cus.customer.getCreateDate());
			if(pass>0 && GlobalInfo.getInstance().getCheckRemainAllProduct() != 1){
				// Counts orders stored on the device for this customer and owner; with none, visit
				// info opens, otherwise the customer detail.
				int num = DatabaseManager.getInstance().countOrdersForCustomer(String.valueOf(cus.customer.customerId), String.valueOf(cus.staffOwnerId));
				if(num==0) {
					openVisitInfo(cus);
				}
				else {
					openCustomerDetail(cus);
				}
			}
			else {
				openCustomerDetail(cus);
			}
		}else if(GlobalInfo.getInstance().getIsOrderAllowed() == 1) {
			openVisitInfo(cus);
		}else
			openRoutingCustomer(String.valueOf(cus.customer.customerId), cus.routingId);


		// luu vao session khach hang da tham
		if(cus.isOr == 0) { //NVBH
			// Rows with isOr 0: a finished or closed visit stops the timer and saves the session;
			// a visit in progress saves and restarts the timer; an unvisited customer starts a new
			// visit through the activity.
			if(cus.visitState == CustomerDetailModel.VisitState.VISITED_FINISHED){
				activity.stopVisitTimer(cus.customer);
				saveVisitRecord(cus);
			}else{
				//Save thong tin khach hang
				if(cus.visitState == CustomerDetailModel.VisitState.VISITED_CLOSED){ // khach hang dong cua
					saveVisitRecord(cus);
					activity.stopVisitTimer(cus.customer);
				}else if(cus.visitState == CustomerDetailModel.VisitState.VISITING){ //quay lai khach hang chua tham dang tham
					saveVisitRecord(cus);
					activity.startVisitTimer(cus.customer);
					if(cus.noSale || cus.sold || cus.orderSuccess) {
						activity.showVisitControls();
					}
				}else{ //khach hang chua tham
					activity.startVisitTimer(cus.customer);
					((SalesPersonActivity) activity).startVisitFromCustomer(cus);
				}
			}
		}else { //Giam sat
			if(cus.visitState == CustomerDetailModel.VisitState.VISITED_FINISHED){
				activity.stopVisitTimer(cus.customer);
			}else{
				activity.startVisitTimer(cus.customer);
				activity.showVisitControls();
				activity.showSupervisorControls();
			}
			// In the isOr branch other than 0, an unvisited customer starts a visit and is marked
			// VISITING in memory; any other state only saves the session.
			if (cus.visitState == CustomerDetailModel.VisitState.NONE_VISIT) { // khach hang chua tham
				((SalesPersonActivity) activity).startVisitFromCustomer(cus);
				cus.visitState = CustomerDetailModel.VisitState.VISITING;
			} else {
				saveVisitRecord(cus);
			}
		}
	}



	/**
	 * Open customer detail
	 */
	private void openCustomerDetail(CustomerDetailModel cus) {
		// Sends the customer, routing and owner data plus its create date to SaleActionHandler as
		// action 39, with order id "0".
		Bundle b = new Bundle();
		b.putString("INTENT_CUSTOMER_ID", cus.customer.getCustomerId());
		b.putString("CUSTOMER_NAME", cus.customer.getCustomerName());
		b.putString("INTENT_CUSTOMER_ADDRESS", cus.customer.getAddress());
		b.putString("customerCode", cus.customer.getCustomerCode());
		b.putString("createDate", cus.customer.getCreateDate());
		b.putInt("INTENT_CUSTOMER_TYPE_ID", cus.customer.getCustomerTypeId());
		b.putString("INTENT_ROUTING_CUSTOMER_ID", cus.routingCustomerId);
		b.putInt("staffOwnerId", cus.staffOwnerId);
		b.putString("INTENT_ORDER_ID", "0");
		b.putString("INTENT_IS_OR", String.valueOf(cus.isOr));
		b.putLong("INTENT_ROUTING_ID", cus.routingId);
		executeAfterRequest(b, 39, SaleActionHandler.getInstance());
	}

	/**
	 * lastSpinnerIndex is reset before setSelection, so the listener callback that may follow sees
	 * a new position but a matching selectedPathIndex and does not load again.
	 */
	private void resetFilters() {
		lastSpinnerIndex = 0;
		areaSpinner.setSelection(DateUtils.getCurrentDayOfWeekIndex());
		selectedPathIndex = areaSpinner.getSelectedItemPosition();
		customerNameFilter = "";
		searchEdit.setText(customerNameFilter);
		currentPage = 1; //reset trang
	}

	@Override
	public void onItemSelected2(int action, View control, Object data) {
		switch(action){
			case 42: {
				CustomerDetailModel cus1 = (CustomerDetailModel) data;
				openRoutingCustomer(cus1.customer.getCustomerId(), cus1.routingId);
				break;
			}
			case 61: {
				CustomerDetailModel customer = (CustomerDetailModel) data;
				if (customer != null) {
					checkCustomerVisit(customer);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Compares the tapped customer with the stored visit session before any visit starts.
	 */
	private void checkCustomerVisit(CustomerDetailModel visitingCustomer){
		UserSession mSession = GlobalInfo.getInstance().getProfile().getVisitSession();
		// Goes straight to proceedVisit when there is no session, when the session started on
		// another date, when it already has an end time, or when canVisit fails; in the last case
		// proceedVisit shows the distance warning.
		if(mSession==null ||
				DateUtils.compareDate(mSession.startTime, DateUtils.getCurrentDateTime()) != 0
						|| !StringUtils.isNullOrEmpty(mSession.endTime)
				|| !canVisit(visitingCustomer)) {
			proceedVisit(visitingCustomer);
			return;
		}
		// A session open for another customer needs the new customer's coordinates before anything
		// else.
		if (mSession.customer.customerId !=
				visitingCustomer.customer.customerId) {//Khach hang moi
			if (visitingCustomer.customer.lat > 0
					&& visitingCustomer.customer.lng > 0) {
				if (mSession.isOr == 0) { //NVBH
					// With isOr 0 in the session, the end-visit question appears only while
					// isInVisitTime accepts the session's start time; otherwise the tap does
					// nothing.
					if (DateUtils.isInVisitTime(mSession.startTime)) {
						confirmEndVisit(visitingCustomer);
					}
				}else { //Giam sat
					// For any other isOr value the open visit is ended and reported to the
					// activity without asking, then the new visit goes ahead.
					activity.finishCurrentVisit();
					((SalesPersonActivity) activity).onDialogResult("0", null , null, this);
					proceedVisit(visitingCustomer);
				}
			} else {
				activity.showToastMessage(DateUtils
						.getString(R.string.ERROR_CUSTOMER_LOCATION));
			}
		} else {
			// Tapping the customer already in the session carries the session's visit code onto
			// the row before going on.
			if(!StringUtils.isNullOrEmpty(mSession.visitCode))
				visitingCustomer.visitCode = mSession.visitCode;
			proceedVisit(visitingCustomer);
		}
	}

	/**
	 * Proceed visiting
	 */
	private void proceedVisit(CustomerDetailModel customer) {
		// Sends an unvisited customer into a new visit when it is in range and located, and shows
		// a warning otherwise; a visited customer either resumes its visit or reopens a finished
		// one. The isOr 0 branch handles the first group and the other branch the second.
		if(customer.isOr == 0){ // nvbh
			if(!customer.isVisited()){ // khach hang chua tham
				// A new visit needs canVisit and both coordinates positive; then the timer starts,
				// the activity starts the visit, and the row is marked VISITING before
				// onCustomerSelected.
				if(canVisit(customer)
						&& customer.customer.lat > 0
						&& customer.customer.lng > 0){

					activity.startVisitTimer(customer.customer);
					((SalesPersonActivity) activity).startVisitFromCustomer(customer);
					customer.visitState = CustomerDetailModel.VisitState.VISITING;
					onCustomerSelected(customer);
				}else{
					// Warnings depend on the network-location setting. If PositionManager reports
					// location disabled, neither branch runs and the tap shows nothing.
					if(ViewUtils.isNetworkLocationAllowed()	&& PositionManager.getInstance().isLocationEnabled()) { //cho phep dinh vi qua mang
						if(customer.customer.lat > 0 && customer.customer.lng > 0) {
							String message = StringUtils.getString(activity, R.string.TEXT_TOO_FAR_FROM_CUS_1) + " "
									+ customer.customer.customerName
									+ " - " + customer.customer.getCustomerCode()
									+ StringUtils.getString(activity, R.string.TEXT_TOO_FAR_FROM_CUS_2);

							ViewUtils.showAlertDialog(this,
									activity, message, StringUtils.getString(activity, R.string.TEXT_BUTTON_CLOSE),
									REQUEST_CONFIRM_CLOSE,
									customer, false);
						}else{
							activity.showToastMessage(DateUtils.getString(R.string.ERROR_CUSTOMER_LOCATION));
						}

					} else if(!ViewUtils.isNetworkLocationAllowed() && PositionManager.getInstance().isLocationEnabled()){ //Khong cho phep dinh vi qua mang
						// Here canVisit is checked again: a customer that is too far gets the
						// warning with the relocate hint, and one that passes reached this point
						// only for missing coordinates, so the location error toast is shown.
						if(!canVisit(customer)) {
							String message = StringUtils.getString(activity, R.string.TEXT_TOO_FAR_FROM_CUS_1) + " "
									+ customer.customer.customerName
									+ " - " + customer.customer.getCustomerCode()
									+ StringUtils.getString(activity, R.string.TEXT_TOO_FAR_FROM_CUS_2)+ " "
									+ StringUtils.getString(activity,
									R.string.TEXT_RELOCATE_NETWORK_TO_GET_LOCATION);

							ViewUtils.showAlertDialog(this,
									activity, message , StringUtils
											.getString(activity, R.string.TEXT_BUTTON_CLOSE),
									REQUEST_CONFIRM_CLOSE,
									customer, false);

						} else {
							activity.showToastMessage(DateUtils.getString(R.string.ERROR_CUSTOMER_LOCATION));
						}
					}
				}
			} else { //Da tham
				// A visit still in progress restarts the timer; the visit controls show only when
				// the customer has no-sale, sold or order-success set.
				if(customer.visitState == CustomerDetailModel.VisitState.VISITING){
					//Quay lai khach hang dang tham
					activity.startVisitTimer(customer.customer); // start TKC
					if(customer.noSale || customer.sold || customer.orderSuccess) { // KH khong ban hang, da ban, moi
						activity.showVisitControls();
					}
					onCustomerSelected(customer);
				}else{
					//Quay lai khach hang da tham hoan thanh
					activity.stopVisitTimer(customer.customer);
					// A finished visit stops the timer and saves the session before the screen
					// opens.
					saveVisitRecord(customer);
					onCustomerSelected(customer);
				}
			}
		} else { //Neu la IS
			if(!customer.isVisited()) { //Khach hang chua tham
				// Same start sequence as the isOr 0 branch, with one more way in: when the
				// beyond-routing check is 0, a located customer may start a visit even when
				// canVisit fails.
				if(canVisit(customer) && customer.customer.lat > 0 && customer.customer.lng > 0) { //Neu trong tuyen
					activity.startVisitTimer(customer.customer);
					((SalesPersonActivity) activity).startVisitFromCustomer(customer);
					customer.visitState = CustomerDetailModel.VisitState.VISITING;
					onCustomerSelected(customer);
				} else if(GlobalInfo.getInstance().getCheckBeyondRouting() == 0
						&& customer.customer.lat > 0 && customer.customer.lng > 0) { //TH cho phep vao diem ngoai tuyen
					activity.startVisitTimer(customer.customer);
					((SalesPersonActivity) activity).startVisitFromCustomer(customer);

					customer.visitState = CustomerDetailModel.VisitState.VISITING;
					onCustomerSelected(customer);
				} else { //TH khach hang ngoai tuyen
					// As in the other branch, warnings are shown only while location is enabled.
					if (ViewUtils.isNetworkLocationAllowed() &&PositionManager.getInstance().isLocationEnabled()) { //Cho phep dinh vi qua mang
						if(customer.customer.lat > 0 && customer.customer.lng > 0) {
							String message = StringUtils.getString(activity, R.string.TEXT_TOO_FAR_FROM_CUS_1) + " "
									+ customer.customer.customerName
									+ " - " + customer.customer.getCustomerCode()
									+ StringUtils.getString(activity, R.string.TEXT_TOO_FAR_FROM_CUS_2);
							ViewUtils.showAlertDialog(this,
									activity, message , StringUtils
											.getString(activity, R.string.TEXT_BUTTON_CLOSE),
									REQUEST_CONFIRM_CLOSE,
									customer, false);
						}else{
							activity.showToastMessage(DateUtils.getString(R.string.ERROR_CUSTOMER_LOCATION));
						}
					} else if(!ViewUtils.isNetworkLocationAllowed() && PositionManager.getInstance().isLocationEnabled()){ //Khong cho phep dinh vi qua mang
						// Unlike the isOr 0 branch, this warning is shown without rechecking
						// canVisit or the coordinates.
						String message = StringUtils.getString(activity, R.string.TEXT_TOO_FAR_FROM_CUS_1) + " "
								+ customer.customer.customerName
								+ " - " + customer.customer.getCustomerCode()
								+ StringUtils.getString(activity, R.string.TEXT_TOO_FAR_FROM_CUS_2)+ " "
								+ StringUtils.getString(activity,
								R.string.TEXT_RELOCATE_NETWORK_TO_GET_LOCATION);
						ViewUtils.showAlertDialog(this,
								activity, message , StringUtils
										.getString(activity, R.string.TEXT_BUTTON_CLOSE),
								REQUEST_CONFIRM_CLOSE,
								customer, false);
					}
				}
			} else { //da tham BH , Giam sat //Tham roi
				// Resuming or reopening a visited customer works the same way as in the isOr 0
				// branch.
				if(customer.visitState == CustomerDetailModel.VisitState.VISITING) { //Quay lai khach hang dang tham
					activity.startVisitTimer(customer.customer); // start TKC
					if(customer.noSale || customer.sold || customer.orderSuccess) { // KH khong ban hang, da ban, moi
						activity.showVisitControls();
					}
					onCustomerSelected(customer);
				} else {
					//Quay lai khach hang da tham
					activity.stopVisitTimer(customer.customer);// stop TKC vi khach da tham
					saveVisitRecord(customer);
					onCustomerSelected(customer);
				}
			}
		}

	}

	/**
	 * Confirm to end the current visit of the previous customer.
	 */
	private void confirmEndVisit(CustomerDetailModel customer1) {
		// view thong bao khach hang da ghe tham
		UserSession mSession = GlobalInfo.getInstance().getProfile().getVisitSession();
		// Builds a black message naming the session's customer code and name in bold and the
		// session start time. Agree sends ACTION_AGREE_END_VISIT with customer1 back to
		// onItemClick, and deny sends REQUEST_CONFIRM_CLOSE. The session is non-null here because
		// checkCustomerVisit already returned when it was missing.
		SpannableBuilder builder = new SpannableBuilder();
		builder.append(StringUtils.getString(activity, R.string.TEXT_ALREADY_VISIT_CUSTOMER),
				BitmapUtil.getColor2(R.color.BLACK), 0);
		builder.append(" " + mSession.customer.getCustomerCode(),
				BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
		builder.append(" - ", BitmapUtil.getColor2(R.color.BLACK),	Typeface.BOLD);
		builder.append(mSession.customer.customerName,
				BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
		builder.append("  " + StringUtils.getString(activity, R.string.TEXT_IN) + " ",
				BitmapUtil.getColor2(R.color.BLACK), 0);
		builder.append(DateUtils.formatDateTime(mSession.startTime),
				BitmapUtil.getColor2(R.color.BLACK), Typeface.BOLD);
		builder.append(StringUtils.getString(activity, R.string.TEXT_ASK_END_VISIT_CUSTOMER),
				BitmapUtil.getColor2(R.color.BLACK), 0);
		ViewUtils.showConfirmDialog(this,
				activity, builder.build(),
				StringUtils.getString(activity, R.string.TEXT_AGREE),
				ACTION_AGREE_END_VISIT,
				StringUtils.getString(activity, R.string.TEXT_DENY),
				REQUEST_CONFIRM_CLOSE, customer1, true, true);
	}
	/**
	 * Open visit info
	 */
	private void openVisitInfo(CustomerDetailModel cus){
		// Sends the same data as openCustomerDetail without createDate, as action 47.
		Bundle b = new Bundle();
		b.putString("INTENT_CUSTOMER_ID", cus.customer.getCustomerId());
		b.putString("CUSTOMER_NAME", cus.customer.getCustomerName());
		b.putString("INTENT_CUSTOMER_ADDRESS", cus.customer.getAddress());
		b.putString("customerCode", cus.customer.getCustomerCode());
		b.putInt("INTENT_CUSTOMER_TYPE_ID", cus.customer.getCustomerTypeId());
		b.putString("INTENT_ROUTING_CUSTOMER_ID", cus.routingCustomerId);
		b.putInt("staffOwnerId", cus.staffOwnerId);
		b.putString("INTENT_ORDER_ID", "0");
		b.putString("INTENT_IS_OR", String.valueOf(cus.isOr));
		b.putLong("INTENT_ROUTING_ID", cus.routingId);
		executeAfterRequest(b, 47, SaleActionHandler.getInstance());

	}

	/**
	 * Wraps the list it is given without copying it, and getCount and getItem read that list
	 * directly, so changes made to customerPage.customers appear after notifyDataSetChanged.
	 */
	private class CustomerAdapter extends ArrayAdapter {
		private ArrayList<CustomerDetailModel> customers;
		private Context context;
		public OrderFragment listener;

		@Override
		public Object getItem(int position) {
			return getCustomer(position);
		}

		/**
		 * The resource id 0 is not used for drawing, because getView inflates its own row layout.
		 */
		public CustomerAdapter(Context context, int textViewResourceId, ArrayList<CustomerDetailModel> customers, OrderFragment listener) {
			super(context, textViewResourceId, customers);
			this.customers = customers;
			this.context = context;
			this.listener = listener;
		}

		@Override
		public int getCount() {
			return customers.size();
		}

		public CustomerDetailModel getCustomer(int i) {
			return customers.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches row views. checkinButton, detailButton and statusText are filled only when mock
		 * mode is off, and visitIcon only when it is on.
		 */
		class ViewHolder {
			public TextView rowNumber;
			public LinearLayout rowLayout;
			public TextView codeText;
			public TextView nameText;
			public TextView addressText;
			public TextView pathText;
			public TextView distanceText;
			public TextView visitText;
			public ImageView visitIcon;
			public LinearLayout visitLayout;
			public LinearLayout distanceLayout;
			public TextView phoneText;
			public LinearLayout contentLayout;

			public Button checkinButton;
			public Button detailButton;
			public TextView statusText;
		}

		/**
		 * Rows are recycled through the holder. Each call stores the current position as the tag
		 * of the clickable views, so the shared listeners can find the customer behind a tapped
		 * view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.od_layout_customer_list_row, null);
				holder = new ViewHolder();

				holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.row);
				holder.rowNumber = (TextView) convertView.findViewById(R.id.tvNum);
				holder.codeText = (TextView) convertView.findViewById(R.id.tvCustomerCode);
				holder.nameText = (TextView) convertView.findViewById(R.id.tvCusName);
				holder.addressText = (TextView) convertView.findViewById(R.id.tvAdd);
				holder.pathText = (TextView) convertView.findViewById(R.id.tvPath);
				holder.distanceText = (TextView) convertView.findViewById(R.id.tvDistance);
				holder.visitText = (TextView) convertView.findViewById(R.id.tvVisit);
				holder.distanceLayout = (LinearLayout) convertView.findViewById(R.id.llKhoangCach);
				holder.visitLayout = (LinearLayout) convertView.findViewById(R.id.llvisitCus);
				holder.phoneText = (TextView) convertView.findViewById(R.id.tvCustomerPhone);
				holder.phoneText.setOnClickListener(phoneListener);
				holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content);
				if(!AppConfig.isMockEnabled()) {
					holder.checkinButton = (Button) convertView.findViewById(R.id.visitCus);
					holder.detailButton = (Button) convertView.findViewById(R.id.btnDetail);
					holder.detailButton.setOnClickListener(detailListener);
					holder.statusText = (TextView) convertView.findViewById(R.id.tvColorStatus);
				} else {
					holder.codeText.setOnClickListener(detailListener);
					holder.visitIcon = (ImageView) convertView.findViewById(R.id.visitCus);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//Gan tag cho cac view khac nhau
			holder.codeText.setTag(position);
			holder.nameText.setTag(position);
			holder.addressText.setTag(position);
			holder.pathText.setTag(position);
			holder.distanceText.setTag(position);
			holder.phoneText.setTag(position);

			if (!AppConfig.isMockEnabled()) {
				holder.detailButton.setTag(position);
				holder.checkinButton.setTag(position);
				holder.checkinButton.setOnClickListener(checkinListener);
			} else {
				holder.visitIcon.setTag(position);
				holder.visitIcon.setOnClickListener(checkinListener);
			}

			// Routing mode shows the visit and path cells; otherwise non-mock rows show the
			// placeholder text and mock rows hide both cells.
			if (GlobalInfo.getInstance().getIsRouting() == 1) {
				holder.visitText.setVisibility(View.VISIBLE);
				holder.pathText.setVisibility(View.VISIBLE);
			} else if (!AppConfig.isMockEnabled()){
				holder.visitText.setText(R.string.TEXT_BLANK_N_A);
				holder.pathText.setText(R.string.TEXT_BLANK_N_A);
			} else {
				holder.visitText.setVisibility(View.GONE);
				holder.pathText.setVisibility(View.GONE);
			}

			// Row numbers start at 1 while list positions start at 0.
			bindRow(position + 1, getCustomer(position), selectedPathIndex, holder);
			// Drawing the last row asks the fragment for more; onItemSelected3 decides whether a
			// request is really sent.
			if (position >= getCount() - 1 && listener != null) {
				listener.onItemSelected3(null, null);
			}
			return convertView;
		}

		/**
		 * Bind data to customer row
		 */
		public void bindRow(int rowNum, CustomerDetailModel cus, int previousSelectedIndex, ViewHolder holder) {
			// Fills every cell, using the placeholder text for missing values, then sets the
			// check-in control, row colour and visit plan from the customer's state.
			// previousSelectedIndex is the spinner position.
			if (!AppConfig.isMockEnabled()) {
				holder.rowNumber.setText(rowNum + "");
			} else {
				holder.rowNumber.setText("" + rowNum);
			}

			if (!StringUtils.isNullOrEmpty(cus.customer.getCustomerCode())) {
				holder.codeText.setText(cus.customer.getCustomerCode());
			} else if(!AppConfig.isMockEnabled()){
				holder.codeText.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
			} else {
				holder.codeText.setText(DateUtils
						.getString(R.string.TEXT_BLANK_N_A));
			}

			if (!StringUtils.isNullOrEmpty(cus.customer.getCustomerName())) {
				holder.nameText.setText(cus.customer.getCustomerName());
			} else if(!AppConfig.isMockEnabled()){
				holder.nameText.setText(DateUtils
						.getString(R.string.TEXT_BLANK_N_A));
			} else {
				holder.nameText.setText(DateUtils
						.getString(R.string.TEXT_BLANK_N_A));
			}

			if (!StringUtils.isNullOrEmpty(cus.customer.getPhone())) {
				holder.phoneText.setText(cus.customer.getPhone());
				holder.phoneText.setTextColor(getResources().getColor(R.color.BLUE));
				holder.phoneText.setPaintFlags(holder.phoneText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			} else {
				holder.phoneText.setText(DateUtils
						.getString(R.string.TEXT_BLANK_N_A));
				holder.phoneText.setTextColor(getResources().getColor(R.color.BLACK));
				holder.phoneText.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			}

			if (!StringUtils.isNullOrEmpty(cus.customer.getAddress())) {
				holder.addressText.setText(cus.customer.getAddress());
			}else if(!AppConfig.isMockEnabled()){
				holder.addressText.setText(DateUtils
						.getString(R.string.TEXT_BLANK_N_A));
			}else {
				holder.addressText.setText(DateUtils
						.getString(R.string.TEXT_BLANK_N_A));
			}

			if (!StringUtils.isNullOrEmpty(cus.routes)) {
				String routing = cus.routes.replaceAll(",", ", ");
				holder.pathText.setText(routing);
			} else if(!AppConfig.isMockEnabled()){
				holder.pathText.setText(DateUtils
						.getString(R.string.TEXT_BLANK_N_A));
			}else {
				holder.pathText.setText(DateUtils
						.getString(R.string.TEXT_BLANK_N_A));
			}

			// Distances are in metres: 1534 becomes 1.534 and shows as "1.53 km", 640 shows as
			// "640.0 m" because the value is a double, and a negative distance shows the
			// placeholder.
			if (cus.distance >= 1000) {
				float result = (float) cus.distance/1000;
				DecimalFormat df = new DecimalFormat("0.00");
				String strRadius = df.format(result);
				holder.distanceText.setText(strRadius + " km");
			} else if (cus.distance >= 0) {
				holder.distanceText.setText(cus.distance + " m");
			} else {
				holder.distanceText.setText(DateUtils.getString(R.string.TEXT_BLANK_N_A));
			}

			// set visit status and icon for customer
			if (!cus.isVisited() && !cus.orderSuccess) {
				// An unvisited row without a successful order gets the door icon or blue check-in
				// button when located, and the default look otherwise; any other row gets the
				// checked look.
				if (AppConfig.isMockEnabled()){
					if(cus.customer.lng > 0 && cus.customer.lat > 0) {
						holder.visitIcon.setImageResource(R.drawable.icon_door_new);
					} else {
						setVisitIconDefault(holder);
					}
				} else {
					if (cus.customer.lng > 0 && cus.customer.lat > 0) {
						holder.checkinButton.setBackgroundResource(R.drawable.btn_blue);
						holder.checkinButton.setText(R.string.TEXT_CHECKIN);
						holder.checkinButton.setPadding(10, 10, 0, 10);
					} else {
						setCheckinButton(holder);
					}
				}
			} else {
				if (AppConfig.isMockEnabled()){
					holder.visitIcon.setImageResource(R.drawable.icon_check_new);
				} else {
					holder.checkinButton.setBackgroundResource(R.drawable.btn_green);
					holder.checkinButton.setText(R.string.TEXT_CHECKED);
					holder.checkinButton.setPadding(10, 10, 0, 10);
				}
			}

			// In non-mock mode the button is hidden here and each branch below shows it again as
			// needed, so the order of these blocks matters.
			if (!AppConfig.isMockEnabled()) {
				holder.checkinButton.setVisibility(View.GONE);
			}


			/**
			 * Set background and button image and check-in result for
			 * all customers according to their status
			 */
			int preFlag = 0;
			// When ordering is allowed, visited rows that are neither closed nor ordered take the
			// store-closed colour; otherwise they take the order-success colour.
			if(GlobalInfo.getInstance().getIsOrderAllowed() == 1){
				preFlag = 1;
			}
			if(cus.visitState == CustomerDetailModel.VisitState.VISITED_CLOSED){ // KH dong cua
				if(AppConfig.isMockEnabled()) {
					applyRowColor(holder, BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
				} else {
					holder.checkinButton.setVisibility(View.VISIBLE);
					applyRowColor(holder, BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
				}
			}else if(cus.orderSuccess) {
				if(AppConfig.isMockEnabled()) {
					applyRowColor(holder, BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
				} else {
					holder.checkinButton.setVisibility(View.VISIBLE);
					applyRowColor(holder, BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
				}
			} else { // cac truong hop khac
				if(AppConfig.isMockEnabled()) {
					if(cus.isVisited()) {
						if(preFlag != 0)
							applyRowColor(holder, BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
						else
							applyRowColor(holder, BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
					} else {
						// khach hang chua tham
						applyRowColor(holder, BitmapUtil.getColor2(R.color.WHITE));
					}
				} else {
					if (cus.isVisited()) {
						holder.checkinButton.setVisibility(View.VISIBLE);
						if(preFlag != 0){
							applyRowColor(holder, BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_CLOSED));
						}else{
							applyRowColor(holder, BitmapUtil.getColor2(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
						}
					} else {
						// khach hang chua tham
						holder.checkinButton.setVisibility(View.VISIBLE);
						applyRowColor(holder, BitmapUtil.getColor2(R.color.TRANSPARENT));
					}
				}
			}


			// New customers always show the control. A too-far row with isOr 0 shows it only when
			// visited and located; otherwise it gets the grey or default look and visitLayout is
			// disabled.
			if(cus.isNewCustomer()){ // Neu la khach hang moi
				if(!AppConfig.isMockEnabled()){
					holder.checkinButton.setVisibility(View.VISIBLE);
				} else {
					holder.visitIcon.setVisibility(View.VISIBLE);
				}
			} else if(cus.isOr == 0 && cus.tooFar){ // NVBH, khach hang qua xa
				if (cus.isVisited() && cus.customer.lat > 0
						&& cus.customer.lng > 0) {
					if(!AppConfig.isMockEnabled()){
						holder.checkinButton.setVisibility(View.VISIBLE);
					} else {
						holder.visitIcon.setVisibility(View.VISIBLE);
					}
					if (holder.visitLayout != null) {
						holder.visitLayout.setEnabled(true);
					}
				} else {
					if(!AppConfig.isMockEnabled()){
						setCheckinButton(holder);
					}else{
						setVisitIconDefault(holder);
						holder.visitIcon.setVisibility(View.VISIBLE);
					}
					if (holder.visitLayout != null) {
						holder.visitLayout.setEnabled(false);
					}
				}
			} else if(cus.customer != null
					&& cus.customer.lat > 0
					&& cus.customer.lng > 0) { // co vi tri
				// Located customers show the control unless the beyond-routing check is on and the
				// row is too far; then unvisited rows get the grey button, or an invisible icon in
				// mock mode.
				if(GlobalInfo.getInstance().getCheckBeyondRouting() != 0 && cus.tooFar) {
					if(cus.isVisited()) {
						if(!AppConfig.isMockEnabled()){
							holder.checkinButton.setVisibility(View.VISIBLE);
						} else {
							holder.visitIcon.setVisibility(View.VISIBLE);
						}
					} else if(!AppConfig.isMockEnabled()){
						setCheckinButton(holder);
					} else {
						holder.visitIcon.setVisibility(View.INVISIBLE);
					}
				} else if(!AppConfig.isMockEnabled()){
					holder.checkinButton.setVisibility(View.VISIBLE);
				} else {
					holder.visitIcon.setVisibility(View.VISIBLE);
				}
			} else if(!AppConfig.isMockEnabled()){ //Khong co vi tri
				setCheckinButton(holder);
			} else {
				holder.visitIcon.setVisibility(View.VISIBLE);
				setVisitIconDefault(holder);
			}

			/**
			 * Set visit plan for current path -> set visit plan dynamically
			 */
			if(cus.isOr == 0) {
				// The visit plan is shown only for isOr 0 rows while the spinner is on today's
				// weekday; every other case shows the placeholder.
				if (DateUtils.getCurrentDayOfWeekIndex() == previousSelectedIndex) { // neu la khach hang trong lich tham hom nay
					if (!StringUtils.isNullOrEmpty(cus.visitPlan)) {
						holder.visitText.setText(cus.visitPlan);
					} else {
						if (!AppConfig.isMockEnabled()) {
							holder.visitText.setText(
									DateUtils.getString(R.string.TEXT_BLANK_N_A));
						} else {
							holder.visitText.setText(
									DateUtils.getString(R.string.TEXT_BLANK_N_A));
						}
					}
				} else {
					if (!AppConfig.isMockEnabled()) {
						holder.visitText.setText(DateUtils
								.getString(R.string.TEXT_BLANK_N_A));
					} else {
						holder.visitText.setText(DateUtils
								.getString(R.string.TEXT_BLANK_N_A));
					}
				}
			//Khach hang IS
			} else {
				if (!AppConfig.isMockEnabled()) {
					holder.visitText.setText(DateUtils
							.getString(R.string.TEXT_BLANK_N_A));
				} else {
					holder.visitText.setText(DateUtils
							.getString(R.string.TEXT_BLANK_N_A));
				}
			}

			// Writes the phone text again with the same values; colour and underline stay as set
			// above.
			if (!StringUtils.isNullOrEmpty(cus.customer.getPhone())) {
				holder.phoneText.setText(cus.customer.getPhone());
			} else{
				holder.phoneText.setText(DateUtils
						.getString(R.string.TEXT_BLANK_N_A));
			}
		}

		/**
		 * The button is always made visible, but the grey style is applied only when the row has a
		 * visitLayout.
		 */
		public void setCheckinButton(ViewHolder holder) {
			holder.checkinButton.setVisibility(View.VISIBLE);
			if (holder.visitLayout != null) {
				holder.checkinButton.setBackgroundResource(R.drawable.btn_grey);
				holder.checkinButton.setText(R.string.TEXT_CHECKIN);
				holder.checkinButton.setText(R.string.TEXT_CHECKIN);
				holder.checkinButton.setPadding(10, 10, 0, 10);
			}
		}

		/**
		 * Only mock rows have visitIcon, so this does nothing in the other mode.
		 */
		public void setVisitIconDefault(ViewHolder holder) {
			if(holder.visitIcon!=null) {
				holder.visitIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_door_black_new));
			}
		}

		private void applyRowBackgroundCompact(ViewHolder holder, int color) {
			if(!AppConfig.isMockEnabled()) {
				holder.statusText.setBackgroundResource(color);
			} else {
				holder.rowNumber.setBackgroundResource(color);
				holder.codeText.setBackgroundResource(color);
				holder.nameText.setBackgroundResource(color);
				holder.nameText.setPadding(ViewUtils.dpToPx(5), 0, ViewUtils.dpToPx(5), 0);
				holder.visitText.setBackgroundResource(color);
				holder.visitText.setPadding(ViewUtils.dpToPx(5), 0, ViewUtils.dpToPx(5), 0);
				holder.addressText.setBackgroundResource(color);
				holder.addressText.setPadding(ViewUtils.dpToPx(5), 0, ViewUtils.dpToPx(5), 0);
				holder.phoneText.setBackgroundResource(color);
				holder.phoneText.setPadding(ViewUtils.dpToPx(5), 0, ViewUtils.dpToPx(5), 0);
				holder.pathText.setBackgroundResource(color);
				holder.pathText.setPadding(ViewUtils.dpToPx(5), 0, ViewUtils.dpToPx(5), 0);
				holder.distanceText.setBackgroundResource(color);
				holder.visitIcon.setBackgroundResource(color);

				if (holder.visitLayout != null) {
					holder.visitLayout.setBackgroundResource(color);
				}
			}
		}

		/**
		 * Mock rows colour every cell separately, while other rows colour the whole row layout.
		 */
		private void applyRowColor(ViewHolder holder, int color) {
			if (AppConfig.isMockEnabled()){
				holder.rowNumber.setBackgroundColor(color);
				holder.codeText.setBackgroundColor(color);
				holder.nameText.setBackgroundColor(color);
				holder.visitText.setBackgroundColor(color);
				holder.addressText.setBackgroundColor(color);
				holder.phoneText.setBackgroundColor(color);
				holder.pathText.setBackgroundColor(color);
				holder.distanceText.setBackgroundColor(color);

				if (holder.visitLayout != null) {
					holder.visitLayout.setBackgroundColor(color);
				}
				holder.visitIcon.setBackgroundColor(color);
			} else {
				holder.rowLayout.setBackgroundColor(color);
			}
		}


		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int p) {
			selectedPosition = p;
		}

		public int selectedPosition;

		/**
		 * The tapped view is disabled for one second so a quick second tap is ignored while the
		 * visit check runs.
		 */
		View.OnClickListener checkinListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (listener != null){
					v.setEnabled(false);
					int p = (int) v.getTag();
					listener.onItemSelected2(61, v, customers.get(p));
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							v.setEnabled(true);
						}
					}, 1000);
				}
			}
		};

		/**
		 * Passes the tagged row's customer to onItemSelected2 as action 42, which opens the
		 * routing screen.
		 */
		View.OnClickListener detailListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					int p = (int) v.getTag();
					listener.onItemSelected2(42, v, customers.get(p));
				}
			}
		};

		View.OnClickListener phoneListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (int) v.getTag();
				String phone = customers.get(p).customer.getPhone();
				if (!StringUtils.isNullOrEmpty(phone)) {
					// ACTION_DIAL opens the dialer with the number filled in without placing the
					// call; rows without a phone do nothing.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
							"tel", phone, null));
					startActivity(callIntent);
				}
			}
		};
	}
}
