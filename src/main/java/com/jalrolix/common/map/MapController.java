/*
 * Builds the same kind of map layout as a map fragment, but as a plain helper object. A fragment
 * and an activity are given to the constructor; attach and createView forward to the fragment's
 * onAttach and onCreateView, and the activity is the context for the views. buildMapView must run
 * first, because every other method uses rootLayout or mapView. markerGroup holds the marker that
 * showMyLocationMarker or showMarkerAt last placed, and each of them first clears the previous
 * group through removeGroup. The other methods pass centre, zoom, overlay and redraw requests
 * straight to mapView, and zoomToPoints fits the map to a list of points through extendBounds.
 */
package com.jalrolix.common.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.BaseFragment;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.map.IconMarkerView;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.controls.MapTypeControl;
import com.jalrolix.maps.controls.ZoomControl;
import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.DebugLog;

import java.util.ArrayList;

public class MapController 
implements ItemClickListener,
MapView.MapListener
{	
	public RelativeLayout rootLayout;
	public LinearLayout container;
	OverlayGroup markerGroup;
	public MapView mapView;
	public View locationBackground;
	public ZoomControl zoomControl;
	MapTypeControl mapTypeControl;
	/**
	 * Centre set when the map is built.
	 */
	final GeoPoint defaultCenter = new GeoPoint(10.784829, 106.68307);
	protected boolean showLocationButton = true;
	BaseFragment fragment;
	GlobalBaseActivity activity;
	/**
	 * Stores the pair without touching either; nothing is built until buildMapView or createView
	 * is called.
	 */
	public MapController(BaseFragment fragment, GlobalBaseActivity activity){
		this.fragment = fragment;
		this.activity = activity;
	}
	public void attach(Activity fa) {
		fragment.onAttach(fa);
	}
	public View createView(LayoutInflater inflater, ViewGroup contain,Bundle savedInstanceState) {
		View view  = buildMapView(savedInstanceState);
		// The built layout goes to the fragment in the container argument, and the fragment's
		// return value is what the caller receives.
		return fragment.onCreateView(inflater, (ViewGroup)view, savedInstanceState);
	}
	public ViewGroup buildMapView(Bundle savedInstanceState) {
		locationBackground = new View(activity);
		locationBackground.setBackgroundColor(Color.rgb(237, 234, 226));
		locationBackground.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout = new RelativeLayout(activity);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.addView(locationBackground);
		// build Map
		mapView = new MapView(activity);
		mapView.setApiKey("YOUR_MAP_API_KEY");
		mapView.setZoomEnabled(true);
		mapView.setPanEnabled(false);
		mapView.setCenter(defaultCenter);
		mapView.setMapListener(this);
		rootLayout.addView(mapView);
		zoomControl = (ZoomControl) mapView.getControl(1);
		if (zoomControl != null) {
			mapView.removeView(zoomControl);
			RelativeLayout.LayoutParams panRlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The raw 100 is in pixels, unlike the location button's margins, which are converted
			// from dp.
			panRlp.bottomMargin = 100;
			zoomControl.setLayoutParams(panRlp);
			zoomControl.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			rootLayout.addView(zoomControl);
		}
		if(showLocationButton) {
			addLocationButton();
		}
		return rootLayout;
	}
	/**
	 * Adds the view on top of all existing children, including the location button; rootLayout
	 * must already exist.
	 */
	public void addView2(View view){
		rootLayout.addView(view);
	}
	public Context getContext2() {
		return rootLayout.getContext();
	}
	public void addLocationButton() {
		LinearLayout ll = new LinearLayout(mapView.getContext());
		RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		llParams.setMargins(0, 0, ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
		ll.setLayoutParams(llParams);
		ll.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		ll.setOrientation(LinearLayout.VERTICAL);
	
		ImageView btn = new ImageView(activity);
		btn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		btn.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
		btn.setImageResource(R.drawable.icon_location_2);
		btn.setBackgroundResource(R.drawable.custom_button_with_border);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshMap();
			}
		});
		ll.addView(btn);
		rootLayout.addView(ll);
	}
 	public void showMyLocationMarker(){
 		// The old marker is cleared before the location check, so without a valid location the map
 		// ends with no location marker at all.
 		removeGroup(markerGroup);
		if(GlobalInfo.getInstance().getProfile().getLocation().getLatitude()>0 && GlobalInfo.getInstance().getProfile().getLocation().getLongitude()>0){
			IconMarkerView markerView = new IconMarkerView(activity, R.drawable.ic_maker);
			MarkerOptions2 opt = new MarkerOptions2();
			opt.setPosition(new GeoPoint(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(),
					GlobalInfo.getInstance().getProfile().getLocation().getLongitude()));
			opt.setAnchor(MarkerOverlay.ANCHOR_CENTER);
			markerGroup = new OverlayGroup();
			mapView.addOverlayGroup(markerGroup);
			markerGroup.addMarker(markerView, opt);
		}
	}
 	public void centerOnCurrentLocation(){
		if(GlobalInfo.getInstance().getProfile().getLocation().getLatitude()>0 && GlobalInfo.getInstance().getProfile().getLocation().getLongitude()>0){
			GeoPoint point = new GeoPoint(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(), GlobalInfo.getInstance().getProfile().getLocation().getLongitude());
			mapView.setCenter(point);
		}
	}

 	public void setZoom(int zoomLevel) {
 		mapView.setZoom(zoomLevel);
 	}
 	public void addOverlayGroup(OverlayGroup overlayGroup) {
 		mapView.addOverlayGroup(overlayGroup);
 	}
 	public void redraw() {
 		mapView.invalidate();
 	}
 	/**
 	 * Only recentres; unlike showMarkerAt, it places no marker.
 	 */
 	public void moveTo(double latitute,double longitude){
		mapView.setCenter(new GeoPoint(latitute, longitude));
	}
	/**
	 * Sets the centre only and leaves the zoom level unchanged.
	 */
	public void zoomToPoint(GeoPoint point){
		mapView.setCenter(point);
	}
	/**
	 * Animates to the point, while moveTo and zoomToPoint jump there.
	 */
	public void centerOnPoint(GeoPoint point){
		mapView.animateTo(point);
	}
	public Context getMapContext() {
		return mapView.getContext();
	}
	public void showMarkerAt(double latitute,double longitude){
		removeGroup(markerGroup);
		GeoPoint point = new GeoPoint(latitute, longitude);
		mapView.setCenter(point);
		// The marker view's context comes from the fragment's activity here, while the other views
		// use the activity given to the constructor.
		IconMarkerView markerView = new IconMarkerView(fragment.getActivity(), R.drawable.ic_maker);
		MarkerOptions2 opt = new MarkerOptions2();
		opt.setPosition(new GeoPoint(latitute, longitude));
		opt.setAnchor(MarkerOverlay.ANCHOR_CENTER);
		markerGroup = new OverlayGroup();
		mapView.addOverlayGroup(markerGroup);
		markerGroup.addMarker(markerView, opt);
	}
	public void removeGroup(OverlayGroup og){
		if(og == null) return;
		// getItemCount is read on every pass. The loop removes only views and the items are
		// cleared after it, so the count stays fixed. Every item must be a MarkerOverlay.
		for(int i=0; i<og.getItemCount(); i++){
        	MarkerOverlay markerTemp = (MarkerOverlay)og.getItem(i);
            mapView.removeView(markerTemp.getView());
        }
        og.clearItems();
	}
	public void zoomToPoints(ArrayList<GeoPoint> geoPoints) {
		GeoBoundary bounds = null;
		for(int i=0; i< geoPoints.size(); i++) {
			// Each point is copied because extendBounds stores the first point as a corner and
			// then edits the corners in place.
			bounds = extendBounds(bounds, geoPoints.get(i).copy());
		}
		// An empty list leaves bounds null, and that null is passed on.
		mapView.zoomToBounds(bounds, true);
	}
	/**
	 * Widens bounds in place in E6 integer units and returns it, creating it from point when it is
	 * null. Example: with bounds south-west (10, 98), north-east (12, 100) and point (9, 101), the
	 * south-west latitude moves to 9 and the north-east longitude moves to 101.
	 */
	public GeoBoundary extendBounds(GeoBoundary bounds,GeoPoint point) {
		if(bounds == null) {
			bounds = new GeoBoundary();
			// Each corner gets its own object, so later edits to one corner do not affect the
			// other.
			bounds.setSouthWest(point);
			bounds.setNorthEast(point.copy());
		} else {
			int pointTempLat = point.getLatitudeE6();
			int pointTempLon = point.getLongitudeE6();
			if(bounds.getSouthWest().getLatitudeE6()>pointTempLat){
				bounds.getSouthWest().setLatitudeE6(pointTempLat);
			}
			if(bounds.getNorthEast().getLatitudeE6()<pointTempLat){
				bounds.getNorthEast().setLatitudeE6(pointTempLat);
			}
			if(bounds.getSouthWest().getLongitudeE6()>pointTempLon){
				bounds.getSouthWest().setLongitudeE6(pointTempLon);
			}
			if(bounds.getNorthEast().getLongitudeE6()<pointTempLon){
				bounds.getNorthEast().setLongitudeE6(pointTempLon);
			}
		}
		return bounds;
	}
	public void refreshMap(){
		// The location marker is redrawn first, then the map is centred on the same profile
		// location.
		showMyLocationMarker();
		centerOnCurrentLocation();
	}

	@Override
	public boolean onSingleTap(GeoPoint geoPoint, Point point) {
		DebugLog.logDebug("GIS", "onSingleTapUp : " + geoPoint.toString());
		return false;
	}

	@Override
	public boolean onLongPress(GeoPoint geoPoint, Point point) {
		return false;
	}

	@Override
	public boolean onDoubleTap(GeoPoint geoPoint, Point point) {
		DebugLog.logDebug("GIS", "onSingleTapUp : " + geoPoint.toString());
		return false;
	}

	@Override
	public void onItemClick(int action, View view, Object item) {
	}
	@Override
	public void onZoomChanged() {
	}
	@Override
	public void onPanChanged() {
	}

}
