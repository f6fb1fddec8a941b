/*
 * Shows a customer's saved map position beside the history of recorded positions, and lets the
 * user delete that position or save a new one. Creation loads the customer and routing id from the
 * arguments, picks a map center from the stored or GPS position, adds a header, and asks
 * ActionRouter for the history as action 68. The reply comes back through onDataEvent, which fills
 * the header spinner and draws the markers. Header buttons open confirm dialogs whose answers
 * arrive in onItemClick and send a position log through SaleActionHandler as action 55.
 * customerLat/customerLng hold the position that is shown and saved, and useCustomerLocation
 * decides whether taps and GPS updates may move it.
 */
package com.jalrolix.function.supervisor.route;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.locating.PositionManager;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.common.util.TransactionProcessManager;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.control.ItemSpinnerAdapter;
import com.jalrolix.function.control.SpinnerItem;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.debit.CustomerPositionLog;
import com.jalrolix.function.dto.view.CustomerPositionItem;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.lib.net.http.HttpRequest;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Vector;

public class CustomerLocationFragment extends MapFragment2 implements AdapterView.OnItemSelectedListener {

	public static final String TAG = CustomerLocationFragment.class.getName();

	/**
	 * Ids passed to the confirm and alert dialogs; the button the user picks comes back as the id
	 * argument of onItemClick.
	 */
	public static final int ACTION_DELETE_LOCATION = 11;
	public static final int ACTION_CANCEL_DIALOG = 12;
	public static final int ACTION_UPDATE_LOCATION = 13;
	public static final int ACTION_CLOSE_DIALOG = 14;
	Bundle savedState;
	/**
	 * Device position read from the profile in initLocation; zero or negative means no fix, and
	 * this copy changes only when initLocation runs again.
	 */
	double gpsLat;
	double gpsLng;
	/**
	 * Position that is marked and sent on update. It starts as the stored customer position and,
	 * while useCustomerLocation is false, follows map taps and GPS updates; only values above zero
	 * in both axes count as a position, so the -1 written by a delete means none.
	 */
	double customerLat;
	double customerLng;
	/**
	 * Spinner rows rebuilt in populateHistory in the same order as routingList, so a spinner
	 * position indexes routingList directly.
	 */
	Vector<SpinnerItem> locationItems = new Vector<>();

	/**
	 * True from onCreateView until the spinner's first selection callback, which is then treated
	 * as the automatic selection and keeps the header text.
	 */
	boolean spinnerInitialized;
	boolean viewAdded = false;
	/**
	 * True when the saved customer position is shown fixed with a blue marker; false while a
	 * position is still being chosen, drawn as a flag and moved by taps or GPS.
	 */
	boolean useCustomerLocation = true;

	/**
	 * Set when the first history entry differs from the saved position, so the spinner's next
	 * selection does not recenter the map away from the customer.
	 */
	boolean skipNextMove;
	/**
	 * Delete and update both send action 55, so this records which of them the next reply belongs
	 * to.
	 */
	int pendingAction;
	public long routingId;
	String customerId;
	CustomerDto customer;
	CustomerLocationHeader customerHeader;
	/**
	 * Null until the first history reply arrives.
	 */
	ArrayList<CustomerPositionItem> routingList;
	ItemSpinnerAdapter historyAdapter;
	private Object mapMarker;

