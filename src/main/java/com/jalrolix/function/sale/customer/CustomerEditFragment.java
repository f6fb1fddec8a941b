/*
 * Lets a user create or edit a customer on a map screen: the form is overlaid on the map, a flag
 * marker shows the chosen coordinates, and the address field is filled by reverse geocoding.
 * Loading starts with a shop-info request (201); its reply configures the form and, in edit mode,
 * triggers a customer load (132) that fills the form. Saving runs from onItemClick. A customer
 * with no phone numbers is submitted at once, while one with a phone number goes through a
 * similar-customer check (207) and is submitted only after an empty result or a later 208 action,
 * through submitNewCustomer (104) or submitEdit (103). The customer field carries the object
 * between these asynchronous steps, and latitude/longitude hold the picked position that
 * submission copies into it.
 */
package com.jalrolix.function.sale.customer;

import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.map.OverlayGroup;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerHistory;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerFormData;
import com.jalrolix.function.map.IconMarkerView;
import com.jalrolix.maps.features.Geocoder2;
import com.jalrolix.maps.features.GeocodeResult;
import com.jalrolix.maps.features.ResponseStatus;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

public class CustomerEditFragment extends MapFragment2 implements View.OnTouchListener {
	/**
	 * Read from the arguments and forwarded only with new-customer submissions.
	 */
	public int staffSaleId;
	private MarkerOptions2 mapOptions;
	private IconMarkerView locationMarker;
	private OverlayGroup mapHelper;
	private final int mode = 1;
	/**
	 * Chosen position; the code treats a coordinate as set only when it is above 0, so 0 means
	 * none.
	 */
	private double latitude = 0, longitude = 0;
	private CustomerHeaderView customerForm;
	public CustomerFormData viewData;
	public static final String TAG = CustomerEditFragment.class.getName();
	public boolean isEditMode;
	/**
	 * Shared by onItemClick, the 207 and 132 replies and the submit methods; each save click and
	 * each customer load replaces it, and onDestroy sets it to null.
	 */
	private CustomerDto customer = new CustomerDto();
	CountDownTimer timer = null;
	/**
	 * True only when the arguments carried positive coordinates; it then locks the marker, so
	 * taps, location broadcasts and onClose no longer move it.
	 */
	boolean hasInitialPosition;

	public static CustomerEditFragment newInstance(Bundle args) {
		CustomerEditFragment f = new CustomerEditFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapOptions = new MarkerOptions2();
		Bundle extras = getArguments();
		if (extras != null) {
			// A missing CUSTOMER_ID defaults to 0, which keeps create mode; any positive id
			// selects edit mode and the edit title.
			staffSaleId = extras.getInt("staffSaleId");
			customer.customerId = extras.getLong(
					"CUSTOMER_ID", 0);
			if (customer.customerId > 0) {
				isEditMode = true;
			}

			latitude = extras.getDouble("lat");
			longitude = extras.getDouble("lng");
		}
		if (isEditMode) {
			setTitle(R.string.TITLE_EDIT_CUSTOMER);
		} else {
			setTitle(R.string.TITLE_CREATE_NEW_CUSTOMER);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setupMap runs after the base view is built and adds the form to rootLayout.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setupMap();

		return v;
	}

	private void setupMap() {
		// use the position passed in, otherwise fall back to the current location
		if (latitude > 0 && longitude > 0) {
			super.setGeocodeTask(new GeoPoint(latitude, longitude));
			hasInitialPosition = true;
		} else {
			// Without a passed position, the profile location is handed to the geocode task only
			// when both of its coordinates are positive, and a location request is started either
			// way.
			hasInitialPosition = false;
			double lat1 = GlobalInfo.getInstance().getProfile().getLocation()
					.getLatitude();
			double lnt1 = GlobalInfo.getInstance().getProfile().getLocation()
					.getLongitude();
			if (lat1 > 0 && lnt1 > 0) {
				super.setGeocodeTask(new GeoPoint(lat1, lnt1));
			}
			activity.requestLocation(this,
					1016,
					1017);
		}
		// The flag marker is created hidden and kept in mapHelper, which onDestroy releases; the
		// visible markers come from showMarkerAt and showInitialMarker.
		locationMarker = new IconMarkerView(getActivity(), R.drawable.icon_flag);
		locationMarker.setVisibility(View.GONE);
		mapOptions.setAnchor(2);
		mapHelper = new OverlayGroup();
		mapHelper.addMarker(locationMarker, mapOptions);
		// The form is created before requestShopInfo; the 201 reply sets up the form only when
		// customerForm is non-null.
		addCustomerForm();
		showInitialMarker();
		requestShopInfo();
	}

	private void addCustomerForm() {
		LinearLayout display2 = new LinearLayout(rootLayout.getContext());
		display2.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		display2.setOrientation(LinearLayout.HORIZONTAL);

		customerForm = new CustomerHeaderView(activity, this);
		customerForm
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		customerForm.setActionListener(this);
		display2.addView(customerForm);
		display2.setGravity(Gravity.CENTER | Gravity.TOP);
		rootLayout.addView(display2);
		customerForm.setOnClickListener(this);
	}

	private void requestShopInfo() {
		// The progress dialog opened here is closed by the 201 reply or by onErrorEvent.
		activity.showProgressDialog();
		Bundle b = new Bundle();
		b.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getUserInfo().shopId);
		executeRequest(b, 201,
				SaleActionHandler.getInstance());
	}

