/*
 * Defines the contract every map back-end implements for the app's map screens: lifecycle, camera
 * moves and zoom, markers, routes, info windows, location tracking and address lookup are all
 * abstract. The base keeps only the hosting activity, a marker-action listener and an enabled flag
 * for subclasses to use. The selection hooks default to doing nothing, so a subclass overrides
 * them only when it reacts to marker selection.
 */
package com.jalrolix.function.map;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrolix.common.listener.ViewFactory;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.map.OverlayGroup;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.function.sale.customer.AddressListener;
import com.jalrolix.maps.geo.GeoPoint;

import java.util.ArrayList;

public abstract class MapController {

	public enum InfoWindowAnchor {
		TOP_LEFT,
	}

	/**
	 * Callbacks for marker gestures; each receives the geographic point and a screen-relative
	 * point, and the boolean results report whether the gesture was handled.
	 */
	public interface OnMarkerActionListener {
		public boolean onItemTap(GeoPoint p, Point relativePoint);

		public boolean onItemLongTap(GeoPoint p, Point relativePoint);

		public boolean onItemDrop(GeoPoint p, Point relativePoint);

		public void onClose();
	}

	protected GlobalBaseActivity activity;
	protected RelativeLayout container;
	protected OnMarkerActionListener geocodeTask;

	protected boolean enabled = true;

	public MapController(GlobalBaseActivity v) {
		this.activity = v;
	}

	/**
	 * Replaces any earlier listener; passing null stores null.
	 */
	public void setGeocodeTask(OnMarkerActionListener geocodeTask) {
		this.geocodeTask = geocodeTask;
	}

	public abstract void reset();

	public abstract void refresh();

	public abstract void load();

	public abstract void stop();

	public abstract float getZoom();

	public abstract void zoomToFit();

	public abstract void zoomTo(float zoomLevel, double lat, double lng);

	public abstract void dispatchAction(Object target, ViewFactory layout,
			int action, Object data);

	public abstract ViewGroup createOverlay(Bundle extras);

	public abstract void initMap();

	public abstract void onMapLoaded();

	public abstract void moveCamera(double latitude, double longitude);

	public abstract void panTo(double latitude, double longitude);

	public abstract void bindCustomer(AddressListener customer, GeoPoint point);

	public abstract void enableLocation();

	public abstract void disableLocation();

	public abstract void updateLocation();

	public abstract View createInfoContents(View v, MarkerOptions2 item);

	/**
	 * Empty by default; override to react when a marker group becomes selected or deselected.
	 */
	public void onMarkerSelected(OverlayGroup group) {
	}

	public void onMarkerDeselected(OverlayGroup group) {
	}

	public abstract void showInfoWindow(double latitude, double longitude, View v, InfoWindowAnchor anchor);

	Object selection = null;

	public abstract Object getSelectedItem();

	public abstract void clear();

	public abstract void clearRoute();

	public abstract Object addMarker(double latitude, double longitude,
			int action, String customerCode, String title, int markerHeight,
			int markerAlpha);

	public abstract void showMarkers(ArrayList<GeoPoint> points);

	public abstract void showAll();

	public abstract void hideAll();

	public abstract void drawPoint(double lat, double lng);

	public abstract String getAddress(double lat, double lng);

}
