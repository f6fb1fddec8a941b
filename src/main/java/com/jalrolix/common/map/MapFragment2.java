/*
 * Hosts a map whose work is done by a delegate chosen when the view is created: MapController2,
 * given an info-window adapter, when GlobalInfo's map type is 1, and MapController3 otherwise.
 * Most public methods forward straight to that delegate, and the fragment's resume, pause, destroy
 * and low-memory callbacks also call into it. The fragment registers itself with the delegate
 * through setGeocodeTask. On onClose it clears the map and moves to the profile location read from
 * GlobalInfo.
 */
package com.jalrolix.common.map;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.jalrolix.common.dto.ProfileOptions;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.listener.ViewFactory;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.map.MapController2;
import com.jalrolix.function.map.MapController3;
import com.jalrolix.function.map.MapController;
import com.jalrolix.function.sale.customer.AddressListener;
import com.jalrolix.maps.controls.MapTypeControl;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fragment that hosts one of two map back ends behind MapController; the back end is chosen once per
 * view creation from the global map type.
 */
public class MapFragment2 extends BaseFragment implements MapController.OnMarkerActionListener {
	public static final int MARKER_TYPE_CUSTOMER = 4;
	public static final int MARKER_TYPE_ROUTE = 5;
	public static final int MARKER_TYPE_STORE = 19;
	public static final int MARKER_TYPE_SALE = 21;
	public Object mapObject;
	public MapController mapDelegate;
	public RelativeLayout rootLayout;
	public Map<String,CustomerDetailModel> markerInfos;
	public LinearLayout container;
	GoogleMap.InfoWindowAdapter infoWindowAdapter;
	MapTypeControl mapTypeControl;
	OverlayGroup markerGroup;
	protected boolean locateOnStart = true;

	@Override
	public void onAttach(Activity fa) {
		super.onAttach(fa);
		// The host activity must be a GlobalBaseActivity; any other activity fails this cast.
		activity = (GlobalBaseActivity) getActivity();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both methods return null, which under the Google Maps info-window contract makes the map
		// show its default info window for a marker.
		infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}
			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		};
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contain,
			Bundle savedInstanceState) {
		if(GlobalInfo.getInstance().getMapType() == 1) {
			// A new delegate is made each time the view is created, so a change of map type takes
			// effect the next time the view is built.
			mapDelegate = new MapController2(activity, infoWindowAdapter);
		} else {
			mapDelegate = new MapController3(activity);
		}
		ViewGroup view  = mapDelegate.createOverlay(savedInstanceState);
		mapObject = mapDelegate.getSelectedItem();
		// The delegate's view must be a RelativeLayout, or this cast fails.
		rootLayout = (RelativeLayout) view;
		mapDelegate.setGeocodeTask(this);
		return super.onCreateView(inflater, view, savedInstanceState);
	}
	protected void moveToCurrentLocation(){
		ProfileOptions location = GlobalInfo.getInstance().getProfile()
				.getLocation();
		// A missing location, or a latitude or longitude of zero or below, counts as unknown; the
		// user then gets a message and the map does not move.
		if(location != null && location.getLatitude() > 0 &&
				location.getLongitude() > 0) {
			moveToLatLng(location.getLatitude(), location.getLongitude());
		} else {
			activity.showMessage((CharSequence)
					StringUtils.getString(activity, R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
		}
	}
	protected void centerOnCurrentLocation(){
		ProfileOptions location = GlobalInfo.getInstance().getProfile()
				.getLocation();
		// Uses the same location test as moveToCurrentLocation, but shows nothing when the test
		// fails.
		if(location != null && location.getLatitude() > 0 &&
				location.getLongitude() > 0) {
			mapDelegate.moveCamera(location.getLatitude(), location.getLongitude());
		}
	}
	protected void setGeocodeTask(GeoPoint point){
		// A null point, or one with a coordinate of zero or below, is ignored.
		if(point!=null && point.getLatitude()>0 && point.getLongitude() >0){
			mapDelegate.moveCamera(point.getLatitude(), point.getLongitude());
		}
	}
	protected void moveToLatLng(double latitude,double longitude){
		mapDelegate.panTo(latitude, longitude);
	}
	public void zoomToPoints(ArrayList<GeoPoint> geoPoints) {
			mapDelegate.showMarkers(geoPoints);
	}
	@Override
	public void onClose() {
		// Clears the map, then pans and moves the camera to the profile location; with no usable
		// location only the message from moveToCurrentLocation appears.
		clearMap();
		moveToCurrentLocation();
		centerOnCurrentLocation();
	}
	@Override
	public boolean onItemTap(GeoPoint geoPoint, Point point) {
		DebugLog.logDebug("GIS", "onSingleTapUp : " + geoPoint.toString());
		return false;

	}

	@Override
	public boolean onItemLongTap(GeoPoint geoPoint, Point point) {
		return false;
	}

	@Override
	public boolean onItemDrop(GeoPoint geoPoint, Point point) {
		DebugLog.logDebug("GIS", "onSingleTapUp : " + geoPoint.toString());
		return false;

	}

	/**
	 * Adds a marker through the map delegate.
	 *
	 * @return the marker object created by the delegate
	 */
	public Object addMarker(double lat,double lon,int animateType, String code, String name, int width, int height) {
		return mapDelegate.addMarker(lat, lon, animateType, code, name, width, height);
	}
	public void notifyMapLoaded() {
		mapDelegate.onMapLoaded();
	}
	public void refreshOverlays() {
		mapDelegate.updateLocation();
	}

	public void addOverlay(Object source,ViewFactory factory, int type, Object item) {
		mapDelegate.dispatchAction(source, factory, type, item);
	}
	public void addMarkerView(View view, MarkerOptions2 options) {
		mapDelegate.createInfoContents(view, options);
	}

	public void updateLocation() {
		mapDelegate.reset();
	}
	public void clearMap() {
		mapDelegate.hideAll();
	}
	public void showCustomerOnMap(AddressListener addrFrag, GeoPoint point) {
		this.mapDelegate.bindCustomer(addrFrag, point);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapDelegate.showAll();
	}
	@Override
	public void onPause() {
		super.onPause();
		mapDelegate.zoomToFit();
	}
	@Override
	public void onDestroy() {
		// mapDelegate is null if the view was never created, so the delegate is stopped only when
		// it exists.
		if(mapDelegate != null)
			mapDelegate.stop();
		activity.releaseResources();
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		// Runs before onDestroy in the fragment lifecycle, so a normal teardown calls
		// releaseResources from both methods.
		activity.releaseResources();
		super.onDestroyView();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapDelegate.initMap();
	}
}