	/**
	 * Places the flag marker used to pick the customer's coordinates
	 * 
	 * @param lat
	 * @param lng
	 */
	private void showMarkerAt(double lat, double lng) {
		// The form view is anchored at a point built from the latitude and longitude fields, not
		// from the parameters; every caller here sets the fields to the same values first.
		super.refreshOverlays();
		super.moveToCurrentLocation();
		mapOptions.setAnchor(2);
		GeoPoint gp = new GeoPoint(latitude, longitude);
		super.addMarker(lat, lng, R.drawable.icon_flag, "", "", 0, 0);
		super.addMarkerView(customerForm, new MarkerOptions2().setPosition(gp));
	}

	/**
	 * Shows the customer's existing position, if there is one
	 */
	private void showInitialMarker() {
		super.refreshOverlays();
		super.moveToCurrentLocation();
		// Draws the blue position marker only for a position passed in the arguments.
		if (latitude > 0 && longitude > 0 && hasInitialPosition) {
			super.addMarker(latitude, longitude, R.drawable.icon_map_position_blue, "",
					"", 0, 0);
			setGeocodeTask(new GeoPoint(latitude, longitude));
		}
	}

	@Override
	public void onItemClick(int actionId, View view, Object data2) {
		super.onItemClick(actionId, view, data2);
		switch (actionId) {
		// Action 1 is the id given to the result dialogs in onDataEvent, and ACTION_AGREE_EXIT is
		// the agree choice offered by handleBack; both leave the screen.
		case 1:
		case ACTION_AGREE_EXIT: {
			ViewUtils.goBack(getActivity());
			break;
		}
		case 104: {
			// Save stays disabled until a reply, an error, or dismissal of the similar-customer
			// dialog enables it again.
			customerForm.saveButton.setEnabled(false);
			// The form passes the customer as data2; storing it in the field lets the 207 reply
			// submit the same object.
			customer = (CustomerDto) data2;
			customerForm.collectCustomer();
			// without phone numbers there is nothing to check for duplicates
			if (StringUtils.isNullOrEmpty(customer.phone)
					&& StringUtils.isNullOrEmpty(customer.mobilePhone)) {
				submitNewCustomer(customer);
			} else {
				verifyCustomer(customer);
			}
			break;
		}
		case 103: {
			customerForm.saveButton.setEnabled(false);
			CustomerDto customerInfo = (CustomerDto) data2;
			customer = customerInfo;
			customerForm.collectCustomer();
			// The field customer now holds customerInfo, so the phone check and any later
			// submission use the edited object.
			if (StringUtils.isNullOrEmpty(customer.phone)
					&& StringUtils.isNullOrEmpty(customer.mobilePhone)) {
				submitEdit(customerInfo);
			} else {
				verifyCustomer(customer);
			}
			break;
		}
		// Starts the similar check without opening a progress dialog, unlike verifyCustomer; the
		// 207 reply still calls closeProgressDialog.
		case 206:
			CustomerDto c = (CustomerDto) data2;
			requestSimilarCheck(c);
			break;
		// Submits the stored customer without another similar check, choosing the request by
		// isEditMode.
		case 208:
			if (isEditMode) {
				submitEdit(customer);
			} else {
				submitNewCustomer(customer);
			}
			break;
		default:
			break;
		}
	}

