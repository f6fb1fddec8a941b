/*
 * Shows one customer's position on a map and lets the user pick and save a new one. onCreate reads
 * the customer and routing ids, and onCreateView requests the customer data as action 54.
 * onDataEvent then stores the CustomerView, adds the info footer and draws the markers. While the
 * customer has no positive stored coordinates, isLocationSet is false, and map taps, location
 * updates and broadcasts 37 and 12 move a flag and the pending latitude/longitude. The footer's
 * detail button opens a confirm dialog, and saveLocation sends action 215 or 55; a successful
 * reply marks the location set and redraws the markers.
 */
package com.jalrolix.function.sale.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.common.control.DMSButtonWhite;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.listener.ViewFactory;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.map.OverlayGroup;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dispatch.ActionRouter;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.ChannelType;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerView;
import com.jalrolix.function.map.IconMarkerView;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.lib.net.http.HttpRequest;
import com.jalrolix.utils.StringUtils;

/**
 * Map fragment that is also the footer's touch listener and a ViewFactory whose createView returns
 * null.
 */
public class CustomerLocationFragment extends MapFragment2 implements
		View.OnTouchListener,
		ViewFactory {
	/**
	 * Menu ids handled in onItemClick; ACTION_RESERVED_3 has no case there and goes to the base
	 * class.
	 */
	public static final int ACTION_SHOW_POSITION_LOG = 1;
	public static final int ACTION_SHOW_CUSTOMER_INFO = 2;
	public static final int ACTION_RESERVED_3 = 3;
	public static final int ACTION_SAVE_CUSTOMER = 4;
	public static final int ACTION_ORDER_FOR_CUSTOMER = 5;

	Bundle savedState;
	public static final String TAG = CustomerLocationFragment.class.getName();
	
	private OverlayGroup mapHelper;
	private IconMarkerView mapView;
	
	private MarkerOptions2 stateHolder = new MarkerOptions2();
	
	CustomerView customerView;
	ChannelType customerDto;
	/**
	 * Pending position shared by every path below: loaded from the customer, replaced by taps or
	 * device position while unset, and written into the customer by saveLocation; a value <= 0 on
	 * either axis counts as no position.
	 */
	double longitude;
	double latitude;
	double savedLongitude;
	double savedLatitude;
	String customerId;
	long routingId;
	private FollowProblemFragment infoView;
	
	/**
	 * True once the customer has a stored position or a save was sent; while false, taps and
	 * location events move the flag. initLocation recomputes it from the coordinates.
	 */
	boolean isLocationSet = true;
	/**
	 * Keeps addInfoView to one footer per load; it is reset after each save reply and on broadcast
	 * 9, so the next load rebuilds the footer.
	 */
	boolean isInfoViewAdded = false;

	/**
	 * The arguments must carry CUSTOMER_ID and ROUTING_ID, which onCreate reads.
	 */
	public static CustomerLocationFragment newInstance(Bundle args){
		CustomerLocationFragment frag = new CustomerLocationFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced, so the fragment must be built through newInstance; a
		// missing routing id reads as 0.
		customerId = this.getArguments().getString("CUSTOMER_ID");
		routingId = this.getArguments().getLong("ROUTING_ID");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater layoutIn, ViewGroup p,
			Bundle savedInstanceState) {
		this.savedState = savedInstanceState;
		View v = super.onCreateView(layoutIn, p, savedInstanceState);
		// Detached placeholder footer, so addInfoView can test getParent() before the real footer
		// exists.
		infoView = new FollowProblemFragment(getActivity());
		infoView.setOnTouchListener(this);
		this.setTitle(R.string.TITLE_LOCATION_UPDATE);
		// On the first view customerView is still null and the coordinates are 0, so this takes
		// the no-position branch; the action 54 reply runs it again with the loaded coordinates.
		initLocation();
		this.loadCustomerData(customerId);
		return v;
	}
	
	/**
	 * Both coordinates must be positive to count as stored, e.g. 10.8/106.6 centres there and sets
	 * isLocationSet; 0/0 clears it and centres on the device position if that is positive too.
	 */
	private void initLocation() {
		if(customerView != null){
			latitude = customerView.getCustomer().lat;
			longitude = customerView.getCustomer().lng;
		}
		if (latitude > 0 && longitude > 0) {
			super.setGeocodeTask(new GeoPoint(latitude, longitude));
			isLocationSet = true;
		} else {
			isLocationSet = false;
			double currentLatitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
			double currentLongitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
			if(currentLatitude > 0.0 && currentLongitude > 0.0){
				super.setGeocodeTask(new GeoPoint(currentLatitude, currentLongitude));
			}
			// ask for the location permission
			activity.requestLocation(this, 1016, 1017);
		}
	}
	
	/**
	 * Needs customerView loaded (used at bindCustomer). Builds a horizontal wrapper filling the
	 * root, puts a fresh footer in it, binds the customer and routes the detail button to this
	 * fragment's onClick.
	 */
	private void addInfoView(){
		if(!isInfoViewAdded){
			// drop the footer left by the previous load
			if (infoView.getParent() != null) {
				// The wrapper, not the footer, is the child of rootLayout, so the parent is what
				// must be removed.
				rootLayout.removeView((View) infoView.getParent());
			}
			// post detail info
			LinearLayout llFooterInfo = new LinearLayout(rootLayout.getContext());
			ViewGroup.LayoutParams paramsFooter = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			llFooterInfo.setLayoutParams(paramsFooter);
			llFooterInfo.setOrientation(LinearLayout.HORIZONTAL);
			
			infoView = new FollowProblemFragment(getActivity());
			infoView.setLayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			infoView.setOnTouchListener(this);
			
			infoView.bindCustomer(customerView.getCustomer());
			llFooterInfo.addView(infoView);
			llFooterInfo.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			infoView.detailButton.setOnClickListener(this);
			rootLayout.addView(llFooterInfo);
			isInfoViewAdded = true;
		}
	}

	/**
	 * Clears the overlays and recentres, then draws a blue marker for a stored positive position
	 * and refreshes the geocode point. With both coordinates <= 0 and isLocationSet true, it draws
	 * a flag instead. While isLocationSet is false it draws nothing, and the flag comes from
	 * showFlagAt.
	 */
	private void drawMarkers() {
		super.refreshOverlays();
		super.moveToCurrentLocation();
		if(latitude > 0 && longitude > 0 && isLocationSet){
			super.addMarker(latitude, longitude, R.drawable.icon_map_position_blue, "", "", 0, 0);
			this.setGeocodeTask(new GeoPoint(latitude, longitude));
		}else if(latitude  <= 0.0 && longitude <= 0.0 && isLocationSet){
			super.addMarker(latitude, longitude, R.drawable.icon_flag, "", "", 0, 0);
		}
	}
	
	/**
	 * Clears the overlays first, so only one unsaved flag is ever on the map.
	 */
	private void showFlagAt(double lat, double lng){
		super.refreshOverlays();
		super.moveToCurrentLocation();
		super.addMarker(lat, lng, R.drawable.icon_flag, "", "", 0, 0);
	}
	
	/**
	 * Sends action 42 with CUSTOMER_ID through executeAfterRequest and SaleActionHandler.
	 */
	public void setAddress(String customerId){
		RequestContext rcontext = new RequestContext();
		rcontext.extraValue = this;
		Bundle b = new Bundle();
		b.putString("CUSTOMER_ID", customerId);
		rcontext.requestBody = b;
		rcontext.action = 42;
		executeAfterRequest(b, 42,
				SaleActionHandler.getInstance());
	}

	/**
	 * The pending coordinates are written into the customer before the log is built, so the log
	 * carries the new position. Customer type 0 sends action 215, others 55; the reply lands in
	 * onDataEvent, and the progress dialog is closed there or in onErrorEvent.
	 */
	private void saveLocation() {
		if(latitude <= 0 || longitude <= 0){
			activity.showMessage(StringUtils.getString(getActivity(), R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
			return;
		}
		activity.showProgressDialog(StringUtils.getString(getActivity(),
				R.string.loading));
		customerView.getCustomer().setLng(longitude);
		customerView.getCustomer().setLat(latitude);
		
		Bundle b  = new Bundle();
		b.putString("CUSTOMER_ID", customerId);
		b.putSerializable("CUSTOMER_POSITION_LOG", buildCustomerPositionLog(customerView.getCustomer().customerId, customerView.getCustomer().getLat(), customerView.getCustomer().getLng(), routingId));
		
		if (customerView.customerType.type == 0) {
			executeRequest(b,
					215,
					SaleActionHandler.getInstance());
		} else {
			executeRequest(b,
							55,
							SaleActionHandler.getInstance());
		}
	}

	@Override
	public void onDataEvent(AppMessage b_) {
		// Every reply closes the progress dialog first; the 54 branch closes it again.
		activity.closeProgressDialog();
		switch (b_.getContext().action) {
		// Coordinates are copied before initLocation so it takes the stored branch. addInfoView
		// runs before bindCustomer because it may replace infoView; when the footer already
		// exists, only the rebind refreshes it.
		case 54: {
			customerView = (CustomerView) b_.getData();
			latitude = customerView.getCustomer().lat;
			longitude = customerView.getCustomer().lng;
			initLocation();
			addInfoView();
			infoView.bindCustomer(customerView.getCustomer());
			drawMarkers();
			if (activity != null)
				activity.closeProgressDialog();
		}
			activity.closeProgressDialog();
			break;
		// The data is a Long id; a positive id is success and redraws with the saved position,
		// while null data shows no message at all.
		case 215:
			if (b_.getData() != null) {
				long resultId = (Long) b_.getData();
				String resultDes = "";
				if (resultId > 0) {
					isLocationSet = true;
					resultDes = StringUtils.getString(getActivity(),
							R.string.TEXT_UPDATE_LOCATION_SUCCESS);
					customerView.getCustomer().setLat(latitude);
					customerView.getCustomer().setLng(longitude);
					infoView.bindCustomer(customerView.getCustomer());
					drawMarkers();
					isInfoViewAdded = false;
				} else {
					resultDes = StringUtils.getString(getActivity(),
							R.string.TEXT_UPDATE_LOCATION_ERROR);
				}
				activity.showMessage(resultDes);
			}
			break;
		// Any non-HttpRequest data counts as success here; there is no failure branch.
		case 55:
			// An HttpRequest as data for 55 returns before super.onDataEvent runs, and no success
			// message is shown.
			if (b_.getData() instanceof HttpRequest) {
				return;
			}
			String resultDes = "";
			resultDes = StringUtils.getString(getActivity(),
					R.string.TEXT_UPDATE_LOCATION_SUCCESS);
			isLocationSet = true;
			customerView.getCustomer().setLat(latitude);
			customerView.getCustomer().setLng(longitude);
			infoView.bindCustomer(customerView.getCustomer());
			isInfoViewAdded = false;
			drawMarkers();
			activity.showMessage(resultDes);
			break;
		default:
			break;
		}
		
		// The base class receives every action, including those handled above.
		super.onDataEvent(b_);
	}

	@Override
	public void onErrorEvent(AppMessage b_) {
		activity.closeProgressDialog();
		super.onErrorEvent(b_);
	}
	
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.dialog_canback_custom, null);
		
		builder.setView(dialogLayout);
		final AlertDialog dialog = builder.create();
		
		TextView message = (TextView) dialogLayout.findViewById(R.id.tvMessage);
		DMSButtonWhite btnAgree = (DMSButtonWhite) dialogLayout.findViewById(R.id.btnAgree);
		DMSButtonWhite btnDeny = (DMSButtonWhite) dialogLayout.findViewById(R.id.btnDeny);
		
		btnAgree.setText(StringUtils.getString(getActivity(), R.string.TEXT_AGREE));
		btnDeny.setText(StringUtils.getString(getActivity(), R.string.TEXT_CANCEL));
		
		message.setText(StringUtils.getString(getActivity(), R.string.TEXT_MESSAGE_DIALOG)
				+ customerView.getCustomer().getDisplayName());
		
		btnDeny.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btnAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(latitude > 0 && longitude > 0){
					saveLocation();
					// Set as soon as the request is sent, so taps stop moving the flag while the
					// reply is pending.
					isLocationSet = true;
				}else{
					activity.showMessage(StringUtils.getString(activity, R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
				}
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
		super.onClick(v);
	}

	
	@Override
	public void updateLocation() {
		double currentLatitude = GlobalInfo.getInstance().getProfile().getLocation()
				.getLatitude();
		double currentLongitude = GlobalInfo.getInstance().getProfile().getLocation()
				.getLongitude();
		// While no position is stored and no point is held, a location update moves the flag and
		// the pending coordinates to the device position; otherwise only the geocode point follows.
		if(!isLocationSet && !(latitude > 0 && longitude > 0)){
			latitude = currentLatitude;
			longitude = currentLongitude;
			showFlagAt(latitude, longitude);
		}
		this.setGeocodeTask(new GeoPoint(currentLatitude, currentLongitude));
		super.updateLocation();
	}
	
	@Override
	public boolean onItemTap(GeoPoint geoPoint, Point point) {
		// without a stored position the user picks it by tapping the map
		if (!this.isLocationSet) {
			latitude = geoPoint.getLatitude();
			longitude = geoPoint.getLongitude();
			showFlagAt(geoPoint.getLatitude(), geoPoint.getLongitude());
		}
		// Always consumes the tap, whether or not the flag moved.
		return true;
	}

	@Override
	public void onItemClick(int menuId, View v, Object item) {
		switch(menuId){
		case ACTION_SHOW_POSITION_LOG:{
			requestPositionLog();
			break;
		}
		case ACTION_ORDER_FOR_CUSTOMER:
			// The customer id goes to setAddress, and it is sent under the CUSTOMER_ID key.
			this.setAddress(customerId);
			break;
		case ACTION_SHOW_CUSTOMER_INFO:
			this.requestCustomerEdit();
			break;
		case ACTION_SAVE_CUSTOMER:
			if(customerView != null){
				this.requestCustomerSave(customerView.getCustomer());
			}
			break;
		default:
			super.onItemClick(menuId, v, item);
			break;
		}
	}
	
	/**
	 * Sends an empty bundle as action 56 through ActionRouter rather than SaleActionHandler.
	 */
	public void requestPositionLog(){
		Bundle bundle = new Bundle();
		RequestContext c = new RequestContext();
		c.action = 56;
		c.extraValue = this;
		c.requestBody = bundle;
		executeRequest(bundle, 56, ActionRouter.getInstance());
	}
	
	/**
	 * Does nothing until the customer data has loaded.
	 */
	private void requestCustomerEdit(){
		if(customerView != null){
			RequestContext rcontext = new RequestContext();
			rcontext.extraValue = this;
			Bundle b = new Bundle();
			b.putSerializable("CUSTOMER", customerView.getCustomer());
			rcontext.requestBody = b;
			rcontext.action = 57;
			executeRequest(b, 57,
					SaleActionHandler.getInstance());
		}
	}
	
	/**
	 * The caller checks customerView, so customer is non-null here.
	 */
	private void requestCustomerSave(CustomerDto customer){
		Bundle extra = new Bundle();
		extra.putSerializable("CUSTOMER", customer);
		RequestContext c = new RequestContext();
		c.extraValue = this;
		c.requestBody = extra;
		c.action = 58;
		executeRequest(extra,
				58,
				SaleActionHandler.getInstance());
	}
	

	@Override
	protected void receiveBroadcast(int eventType, Bundle args) {
		double currentLatitude = GlobalInfo.getInstance().getProfile().getLocation()
				.getLatitude();
		double currentLongitude = GlobalInfo.getInstance().getProfile().getLocation()
				.getLongitude();
		switch (eventType) {
		// Device position fix: while unset, the flag and the pending coordinates follow the
		// device. Recentring and the geocode point happen either way.
		case 37:
			if(!isLocationSet){
				latitude = currentLatitude;
				longitude = currentLongitude;
				showFlagAt(currentLatitude, currentLongitude);
			}
			moveToCurrentLocation();
			setGeocodeTask(new GeoPoint(currentLatitude, currentLongitude));
			break;
		// Ignored once a positive pending position exists. The error shows only when both device
		// coordinates are negative, so a device position of 0/0 or -1/5 is adopted as the flag.
		case 12:
			if(latitude > 0 && longitude > 0){
				break;
			}
			activity.closeProgressDialog();
			if(currentLatitude < 0.0 && currentLongitude < 0.0){
				activity.showMessage(StringUtils.getString(getActivity(), R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
			}else{
				latitude = currentLatitude;
				longitude = currentLongitude;
				setGeocodeTask(new GeoPoint(currentLatitude, currentLongitude));
				showFlagAt(currentLatitude, currentLongitude);
				moveToCurrentLocation();
			}
			break;
		// Reloads only while the fragment is visible, clearing the guard so the footer is rebuilt
		// from the new data.
		case 9:
			if (this.isVisible()) {		
				isInfoViewAdded = false;
				loadCustomerData(customerId);
			}
			break;
		default:
			super.receiveBroadcast(eventType, args);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Returns false, so footer touches continue to their normal handling.
		return false;
	}

	
	@Override
	public View createView(int menuId, View v, Object item) {
		return null;
	}

	
	/**
	 * Requests action 54 with the customer id plus shop, staff type and staff id from the global
	 * profile; the reply is handled in onDataEvent.
	 */
	private void loadCustomerData(String customerId) {
		Bundle data = new Bundle();
		data.putString("INTENT_CUSTOMER_ID", customerId);
		data.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getUserInfo().shopId);
		data.putInt("STAFF_TYPE", GlobalInfo.getInstance()
				.getProfile().getUserInfo().staffType);
		data.putInt("STAFF_ID", GlobalInfo.getInstance()
				.getProfile().getUserInfo().staffId);
		executeRequest(data,
				54,
				SaleActionHandler.getInstance());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the loaded data references when the fragment is destroyed.
		customerView = null;
		customerDto = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	protected boolean isFooterEnabled() {
		return true;
	}
	
}
