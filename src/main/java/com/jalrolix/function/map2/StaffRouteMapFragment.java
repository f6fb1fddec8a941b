/*
 * Shows one staff member's route on a map: customer positions colored by visit state, flags at
 * recorded visit positions labelled with their distance from the customer, and the staff member's
 * own position. On view creation the fragment adds a counter panel over the map. requestStaffRoute
 * then sends action 43 through SaleActionHandler. onDataEvent takes the route data and staff
 * location, fills the three counters and calls drawRouteMarkers, which clears overlays, redraws
 * everything and zooms to fit. Overlays registered with REQUEST_CODE_MARKER hand back an {index,
 * wrongPlan} pair that onItemClick or createView turns into a UserOnMapView. routeData,
 * remainingVisits and flagMarker are shared by these methods, so drawing needs routeData to have
 * been set by the data event first.
 */
package com.jalrolix.function.map2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.listener.ViewFactory;
import com.jalrolix.common.map.MapFragment2;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.geo.JsonLatLng;
import com.jalrolix.common.geo.LatLng2;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.constants.DisplayConstants;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.dto.view.CustomerInfoDto;
import com.jalrolix.function.dto.view.StaffDto;
import com.jalrolix.function.map.TextMarkerView2;
import com.jalrolix.function.map.UserOnMapView;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Fragment chua ban do hien tai
 *
 * <pre>
 * view danh sach khach hang trong route
 * </pre>
 */
public class StaffRouteMapFragment extends MapFragment2 implements ViewFactory {
	public static final String TAG = StaffRouteMapFragment.class.getName();

	/**
	 * Listener id attached to customer overlays; onItemClick and createView turn its int[] payload
	 * into a UserOnMapView marker.
	 */
	private static final int REQUEST_CODE_MARKER = 101;

	/**
	 * Listener id that both onItemClick and createView accept but ignore.
	 */
	private static final int REQUEST_CODE_OTHER = 102;

	/**
	 * Count of route customers not flagged wrongPlan; recomputed in drawRouteMarkers and passed to
	 * each marker's bindCustomer.
	 */
	private int remainingVisits;

	private StaffDto staffDto;

	/**
	 * Route payload from the action-43 response; null until the first response, which
	 * drawRouteMarkers checks before drawing.
	 */
	public CustomerInfoDto routeData;

	private TextView noneVisitText;

	private TextView visitedInRouteText;

	private TextView visitedOutRouteText;

	/**
	 * Single TextMarkerView2 reused by showPositionMarker and showVisitFlag; whichever runs first
	 * creates it, and later calls only update it.
	 */
	private TextMarkerView2 flagMarker = null;

	/**
	 * Handle of the most recent marker returned by addMarker; each draw overwrites it.
	 */
	private Object currentOverlay;

	/**
	 * Tao moi doi tuong StaffRouteMapFragment
	 *
	 * @param b
	 * @return StaffRouteMapFragment
	 */
	public static StaffRouteMapFragment newInstance(Bundle b) {
		StaffRouteMapFragment f = new StaffRouteMapFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		remainingVisits = 0;// so luong khach hang con lai phai ghe tham
		if (getArguments() != null) {
			// onCreateView and requestStaffRoute dereference staffDto.staff without a null check,
			// so the STAFF_DTO argument must be supplied.
			staffDto = (StaffDto) getArguments()
					.getSerializable("STAFF_DTO");
		}
	}