	/**
	 * The arguments are expected to carry CUSTOMER_ID and ROUTING_ID, which onCreate reads.
	 */
	public static CustomerLocationFragment newInstance(Bundle args) {
		CustomerLocationFragment fragment = new CustomerLocationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the lookup throws, customer stays null and the coordinates stay 0, which later checks
		// treat as no position; a missing ROUTING_ID reads as 0.
		customerId = getArguments().getString("CUSTOMER_ID");
		try {
			customer = DatabaseManager.getInstance().getCustomerById(customerId);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		routingId = getArguments().getLong("ROUTING_ID");

		if (customer != null) {
			customerLat = customer.getLat();
			customerLng = customer.getLng();
		}
	}
	@Override
	public void onAttach(Activity activity) {
		// The host must be a GlobalBaseActivity; the cast runs before super.onAttach so the field
		// is set before the base attach code runs.
		this.activity = (GlobalBaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		savedState = savedInstanceState;
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Created here so the field is set even when addHeaderView skips building; addHeaderView
		// replaces it with the instance it actually adds to the layout.
		customerHeader = new CustomerLocationHeader(getActivity());

		setTitle(StringUtils.getString(getActivity(),
				R.string.TITLE_GSNPP_CUSTOMER_SALE_UPDATE_LOCATION));

		// Code and name are joined with the TEXT_BLANK_N_A string standing in for whichever is
		// empty; this needs the customer loaded in onCreate.
		if (!StringUtils.isNullOrEmpty(customer.getCustomerCode()) && !StringUtils.isNullOrEmpty(customer.getCustomerName())) {
			activity.setSubTitle(customer.getCustomerCode() + " - " + customer.getCustomerName(),
					View.VISIBLE);
		} else if (!StringUtils.isNullOrEmpty(customer.getCustomerCode()) && StringUtils.isNullOrEmpty(customer.getCustomerName())) {
			activity.setSubTitle(customer.getCustomerCode() + " - " + DateUtils.getString(R.string.TEXT_BLANK_N_A),
					View.VISIBLE);
		} else if (StringUtils.isNullOrEmpty(customer.getCustomerCode()) && !StringUtils.isNullOrEmpty(customer.getCustomerName())) {
			activity.setSubTitle(DateUtils.getString(R.string.TEXT_BLANK_N_A) + " - " + customer.getCustomerName(),
					View.VISIBLE);
		} else {
			activity.setSubTitle(DateUtils.getString(R.string.TEXT_BLANK_N_A),
					View.VISIBLE);
		}

		// Marks the next spinner selection as the automatic one that fires when setupSpinner sets
		// the adapter.
		spinnerInitialized = true;
		// Order matters: initLocation settles coordinates and mode, addHeaderView must run before
		// requestPositionHistory because that request sets viewAdded, and refreshMap draws the
		// first markers until the history reply redraws them.
		initLocation();
		addHeaderView();
		requestPositionHistory();
		refreshMap();
		return v;
	}

	private void initLocation() {
		// Only values above zero count as a fix; otherwise locating is stopped and restarted to
		// ask for a fresh position.
		gpsLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
		gpsLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

		if (gpsLat <= 0 || gpsLng <= 0) {
			PositionManager.getInstance().stopLocating();
			PositionManager.getInstance().startLocating();
		}

		// A stored customer position wins and fixes the mode; otherwise the GPS fix becomes the
		// starting point in editable mode. For example, customer (0,0) with GPS (21.0, 105.8)
		// gives customerLat 21.0, customerLng 105.8 and useCustomerLocation false; with neither,
		// the map is not recentered.
		if (customerLat > 0 && customerLng > 0) {
			setGeocodeTask(new GeoPoint(customerLat, customerLng));
			useCustomerLocation = true;
		} else if (gpsLat > 0 && gpsLng > 0) {
			setGeocodeTask(new GeoPoint(gpsLat, gpsLng));
			customerLat = gpsLat;
			customerLng = gpsLng;
			useCustomerLocation = false;
		} else {
			useCustomerLocation = false;
		}

	}

	/**
	 * In editable mode the position jumps to the current GPS fix before the map recenters on that
	 * fix.
	 */
	@Override
	public void onClose() {

		double lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
		double lon = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

		if (!useCustomerLocation) {
			customerLat = lat;
			customerLng = lon;
			showMarkers(customerLat, customerLng);
		}
		setGeocodeTask(new GeoPoint(lat, lon));
		super.onClose();
	}

	/**
	 * Only in editable mode does a tap move the position and redraw; returning true marks the tap
	 * handled in both modes.
	 */
	@Override
	public boolean onItemTap(GeoPoint point, Point p) {

		if (!useCustomerLocation) {
			customerLat = point.getLatitude();
			customerLng = point.getLongitude();
			showMarkers(customerLat, customerLng);
		}

		return true;
	}

	/**
	 * Clears all overlays first, so this replaces whatever populateHistory or refreshMap drew with
	 * a flag at the given point.
	 */
	private void showMarkers(double lat, double lng) {
		super.refreshOverlays();
		super.addMarker(lat, lng, R.drawable.icon_flag, "",
				"", 0, 0);
		// History markers are drawn only once routingList has been loaded.
		for (int i = 0, size = routingList == null ? 0 : routingList.size(); i < size; i++) {
			addPositionMarker(routingList.get(i).positionLog.getLat(),
					routingList.get(i).positionLog.getLng(), R.drawable.icon_map_position_pink,
					routingList.get(i).positionLog.createDate);
		}
		super.notifyMapLoaded();
	}

	/**
	 * Sets viewAdded although no header is built here, so a later addHeaderView call only
	 * invalidates the layout. The reply arrives as action 68 in onDataEvent.
	 */
	private void requestPositionHistory() {
		viewAdded = true;
		Bundle data = new Bundle();
		data.putString("CUSTOMER_ID",
				String.valueOf(customer.customerId));
		data.putLong("ROUTING_ID", routingId);
		data.putString("GROUP_ID", GlobalInfo.getInstance()
				.getProfile().getUserInfo().groupId);
		executeRequest(data,
				68,
				ActionRouter.getInstance());

	}

	/**
	 * Builds the header once at the bottom center of rootLayout and makes this fragment the click
	 * listener of both buttons, so onClick handles them.
	 */
	private void addHeaderView() {
		if (!viewAdded) {

			LinearLayout layout = new LinearLayout(rootLayout.getContext());
			layout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			layout.setOrientation(LinearLayout.HORIZONTAL);

			customerHeader = new CustomerLocationHeader(getActivity());
			customerHeader.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			customerHeader.showCustomer(customer);

			layout.addView(customerHeader);
			layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

			customerHeader.resetButton.setOnClickListener(this);
			customerHeader.updateButton.setOnClickListener(this);

			rootLayout.addView(layout);
			viewAdded = true;
		}

		rootLayout.invalidate();

	}

	/**
	 * Blue marker for the saved position; coordinates at or below zero draw nothing.
	 */
	private void addCustomerMarker(double lat, double lng) {
		if (lat > 0 && lng > 0) {
			mapMarker = super.addMarker(lat, lng, R.drawable.icon_map_position_blue, "","", 0, 0);
		}
	}

	/**
	 * Also draws nothing while the fragment has no activity.
	 */
	private void addPositionMarker(double lat, double lng, int imgRes, String desc) {
		if (lat > 0 && lng > 0 && activity != null) {
			mapMarker = super.addMarker(lat, lng, imgRes, "",
					"", 0, 0);
		}
	}

	/**
	 * Clears the position locally before sending: customer and candidate become -1, which every
	 * position check treats as none, and the log sent to the server carries those -1 values. The
	 * reply comes back as action 55.
	 */
	private void requestDeleteLocation() {
		pendingAction = ACTION_DELETE_LOCATION;
		activity.showProgressDialog(StringUtils.getString(getActivity(), R.string.loading));
		customer.setLng(-1);
		customer.setLat(-1);

		customerLat = customer.getLat();
		customerLng = customer.getLng();

		CustomerPositionLog data = new CustomerPositionLog();
		data.createDate = DateUtils.getCurrentDateTime();
		data.customerId = customer.customerId;
		data.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
		data.lat = customerLat;
		data.lng = customerLng;
		data.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId;
		data.routingId = routingId;

		Bundle b = new Bundle();
		b.putString("CUSTOMER_ID",
				String.valueOf(customer.customerId));
		b.putSerializable("CUSTOMER_POSITION_LOG", data);
		executeRequest(b, 55,
				SaleActionHandler.getInstance());
	}

	@Override
	public void onDataEvent(AppMessage modelEvent) {
		// Every reply closes the progress dialog, whether or not one is showing.
		activity.closeProgressDialog();
		switch (modelEvent.getContext().action) {
			case 68:
				// The payload is cast unchecked; populateHistory hides the spinner when the list
				// is null or empty.
				routingList = (ArrayList<CustomerPositionItem>) modelEvent.getData();
				populateHistory(routingList);
				customerHeader.showCustomer(customer);
				break;
			case 55:
				// An HttpRequest payload is not treated as success, so nothing is shown for it.
				if (!(modelEvent.getData() instanceof HttpRequest)) {
					// After a delete the fragment switches to editable mode and reloads the
					// history, which redraws the map with a flag instead of the blue marker.
					if (pendingAction == ACTION_DELETE_LOCATION) {
						activity.showToastMessage(DateUtils.getString(R.string.TEXT_XOA_VI_TRI_THANH_CONG));
						useCustomerLocation = false;
						requestPositionHistory();
					} else if (pendingAction == ACTION_UPDATE_LOCATION) {
						// After an update a close dialog and a toast are shown, the close-dialog
						// handling runs directly, the mode is fixed and the existing history is
						// redrawn around the new position.
						ViewUtils.showAlertDialog(this, activity, DateUtils.getString(R.string.TEXT_UPDATE_LOCATION_SUCCESS),
								StringUtils.getString(GlobalInfo.getInstance().getActivityContext(),
										R.string.TEXT_BUTTON_CLOSE), ACTION_CLOSE_DIALOG, null, false);
						activity.showToastMessage(DateUtils.getString(R.string.TEXT_UPDATE_LOCATION_SUCCESS));
						onItemClick(ACTION_CLOSE_DIALOG, null, null);
						useCustomerLocation = true;
						populateHistory(routingList);
					}
					// Refreshes the header so the delete and update controls match the customer's
					// current coordinates.
					customerHeader.showCustomer(customer);
				}
				break;
			default:
				super.onDataEvent(modelEvent);
				break;
		}

	}

	/**
	 * For a non-empty list, rebuilds the spinner rows and all markers; every entry after the first
	 * gets a pink marker, and the first is compared with the current position to choose how both
	 * are drawn.
	 */
	private void populateHistory(ArrayList<CustomerPositionItem> data) {

		if (data != null && data.size() > 0) {
			refreshOverlays();

			SpinnerItem item;
			locationItems = new Vector<SpinnerItem>();
			int length = data.size();
			for (int i = 0; i < length; i++) {
				item = new SpinnerItem();
				item.name = data.get(i).updater.name;
				item.content = data.get(i).positionLog.createDate;
				locationItems.add(item);

				if (i > 0) {
					addPositionMarker(data.get(i).positionLog.getLat(),
							data.get(i).positionLog.getLng(),
							R.drawable.icon_map_position_pink,
							data.get(i).positionLog.createDate);
				} else if (customerLat <= 0 || customerLng <= 0 || !useCustomerLocation) {
					// With no position set, or in editable mode, the first entry is just another
					// pink marker.
					addPositionMarker(data.get(i).positionLog.getLat(),
							data.get(i).positionLog.getLng(),
							R.drawable.icon_map_position_pink,
							data.get(i).positionLog.createDate);
					// Editable mode also resets the position to the current GPS fix and puts the
					// flag there.
					if (!useCustomerLocation) {
						customerLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
						customerLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
						super.addMarker(customerLat, customerLng,
								R.drawable.icon_flag, "",
								"", 0, 0);
					}
				} else if (Double.compare(customerLat, data.get(i).positionLog.getLat()) == 0
						&& Double.compare(customerLng,
						data.get(i).positionLog.getLng()) == 0) {
					// Double.compare needs an exact match in both axes; then the first entry and
					// the saved position share one blue marker.
					addCustomerMarker(data.get(i).positionLog.getLat(),
							data.get(i).positionLog.getLng());
				} else {
					// Position and first entry differ, so both are drawn and the spinner's
					// automatic selection must not move the map off the customer.
					skipNextMove = true;
					addPositionMarker(data.get(i).positionLog.getLat(), data.get(i).positionLog.getLng(),
							R.drawable.icon_map_position_pink,
							data.get(i).positionLog.createDate);
					super.addMarker(customerLat, customerLng,
							R.drawable.icon_map_position_blue, "", "", 0, 0);
				}
			}

			// Centers on the position if one is set, else on the GPS reading kept by initLocation.
			if (customerLat > 0 && customerLng > 0) {
				setGeocodeTask(new GeoPoint(customerLat, customerLng));
			} else if (gpsLat > 0 && gpsLng > 0) {
				setGeocodeTask(new GeoPoint(gpsLat, gpsLng));
			}

			setupSpinner();

		} else {
			// With no history the spinner controls are hidden and only the plain position marker
			// is drawn.
			customerHeader.historyContainer.setVisibility(View.GONE);
			customerHeader.historySpinner.setVisibility(View.GONE);
			refreshMap();
		}
	}

	/**
	 * Draws only the current position: blue and recentered when fixed, a flag without recentering
	 * when editable, nothing when unset.
	 */
	private void refreshMap() {
		super.refreshOverlays();

		if (customerLat > 0 && customerLng > 0 && useCustomerLocation) {
			super.addMarker(customerLat, customerLng, R.drawable.icon_map_position_blue, "","", 0, 0);
			setGeocodeTask(new GeoPoint(customerLat, customerLng));
		} else if (customerLat > 0 && customerLng > 0 && !useCustomerLocation) {
			super.addMarker(customerLat, customerLng, R.drawable.icon_flag, "","", 0, 0);
		}

		super.notifyMapLoaded();
	}

	/**
	 * Called only after locationItems has been rebuilt from routingList, so rows and list entries
	 * line up.
	 */
	private void setupSpinner() {
		historyAdapter = new ItemSpinnerAdapter(getActivity(),
				R.layout.simple_spinner_item, locationItems);
		historyAdapter.setText(StringUtils.getString(getActivity(), R.string.HISTORY_UPDATED_LOCATION));
		historyAdapter.highlightContent = true;
		historyAdapter.setDropDownViewResource(R.layout.layout_item_spinner_drop_down);
		customerHeader.historySpinner.setAdapter(historyAdapter);
		customerHeader.historySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				if (pos >= 0 && routingList != null && routingList.size() > pos) {
					GeoPoint p = new GeoPoint(routingList.get(pos).positionLog.lat,
							routingList.get(pos).positionLog.lng);

					// The first selection is fired by the spinner itself when the adapter is set
					if (!spinnerInitialized) {
						// Later selections show the picked entry's updater name as the adapter's
						// header text, or an empty text when the name is null.
						historyAdapter.setText("");
						if (routingList.get(pos).updater.name != null) {
							historyAdapter.setText(routingList.get(pos).updater.name);
						}
						historyAdapter.notifyDataSetChanged();
					} else {
						// spinnerInitialized is set true only in onCreateView, so after a later
						// history reload the automatic selection also changes the text.
						spinnerInitialized = false;
					}
					// skipNextMove cancels exactly one recenter.
					if (skipNextMove) {
						skipNextMove = false;
					} else {
						setGeocodeTask(p);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		historyAdapter.notifyDataSetChanged();

		// The controls are shown only after the adapter and listener are in place.
		customerHeader.historyContainer.setVisibility(View.VISIBLE);
		customerHeader.historySpinner.setVisibility(View.VISIBLE);
	}

	@Override
	public void onErrorEvent(AppMessage modelEvent) {
		activity.closeProgressDialog();
		switch (modelEvent.getContext().action) {
			// A failed delete or update only shows the generic error message.
			case 55:
				activity.showMessage((CharSequence) StringUtils.getString(activity,
						R.string.MESSAGE_ERROR_COMMON));
				break;
			default:
				super.onDataEvent(modelEvent);
				break;
		}

	}

	@Override
	public void onClick(View v) {

		// Both buttons need the network; offline, a message replaces the dialog, and super.onClick
		// runs in every case.
		if (ViewUtils.isNetworkAvailable()) {
			if (v == customerHeader.resetButton) {
				// The user's choice returns to onItemClick as ACTION_DELETE_LOCATION or
				// ACTION_CANCEL_DIALOG.
				ViewUtils.showConfirmDialog(this, activity,
						DateUtils.getString(R.string.TEXT_BAN_CO_CHAC_XOA_VI_TRI_CUA_KH_NAY),
						StringUtils.getString(getActivity(), R.string.TEXT_AGREE),
						ACTION_DELETE_LOCATION, StringUtils.getString(getActivity(),
								R.string.TEXT_DENY), ACTION_CANCEL_DIALOG,
						null, false, false);
			} else if (v == customerHeader.updateButton) {
				ViewUtils.showConfirmDialog(this, activity,DateUtils.getString(R.string.TEXT_MESSAGE_DIALOG) + " "
								+ customer.getCustomerName(),
						StringUtils.getString(getActivity(), R.string.TEXT_AGREE),
						ACTION_UPDATE_LOCATION, StringUtils.getString(getActivity(),
								R.string.TEXT_DENY), ACTION_CANCEL_DIALOG,
						null, false, false);
			}
		} else {
			activity.showMessage((CharSequence) StringUtils.getString(
					getActivity(), R.string.TEXT_NETWORK_DISABLE));
		}

		super.onClick(v);
	}

	@Override
	public void onItemClick(int id, View e, Object modelData) {
		// ACTION_CANCEL_DIALOG has no case here and goes to the base class.
		switch (id) {
			case ACTION_UPDATE_LOCATION:
				// The mode is fixed as soon as the request is sent, before the server replies;
				// with no position set a toast is shown instead.
				if (customerLat > 0 && customerLng > 0) {
					requestUpdateLocation();
					useCustomerLocation = true;
				} else {
					this.activity.showToastMessage(StringUtils.getString(this.activity,
							R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
				}
				break;
			case ACTION_DELETE_LOCATION:
				requestDeleteLocation();
				break;
			case ACTION_CLOSE_DIALOG:
				TransactionProcessManager.getInstance().switchMode(4);
				activity.syncAction = 1;
				break;
			default:
				super.onItemClick(id, e, modelData);
				break;
		}
	}

	/**
	 * Rejects an unset position with a message. The position is written into the customer object
	 * before sending, so the header shows it once the reply arrives; the log goes out as action 55
	 * under the CUSTOMER_ID from the arguments.
	 */
	private void requestUpdateLocation() {

		if (customerLat <= 0 || customerLng <= 0) {
			activity.showMessage((CharSequence) StringUtils.getString(getActivity(), R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
			return;
		}

		activity.showProgressDialog(StringUtils.getString(getActivity(), R.string.loading));
		pendingAction = ACTION_UPDATE_LOCATION;
		customer.setLng(customerLng);
		customer.setLat(customerLat);

		customerLat = customer.getLat();
		customerLng = customer.getLng();

		CustomerPositionLog data = new CustomerPositionLog();
		data.createDate = DateUtils.getCurrentDateTime();
		data.customerId = customer.customerId;
		data.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().staffId;
		data.lat = customer.getLat();
		data.lng = customer.getLng();
		data.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId;
		data.routingId = routingId;

		Bundle b = new Bundle();
		b.putString("CUSTOMER_ID", customerId);
		b.putSerializable("CUSTOMER_POSITION_LOG", data);
		executeRequest(b, 55,
				SaleActionHandler.getInstance());

	}

	@Override
	protected void receiveBroadcast(int notificationId, Bundle extraInfo) {
		// Current GPS fix, read once for all cases below.
		double lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
		double lon = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

		switch (notificationId) {
			case 9:
				// Reloads only while visible: the customer is read again from the database,
				// keeping the old object if that fails; the position resets to the stored one, and
				// initLocation plus the history request redraw everything.
				if (isVisible()) {
					viewAdded = false;
					activity.refreshSyncState();
					try {
						customer = DatabaseManager.getInstance().getCustomerById(customer.getCustomerId());
					} catch (Exception e) {
						DebugLog.logStackTrace(e);
					}
					customerLat = customer.getLat();
					customerLng = customer.getLng();

					initLocation();
					requestPositionHistory();
				}
				break;
			case 37:
				// A new GPS fix moves the position only in editable mode; the map recenters on the
				// fix either way.
				if (!useCustomerLocation) {
					customerLat = lat;
					customerLng = lon;
					showMarkers(customerLat, customerLng);
				}
				notifyMapLoaded();
				setGeocodeTask(new GeoPoint(lat, lon));
				break;
			case 12:
				// Ignored once a position is set.
				if ((customerLat > 0 && customerLng > 0)) {
					break;
				}

				activity.closeProgressDialog();

				// Only a fix negative in both axes counts as failed; otherwise an unset position
				// adopts the fix, so position (0,0) and fix (10.7, 106.6) put the flag at (10.7,
				// 106.6).
				if (lat < 0 && lon < 0) {
					activity.showMessage((CharSequence) StringUtils.getString(this
							.getActivity(),
							R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
				} else {
					if (customerLat <= 0 && customerLng <= 0) {
						customerLat = lat;
						customerLng = lon;
						showMarkers(customerLat, customerLng);
					}
					setGeocodeTask(new GeoPoint(lat, lon));

					notifyMapLoaded();
				}

				break;
			default:
				super.receiveBroadcast(notificationId, extraInfo);
				break;
		}

	}

	/**
	 * Selections of the history spinner are handled by the listener set in setupSpinner, not here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
		if (v == customerHeader.historySpinner) {
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {

	}

	/**
	 * Clears the subtitle set in onCreateView once the base view has been torn down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		/** Xoa tieu de */
		activity.setSubTitle("", View.GONE);
	}

	@Override
	protected boolean isFooterEnabled() {
		return true;
	}
}
