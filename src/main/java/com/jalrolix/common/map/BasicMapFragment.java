/*
 * Builds a map screen in code: a plain background, a map view centred on a fixed point with
 * panning off, the map's zoom control moved to the bottom-left of the root, and an optional button
 * at the bottom-right. Pressing the button runs refreshMap, which reads the profile location from
 * GlobalInfo, redraws a single location marker and centres the map there. markerGroup is the
 * shared state: showMyLocationMarker and moveTo each clear the previous group's marker views with
 * removeGroup before they create a new group. zoomToPoints folds a list of points into one
 * GeoBoundary through extendBounds and zooms the map to it.
 */
package com.jalrolix.common.map;

import android.app.Activity;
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
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.map.IconMarkerView;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.controls.MapTypeControl;
import com.jalrolix.maps.controls.ZoomControl;
import com.jalrolix.maps.geo.GeoBoundary;
import com.jalrolix.maps.geo.GeoPoint;
import com.jalrolix.utils.DebugLog;

import java.util.ArrayList;
import java.util.Map;

/**
 * Map fragment with a zoom control and a button that shows the current location.
 */
public class BasicMapFragment extends BaseFragment implements ItemClickListener , MapView.MapListener
{
	public RelativeLayout rootLayout;
	public LinearLayout controlLayout;
	/**
	 * Holds the one location marker. A new group replaces it each time a marker is shown, and it
	 * is null until the first marker.
	 */
	OverlayGroup markerGroup;
	public MapView mapView;
	public View locationBackground;
	public ZoomControl zoomControl;
	MapTypeControl mapTypeControl;
	public Map<String,CustomerDetailModel> markers;
	final GeoPoint defaultCenter = new GeoPoint(16.2872609, 107.1993245);
	/**
	 * Read only inside buildMapView, so a subclass must set it before onCreateView runs; changing
	 * it later adds or removes nothing.
	 */
	protected boolean showLocationButton = true;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contain,Bundle savedInstanceState) {
		// The built layout goes to the base class in the container argument, and the base class's
		// return value becomes this fragment's view, so the container passed in here is not used.
		View view  = buildMapView(savedInstanceState);
		return super.onCreateView(inflater, (ViewGroup)view, savedInstanceState);
	}
	protected ViewGroup buildMapView(Bundle savedInstanceState) {
		locationBackground = new View(activity);
		locationBackground.setBackgroundColor(Color.rgb(237, 234, 226));
		locationBackground.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout = new RelativeLayout(activity);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added first, so it sits beneath every later child.
		rootLayout.addView(locationBackground);
		// build Map
		mapView = new MapView(activity);
		mapView.setApiKey("YOUR_MAP_API_KEY");
		mapView.setZoomEnabled(true);
		mapView.setPanEnabled(false);
		mapView.setCenter(defaultCenter);
		mapView.setMapListener(this);
		
		
		rootLayout.addView(mapView);
		// The control at this index is detached from the map and re-added to rootLayout, so it is
		// positioned against the root rather than inside the map; when getControl returns null
		// this step is skipped.
		zoomControl = (ZoomControl) mapView.getControl(1);

		if (zoomControl != null) {
			mapView.removeView(zoomControl);
			RelativeLayout.LayoutParams panRlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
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
	 * Needs mapView and rootLayout from buildMapView. A full-size LinearLayout with bottom-right
	 * gravity and 5 dp right and bottom margins pins the button to the lower-right corner, and
	 * because it is added last it lies above the map and the zoom control.
	 */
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
 	/**
 	 * The old marker group is removed here before a new marker group is added.
 	 */
 	protected void showMyLocationMarker(){
		// A latitude or longitude of zero or below counts as no location, so nothing changes in
		// that case and any earlier marker stays.
		if(GlobalInfo.getInstance().getProfile().getLocation().getLatitude()>0 && GlobalInfo.getInstance().getProfile().getLocation().getLongitude()>0){
			IconMarkerView markerView = new IconMarkerView(activity, R.drawable.icon_location);
			MarkerOptions2 opt = new MarkerOptions2();
			opt.setPosition(new GeoPoint(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(),GlobalInfo.getInstance().getProfile().getLocation().getLongitude()));
			opt.setAnchor(MarkerOverlay.ANCHOR_CENTER);
			removeGroup(markerGroup);
			markerGroup = new OverlayGroup();
			// The group is attached to the map before the marker is added, because
			// OverlayGroup.addMarker adds the marker view only to a map the group already has.
			mapView.addOverlayGroup(markerGroup);
			markerGroup.addMarker(markerView, opt);
		}
	}
 	
	 protected void updateMyLocation(){
		if(GlobalInfo.getInstance().getProfile().getLocation().getLatitude()>0 && GlobalInfo.getInstance().getProfile().getLocation().getLongitude()>0){
			GeoPoint point = new GeoPoint(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(), GlobalInfo.getInstance().getProfile().getLocation().getLongitude());
			mapView.setCenter(point);
		}
	}
	
	
	/**
	 * The coordinates are not checked here, so any value, including zero or a negative one, gets a
	 * centred marker.
	 */
	protected void moveTo(double latitute,double longitude){
		removeGroup(markerGroup);
		GeoPoint point = new GeoPoint(latitute, longitude);
		mapView.setCenter(point);
		IconMarkerView markerView = new IconMarkerView(getActivity(), R.drawable.icon_location);
		MarkerOptions2 opt = new MarkerOptions2();
		opt.setPosition(new GeoPoint(latitute, longitude));
		opt.setAnchor(MarkerOverlay.ANCHOR_CENTER);
		markerGroup = new OverlayGroup();
		mapView.addOverlayGroup(markerGroup);
		markerGroup.addMarker(markerView, opt);
	}
	
	
	public void removeGroup(OverlayGroup og){
		if(og == null) return;
		// Every item is cast to MarkerOverlay, so a group passed here must hold only those. The
		// views are removed from the map and the items cleared, but this method does not remove
		// the group itself from the map.
		int size = og.getItemCount();
		for(int i=0; i<size; i++){
			MarkerOverlay markerTemp = (MarkerOverlay)og.getItem(i);
            mapView.removeView(markerTemp.getView());
        }
        og.clearItems();
	}
	
	public void zoomToPoints(ArrayList<GeoPoint> geoPoints) {
		// An empty list leaves bounds null, and that null is passed to zoomToBounds.
		GeoBoundary bounds = null;
		for(int i=0; i< geoPoints.size(); i++) {
			// Each point is copied because extendBounds stores the first point as the south-west
			// corner and then edits the corners in place.
			bounds = extendBounds(bounds, geoPoints.get(i).copy());
		}
		mapView.zoomToBounds(bounds, true);
	}
	/**
	 * Grows bounds in place to include point, in E6 integer units. Example: a first point (10,
	 * 100) gives a south-west corner (10, 100) and a separate north-east corner (10, 100). A
	 * second point (12, 98) raises the north-east latitude to 12 and lowers the south-west
	 * longitude to 98, which leaves south-west (10, 98) and north-east (12, 100).
	 */
	public GeoBoundary extendBounds(GeoBoundary bounds,GeoPoint point) {
		if(bounds == null) {
			bounds = new GeoBoundary();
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
		// The marker is redrawn before the map is recentred, and both calls apply the same
		// positive-coordinate test.
		showMyLocationMarker();
		updateMyLocation();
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
	public void onZoomChanged() {
	}
	@Override
	public void onPanChanged() {
	}
	public void refreshOverlays() {
		// nothing to refresh on the basic map
	}
}