	@Override
	protected void receiveBroadcast(int eventType, Bundle b) {
		switch (eventType) {
		// Event type 9 reloads the route only while the fragment is visible, so hidden instances
		// send no request and show no progress dialog.
		case 9:
			if (isVisible()) {
				requestStaffRoute();
			}
			break;
		case 12:
			double latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
			double longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
			// Returns only when both coordinates are negative; a location with just one negative
			// coordinate still moves the map.
			if (latitude < 0 && longitude < 0) {
				return;
			}
			moveToCurrentLocation();
			break;
		default:
			super.receiveBroadcast(eventType, b);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		String strTitle = String.format(
				DateUtils.getString(R.string.TITLE_SUP_ROUTE_VIEW),
				DateUtils.getCurrentDate("dd/MM/yyyy"));
		// set title
		activity.setSubTitle(strTitle + " " + staffDto.staff.staffCode + "-"
				+ staffDto.staff.staffName, View.VISIBLE);

		// Centers on the device location only when both coordinates are positive, treating zero or
		// negative values as no fix.
		if (GlobalInfo.getInstance().getProfile().getLocation().getLatitude() > 0
				&& GlobalInfo.getInstance().getProfile().getLocation().getLongitude() > 0) {
			centerOnCurrentLocation();
		}

		// draw layout visit status on map
		RelativeLayout drawLayout = (RelativeLayout) LayoutInflater.from(
				activity).inflate(
				R.layout.layout_status_visit_customer_on_map, rootLayout,
				false);

		// The counter text views are kept in fields so onDataEvent can fill them once the route
		// arrives.
		noneVisitText = (TextView) drawLayout
				.findViewById(R.id.tvNoneVisit);

		visitedInRouteText = (TextView) drawLayout
				.findViewById(R.id.tvVisitedInRoute);

		visitedOutRouteText = (TextView) drawLayout
				.findViewById(R.id.tvVisitedOutRoute);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		drawLayout.setLayoutParams(lp);
		drawLayout.setGravity(Gravity.LEFT | Gravity.TOP);

		// The panel is added over the map before the route request is sent, so the counters exist
		// by the time the response is handled.
		rootLayout.addView(drawLayout);

		// End add layout draw visit color

		requestStaffRoute();

		return v;
	}

	/**
	 * Tao mot marker cho map
	 *
	 * @param data
	 *            vi tri row (customer index) va trang thai
	 * @param addOverlay true: vi tri khach hang, false: vi tri ghe tham
	 * @return View
	 */
	private View createMarker(int[] data, boolean addOverlay) {
		// data is the {customer index, wrongPlan} pair set by showPositionMarker; the second value
		// reaches bindCustomer as status.
		int index = data[0];
		int status = data[1];
		MarkerOptions2 options = new MarkerOptions2();
		// addOverlay picks the anchor: true uses the customer's planned coordinates with a -15
		// vertical offset, false the recorded visit coordinates with -23.
		if (addOverlay) {
			options.setPosition(new GeoPoint(
					routeData.customerList.get(index).customer
							.getLat(),
					routeData.customerList.get(index).customer
							.getLng()));
			options.setOffsetY(-15);
		} else {
			options.setPosition(new GeoPoint(
					routeData.customerList.get(index).visitLat,
					routeData.customerList.get(index).visitLng));
			options.setOffsetY(-23);
		}
		options.setOffsetX(-10);
		options.setAnchor(0);
		UserOnMapView marker = new UserOnMapView(activity, "", true);
		marker.setListener(this);
		// bindCustomer receives remainingVisits as computed by the last drawRouteMarkers pass.
		marker.bindCustomer(routeData.customerList.get(index), index,
				remainingVisits, status);
		addMarkerView(marker, options);

		return marker;
	}

	/**
	 * draw danh sach marker tren ban do
	 *
	 */
	private void drawRouteMarkers() {
		// Nothing is drawn before the first route response sets routeData.
		if (routeData != null) {
			clearMapOverlays();
			String day = "";
			String index = "";
			ArrayList<GeoPoint> listGeoPoint = new ArrayList<>();
			// Starts at the full customer count and drops by one for each wrongPlan customer
			// below; e.g. 10 customers with 2 wrongPlan leave 8.
			remainingVisits = routeData.customerList.size();
			// lap danh sach khach hang trong route
			for (int i = 0, s = remainingVisits; i < s; i++) {
				CustomerDetailModel customerClicked = routeData.customerList.get(i);
				day = "";
				index = "";
				// de them tren marker ngay tham khach hang
				for (int j = 0; j < routeData.visitedList.size(); j++) {
					CustomerDetailModel visit = routeData.visitedList.get(j);
					if (customerClicked.customer.customerId == visit.customer
							.customerId) {
						// If formatting throws, the exception is logged and day and index keep any
						// earlier match's values, or stay empty.
						try {
							day = (j + 1) + ". "
									+ DateUtils
											.formatTime(visit.startTime);
							index = (j + 1) + "";
						} catch (Exception ex) {
							DebugLog.logStackTrace(ex);
						}
					}
				}
				boolean isOrderAllowed = GlobalInfo.getInstance().getIsOrderAllowed() == 1;
				// Customers without positive coordinates get no marker, no flag and no zoom point,
				// but are still counted.
				if (customerClicked.customer.getLat() > 0
						&& customerClicked.customer.getLng() > 0) {
					listGeoPoint.add(new GeoPoint(
							customerClicked.customer.getLat(),
							customerClicked.customer.getLng()));
					// Colour precedence: wrongPlan is yellow; red for closed visits, or finished
					// visits without an order while ordering is allowed; blue for finished visits
					// that ordered or when ordering is off; orange while visiting; green
					// otherwise.
					if (customerClicked.wrongPlan == 1) {
						showPositionMarker(
								customerClicked.customer.getLat(),
								customerClicked.customer.getLng(), i,
								customerClicked.wrongPlan,
								R.drawable.icon_circle_yellow, day);
					}
					// khach hang chua mua hang ma da di tham xong
					else if (customerClicked.visitState == CustomerDetailModel.VisitState.VISITED_CLOSED
							|| (customerClicked.visitState == CustomerDetailModel.VisitState.VISITED_FINISHED
							&& !customerClicked.ordered
							&& isOrderAllowed)) {
						showPositionMarker(
								customerClicked.customer.getLat(),
								customerClicked.customer.getLng(), i,
								customerClicked.wrongPlan,
								R.drawable.icon_circle_red, day);
					}

					else if (customerClicked.visitState == CustomerDetailModel.VisitState.VISITED_FINISHED
							&& (!isOrderAllowed || customerClicked.ordered)) {
						showPositionMarker(
								customerClicked.customer.getLat(),
								customerClicked.customer.getLng(), i,
								customerClicked.wrongPlan,
								R.drawable.icon_circle_blue, day);
					} else if (customerClicked.visitState == CustomerDetailModel.VisitState.VISITING) {
						showPositionMarker(
								customerClicked.customer.getLat(),
								customerClicked.customer.getLng(), i,
								customerClicked.wrongPlan,
								R.drawable.icon_circle_orange, day);
					}
					else {
						showPositionMarker(
								customerClicked.customer.getLat(),
								customerClicked.customer.getLng(), i,
								customerClicked.wrongPlan,
								R.drawable.icon_circle_green, day);
					}
					// A flag is attempted for each positioned customer; showVisitFlag skips those
					// without visit coordinates.
					showVisitFlag(customerClicked, routeData.maxDistance,
							i, customerClicked.wrongPlan,
							index);
				}
				if (customerClicked.wrongPlan == 1) {
					remainingVisits--;
				}
			} // end for

			// The staff marker uses staffDto.lat and lng as written from the response in
			// onDataEvent.
			drawStaffPosition();
			if (GlobalInfo.getInstance().getProfile().getLocation()
					.getLatitude() > 0
					&& GlobalInfo.getInstance().getProfile()
							.getLocation().getLongitude() > 0) {
				// The device location joins the zoom points only when both coordinates are
				// positive, so zoomToPoints then covers the customers plus the device.
				moveToCurrentLocation();
				listGeoPoint
						.add(new GeoPoint(
								GlobalInfo
										.getInstance()
										.getProfile()
										.getLocation()
										.getLatitude(),
								GlobalInfo
										.getInstance()
										.getProfile()
										.getLocation()
										.getLongitude()));
			}
			zoomToPoints(listGeoPoint);
		}
	}

	private void drawStaffPosition() {
		super.addMarker(staffDto.lat, staffDto.lng,
				R.drawable.icon_map_position_blue, "", "", 0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void clearMapOverlays() {
		// Clearing is delegated entirely to MapFragment2.refreshOverlays.
		refreshOverlays();
	}

	/**
	 * <p>
	 * Draw icon customer position on map
	 * </p>
	 *
	 * @param lat
	 * @param lng
	 * @param index
	 * @param isShowMarker
	 */
	private void showPositionMarker(double lat, double lng, int index,
			int isShowMarker, int drawableId, String t) {
		// set index text
		String text = "";
		// Label rule: wrongPlan customers show "!", others their seqLabel or an empty string; a
		// negative index leaves the label empty.
		if (index >= 0) {
			if (routeData.customerList.get(index).wrongPlan == 0) {
				if (!StringUtils.isNullOrEmpty(routeData.customerList.get(index).seqLabel)) {
					text = routeData.customerList.get(index).seqLabel;
				} else {
					text = "";
				}
			} else {
				text = "!";
			}
		}

		// Without an attached activity, nothing is drawn.
		if (getActivity() != null) {
			if (flagMarker == null) {
				flagMarker = new TextMarkerView2(activity,
						drawableId, text, "", -1, -1);
			}

			// The same {index, wrongPlan} payload goes to the reused flagMarker and to the overlay
			// listener, so callbacks arrive with REQUEST_CODE_MARKER.
			flagMarker.setPaidClickListener(this, REQUEST_CODE_MARKER,
					new int[] { index, isShowMarker });
			// t, the visit-order and time text, is passed as the marker's second text next to the
			// sequence label.
			currentOverlay = super.addMarker(lat, lng, drawableId,
					text, t, 0, 0);
			super.addOverlay(currentOverlay, this,
					REQUEST_CODE_MARKER, new int[] { index, isShowMarker });
		}
	}

	/**
	 * <p>
	 * Draw position icon flag on map
	 * </p>
	 *
	 * @param customerClicked
	 * @param range
	 * @param index
	 *            index of customer
	 * @param t
	 */
	private void showVisitFlag(CustomerDetailModel customerClicked,
			double range, int index, int isShowMarker, String t) {
		// A non-positive visit latitude or longitude means no recorded visit position, so no flag
		// is drawn.
		if (customerClicked.visitLat <= 0
				|| customerClicked.visitLng <= 0) {
			return;
		}
		if (activity == null) {
			return;
		}
		// Distance from the planned customer position to the visit position, treated as meters by
		// the comparison below.
		double distance = ViewUtils.distanceBetween(
				new LatLng2(customerClicked.customer
						.getLat(), customerClicked.customer
						.getLng()), new LatLng2(customerClicked.visitLat,
						customerClicked.visitLng));
		String name = "";
		// Examples: 1534.2 becomes "t. 1.53 km" and 740.456 becomes "t. 740.46 m"; the "#.##"
		// pattern drops trailing zeros.
		if (distance >= 1000) {
			name = t + ". "
					+ new DecimalFormat("#.##").format((float) distance / 1000.0F)
					+ " km";
		} else {
			name = t + ". "
					+ new DecimalFormat("#.##").format(distance) + " m";
		}

		// flagMarker's text and image are updated here, while the map marker itself comes from
		// addMarker below.
		if (flagMarker == null) {
			flagMarker = new TextMarkerView2(activity,
					R.drawable.icon_flag_blue, "", name, 0,
					R.color.RED);
		} else {
			flagMarker.setIndex("");
			flagMarker.setName(name);
			flagMarker.setNameColor(R.color.RED);
		}

		// distance is compared in meters
		if (distance <= range) {
			// The flag is blue when the visit was within maxDistance of the customer, boundary
			// included, and red otherwise; e.g. a range of 300 with a distance of 300 gives blue.
			flagMarker.setMarkerImage(R.drawable.icon_flag_blue);
			currentOverlay = super.addMarker(
					customerClicked.visitLat,
					customerClicked.visitLng,
					R.drawable.icon_flag_blue, "", name, 0, 0);
		} else {
			flagMarker.setMarkerImage(R.drawable.icon_flag_red);
			currentOverlay = super.addMarker(
					customerClicked.visitLat,
					customerClicked.visitLng,
					R.drawable.icon_flag_red, "", name, 0, 0);
		}
	}

	@Override
	public void onItemClick(int id, View view, Object data) {
		// The parent handler runs for every id before the switch, and ids not matched here are
		// passed to it again in the default branch.
		super.onItemClick(id, view, data);

		switch (id) {
		case REQUEST_CODE_MARKER:
			// Builds a marker on the customer's planned position; the returned view is not used
			// here.
			createMarker((int[]) data, true);
			break;
		case 1001:
			clearMap();
			break;
		case REQUEST_CODE_OTHER:
			break;
		default:
			super.onItemClick(id, view, data);
			break;
		}
	}

	@Override
	public void onDataEvent(AppMessage rs) {
		// Action 43 matches the request sent by requestStaffRoute.
		switch (rs.getContext().action) {
		case 43:
			// Response layout: element 0 is the CustomerInfoDto and element 1 the staff's
			// JsonLatLng.
			ArrayList<Object> listData = (ArrayList<Object>) rs
					.getData();
			routeData = (CustomerInfoDto) listData
					.get(0);
			JsonLatLng jsonLatLog = (JsonLatLng) listData
					.get(1);
			// The staff position is stored before drawing because drawStaffPosition reads it from
			// staffDto.
			staffDto.lat = jsonLatLog.latitude;
			staffDto.lng = jsonLatLog.longitude;
			noneVisitText.setText("" + routeData.noneVisitCount);
			visitedInRouteText.setText("" + routeData.visitedInRouteCount);
			visitedOutRouteText.setText("" + routeData.visitedOutRouteCount);

			// draw route on map
			drawRouteMarkers();
			// Closes the dialog opened by requestStaffRoute.
			activity.closeProgressDialog();
			break;
		default:
			break;
		}
		// The parent receives every data event, after the handling above.
		super.onDataEvent(rs);
	}

	@Override
	public void onErrorEvent(AppMessage rs) {
		super.onErrorEvent(rs);
	}

	/**
	 * request danh sach khach hang trong route
	 *
	 */
	private void requestStaffRoute() {
		// The dialog stays open until onDataEvent handles action 43.
		activity.showProgressDialog();
		Bundle bData = new Bundle();
		bData.putString("STAFF_ID", ""
				+ staffDto.staff.staffId);
		bData.putString("SHOP_ID", ""
				+ staffDto.staff.shopId);
		// When routing is enabled, the request filters by today's short weekday label, chosen by
		// DateUtils.getCurrentDayOfWeekIndex.
		if (GlobalInfo.getInstance().getIsRouting() == 1) {
			bData.putString(
					"VISIT_PLAN",
					DisplayConstants.getShortWeekdayLabels()[DateUtils.getCurrentDayOfWeekIndex()]); // lay thu
		}
		// Asks for wrongPlan customers as well; drawRouteMarkers paints them yellow and leaves
		// them out of remainingVisits.
		bData.putBoolean("GET_WRONG_PLAN", true);
		bData.putString("GROUP_ID",
				GlobalInfo.getInstance().getProfile().getUserInfo().groupId);
		executeRequest(bData,
				43,
				SaleActionHandler.getInstance());
	}

	@Override
	public View createView(int viewID, View view, Object data) {
		switch (viewID) {
		case REQUEST_CODE_MARKER:
			// Unlike onItemClick, this returns the created marker view to the caller.
			return createMarker((int[]) data, true);
		case REQUEST_CODE_OTHER:
			break;
		case 1001:
			super.clearMap();
			break;
		default:
			// Unhandled view ids are forwarded to the parent's onItemClick, and no view is
			// returned.
			super.onItemClick(viewID, view, data);
			break;
		}
		return null;
	}
}