	private void verifyCustomer(CustomerDto c) {
		// The 207 reply closes this dialog.
		activity.showProgressDialog(
				StringUtils.getString(
						activity,
						R.string.MESSAGE_CHECKING_CUSTOMER_INFO),
				false);
		requestSimilarCheck(c);
	}

	private void requestSimilarCheck(CustomerDto c) {
		Bundle b = new Bundle();
		b.putSerializable("CUSTOMER", c);
		executeRequest(b, 207,
				SaleActionHandler.getInstance());
	}

	private void submitEdit(CustomerDto customer) {
		activity.showProgressDialog();
		Bundle b = new Bundle();
		// When both coordinates are at or below 0, they are filled from the picked point and a
		// position log is sent; a customer that already has coordinates keeps them and sends no
		// log.
		if (customer.lat <= 0
				&& customer.lng <= 0) {
			customer.lat = latitude;
			customer.lng = longitude;

			b.putSerializable(
					"CUSTOMER_POSITION_LOG",
					buildCustomerPositionLog(customer.customerId, customer.lat,
							customer.lng, 0));
		}

		// Any status other than 1 becomes 2, with changeState 1 and a history entry carrying the
		// new status; status 1 is sent unchanged and without history.
		if (customer.status != 1) {
			customer.changeState = 1;
			customer.status = 2;
			b.putSerializable(
					"customerHistory",
					CustomerHistory.create(customer.customerId,
							customer.shortCode, customer.status));
		}

		// syncState is set to 2 on every edit.
		customer.syncState = 2;
		b.putSerializable("CUSTOMER", customer);
		executeRequest(b, 103,
				SaleActionHandler.getInstance());
	}

	private void submitNewCustomer(CustomerDto customer) {
		activity.showProgressDialog();
		// Unlike submitEdit, the picked position always overwrites the customer's coordinates,
		// even when it is 0; the position log is added only when both are positive, and it carries
		// id 0.
		customer.lat = latitude;
		customer.lng = longitude;
		customer.changeState = 1;
		customer.status = 2;

		Bundle b = new Bundle();
		b.putSerializable("CUSTOMER", customer);
		b.putInt("staffSaleId",
				staffSaleId);
		// The history entry takes the customer's id as it is before the create request runs.
		b.putSerializable("customerHistory",
				CustomerHistory.create(customer.customerId,
						customer.shortCode, customer.status));

		if (latitude > 0
				&& longitude > 0) {

			b.putSerializable(
					"CUSTOMER_POSITION_LOG",
					buildCustomerPositionLog(0, customer.lat,
							customer.lng, 0));
		}
		executeRequest(b, 104,
				SaleActionHandler.getInstance());
	}

	public void openCustomerHistory(CustomerDto customer) {
		activity.showProgressDialog();
		Bundle b = new Bundle();
		// The id is sent as a string; the 132 reply replaces the customer field and fills the
		// form.
		b.putString("INTENT_CUSTOMER_ID",
				String.valueOf(customer.customerId));

		b.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getUserInfo().shopId);
		executeRequest(b, 132,
				SaleActionHandler.getInstance());
	}

	@Override
	public void onDataEvent(AppMessage msg) {
		switch (msg.getContext().action) {
		case 104: {
			activity.closeProgressDialog();
			ViewUtils.showAlertDialog(
					this,
					activity,
					StringUtils.getString(
							activity,
							R.string.TEXT_CREATE_CUSTOMER_SUCCESS),
					StringUtils.getString(activity,
							R.string.TEXT_AGREE),
					1,
					null, false);
			customerForm.saveButton.setEnabled(true);
			break;
		}
		case 103:
			activity.closeProgressDialog();
			// The reply holds a Long: any value above 0 counts as success, while 0 or less shows
			// the failure text.
			Long result = (Long) msg.getData();
			if (result > 0) {
				ViewUtils.showAlertDialog(
						this,
						activity,
						StringUtils.getString(
								activity,
								R.string.TEXT_EDIT_CUSTOMER_SUCCESS),
						StringUtils.getString(activity,
								R.string.TEXT_AGREE),
						1,
						null, false);
			}

			else {
				ViewUtils.showAlertDialog(
						this,
						activity,
						StringUtils.getString(
								activity,
								R.string.TEXT_NOT_EDIT_CUSTOMER_SUCCESS),
						StringUtils.getString(activity,
								R.string.TEXT_AGREE),
						1,
						null, false);
			}
			customerForm.saveButton.setEnabled(true);
			break;
		case 207: {
			activity.closeProgressDialog();
			// A non-empty list opens the similar-customer dialog and leaves the choice to it; an
			// empty or null list submits the stored customer at once.
			ArrayList listDup = (ArrayList) msg
					.getData();
			if (listDup != null && listDup.size() > 0) {
				CustomerSimilarDialog c = new CustomerSimilarDialog(activity,
						this, StringUtils.getString(activity,
								R.string.TEXT_WARNING_CUSTOMER_SIMILAR),
						listDup);
				c.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						customerForm.saveButton.setEnabled(true);
					}
				});
				c.show();
			} else {
				if (isEditMode) {
					submitEdit(customer);
				} else {
					submitNewCustomer(customer);
				}
			}
			break;
		}
		case 132: {
			// The loaded customer replaces the field even when it is null; the form is filled only
			// when both the customer and the form exist, with the 201 reply's extra attributes
			// when those are present.
			customer = (CustomerDto) msg.getData();
			if (customerForm != null && customer != null) {
				customerForm
						.fillCustomer(customer, viewData != null ? viewData.getExtraAttributes() : null);
			}
			activity.closeProgressDialog();
			break;
		}
		case 201: {
			viewData = (CustomerFormData) msg.getData();
			if (customerForm != null) {
				if (viewData != null) {
					customerForm.setCustomerTypes(viewData
							.getCustomerTypes());
					customerForm.setExtraAttributes(viewData
							.getExtraAttributes());
				}
				// In edit mode the stored customer holds just the id set in onCreate, so the full
				// record is loaded through openCustomerHistory; in create mode the empty customer
				// fills the form together with the extra attributes.
				if (customer != null && customer.customerId > 0) {
					openCustomerHistory(customer);
				} else if (viewData != null) {
					customerForm.fillCustomer(customer, viewData
							.getExtraAttributes());
				}
			}
			activity.closeProgressDialog();
			break;
		}
		default:
			super.onDataEvent(msg);
			break;
		}
	}

	@Override
	public void onErrorEvent(AppMessage msg) {
		super.onErrorEvent(msg);
		activity.closeProgressDialog();
		// Re-enables save after any failed request, including the similar check and both
		// submissions.
		customerForm.saveButton.setEnabled(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// After this, mapOptions and customer are null, so a callback arriving later reads null.
		if (locationMarker != null) {
			locationMarker.destroyDrawingCache();
		}
		if (mapHelper != null) {
			mapHelper.release();
		}
		mapOptions = null;
		customer = null;
	}

	@Override
	protected boolean isFooterEnabled() {
		return true;
	}

	@Override
	protected void receiveBroadcast(int eventType, Bundle data) {
		double lat1 = GlobalInfo.getInstance().getProfile().getLocation()
				.getLatitude();
		double lnt1 = GlobalInfo.getInstance().getProfile().getLocation()
				.getLongitude();
		// For event 12 nothing happens once a position is set. Otherwise, a profile location with
		// both coordinates below 0 shows the cannot-locate message; any other profile location
		// becomes the marker position when none was picked, and is then geocoded and centred.
		if (eventType == 12) {
			if (latitude > 0 && longitude > 0) {
			} else {
				activity.closeProgressDialog();
				if (lat1 < 0 && lnt1 < 0) {
					String message = StringUtils.getString(getActivity(),
							R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION);
					activity.showMessage(message);
				} else {
					if (latitude <= 0 && longitude <= 0) {
						latitude = lat1;
						longitude = lnt1;
						showMarkerAt(lat1, lnt1);
					}
					setGeocodeTask(new GeoPoint(lat1, lnt1));
					moveToCurrentLocation();
				}
			}
		} else if (eventType == 37) {
			if (!hasInitialPosition) {
				latitude = lat1;
				longitude = lnt1;
				showMarkerAt(lat1, lnt1);
			}
			moveToCurrentLocation();
			setGeocodeTask(new GeoPoint(lat1, lnt1));
		} else if (eventType == 9) {
			if (isVisible()) {
				customerForm.clearFields();
				requestShopInfo();
			}
		} else {
			super.receiveBroadcast(eventType, data);
		}
	}

	@Override
	public void onClose() {
		// On close, the profile location becomes the marker position unless a passed position
		// locks it.
		if (!hasInitialPosition) {
			latitude = GlobalInfo.getInstance().getProfile().getLocation()
					.getLatitude();
			longitude = GlobalInfo.getInstance().getProfile().getLocation()
					.getLongitude();

			showMarkerAt(latitude, longitude);
		}
		moveToCurrentLocation();
		super.onClose();
	}

	@Override
	public boolean onItemTap(GeoPoint gp, Point screenPt) {
		ViewUtils.hideKeyboard(activity);
		// A tap moves the marker and stores the tapped coordinates only when the marker is not
		// locked; the method returns true whether or not the marker moved.
		if (!hasInitialPosition) {
			latitude = gp.getLatitude();
			longitude = gp.getLongitude();

			showMarkerAt(gp.getLatitude(), gp.getLongitude());
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	public void reverseGeocode(final GeoPoint point) {
		Geocoder2 service = new Geocoder2();
		// Each callback updates customerForm and checks it for null first.
		service.getAddressAsync(point, new Geocoder2.GeocodeListener() {

			@Override
			public void onStart(Geocoder2 service) {

				if (customerForm != null) {
					// The address shows as loading while the lookup runs, until an address arrives
					// or the lookup fails.
					customerForm.setAddressLoading(true);
				}
			}

			@Override
			public void onResult(GeocodeResult result) {
				// Only the first result's address is used, and only for points whose two
				// coordinates are above 0.
				if (result.getStatus() == ResponseStatus.OK) {

					if (point.getLatitude() > 0
							&& point.getLongitude() > 0) {
						String address = result.getItem(0)
								.getAddress();

						if (customerForm != null) {
							customerForm.setAddress(address);
							customerForm.setAddressLoading(false);
						}
					}
				} else {
					if (customerForm != null) {
						customerForm.setAddressLoading(false);
					}
				}
			}
		});
	}

	/**
	 * Returns ACTION_CONFIRM_EXIT when a confirm dialog was shown, and -1 when nothing has been
	 * typed; agreeing then reaches onItemClick as ACTION_AGREE_EXIT.
	 */
	public int handleBack() {
		int res = -1;
		if (hasUnsavedInput()) {
			String msg = isEditMode ? StringUtils
					.getString(activity,
							R.string.TEXT_CONFIRM_EXIT_EDIT_CUSTOMER) : StringUtils
					.getString(activity,
							R.string.TEXT_CONFIRM_EXIT_CREATE_CUSTOMER);
			ViewUtils
					.showConfirmDialog(
							this,
							activity,
							msg,
							StringUtils.getString(activity,
									R.string.TEXT_AGREE),
							ACTION_AGREE_EXIT,
							StringUtils.getString(activity,
									R.string.TEXT_DENY),
							ACTION_DENY_EXIT,
							null);
			res = ACTION_CONFIRM_EXIT;
		}
		return res;
	}

	/**
	 * Only the name, house number, mobile phone and note fields count as unsaved input; no other
	 * form field is checked.
	 */
	public boolean hasUnsavedInput() {
		boolean res = false;
		if (!StringUtils.isNullOrEmpty(customerForm.customerName
				.getText().toString())
				|| !StringUtils.isNullOrEmpty(customerForm.houseNumber
						.getText().toString())
				|| !StringUtils.isNullOrEmpty(customerForm.mobilePhone
						.getText().toString())
				|| !StringUtils.isNullOrEmpty(customerForm.note
						.getText().toString())) {
			res = true;
		}
		return res;
	}

	/**
	 * monthOfYear is zero-based, so 1 is added before padding: day 5 with monthOfYear 0 gives
	 * "05/01/", then the year and a trailing space.
	 */
	public void showDate(int dayOfMonth, int monthOfYear, int year) {
		String sDay = String.valueOf(dayOfMonth);
		String sMonth = String.valueOf(monthOfYear + 1);
		if (dayOfMonth < 10) {
			sDay = "0" + sDay;
		}
		if (monthOfYear + 1 < 10) {
			sMonth = "0" + sMonth;
		}
		activity.currentDatePicker
				.setDateText(sDay + "/" + sMonth + "/"
						+ year + " ");
	}

	/**
	 * Exit-confirmation action ids: handleBack returns ACTION_CONFIRM_EXIT and offers
	 * ACTION_AGREE_EXIT and ACTION_DENY_EXIT as the dialog's two choices.
	 */
	public static final int ACTION_CONFIRM_EXIT = 10;
	public static final int ACTION_AGREE_EXIT = 11;
	public static final int ACTION_DENY_EXIT = 12;
	public static final int ACTION_EXTRA_MODE = 13;
}
