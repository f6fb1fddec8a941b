/*
 * Drives a map view as one MapController implementation. createOverlay builds a container that
 * stacks a plain background, the map, a relocated zoom control and, when enabled, a location
 * button, then registers four overlay groups on the map: flag, location, text markers and info
 * views. Markers go into these groups through addMarker, showLocationMarker and
 * createInfoContents, and a group is emptied by passing it to onMarkerSelected, which takes each
 * marker view off the map. Map gestures are forwarded to the inherited geocodeTask when one is
 * set, and addresses come from Geocoder2, synchronously in getAddress and asynchronously in
 * bindCustomer. Most methods use mapView and the groups made in createOverlay; only getZoom and
 * zoomTo check for a null mapView.
 */
package com.jalrolix.function.map;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.listener.ViewFactory;
import com.jalrolix.common.map.MarkerOptions2;
import com.jalrolix.common.map.MarkerOverlay;
import com.jalrolix.common.map.OverlayGroup;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.sale.customer.AddressListener;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.controls.MapTypeControl;
import com.jalrolix.maps.features.ResponseStatus;

import java.util.ArrayList;

/**
 * Registered as the map's MapListener in createOverlay, so the tap, long-press and zoom callbacks
 * below are called by mapView.
 */
public class MapController3 extends MapController implements MapView.MapListener {

    /**
     * The map view.
     */
    public MapView mapView;

    /**
     * The map control.
     */
    MapTypeControl mapTypeControl;
    OverlayGroup locationOverlay;

    /**
     * Taken from the map at control index 1 in createOverlay and moved into container; it stays
     * null if the map returns no control there.
     */
    public com.jalrolix.maps.controls.ZoomControl mapControl;

    public LinearLayout controlLayout;

    /**
     * Options for flagMarker, which uses anchor 2, while the location and text markers use anchor
     * 1.
     */
    private MarkerOptions2 iconOverlay;
    private OverlayGroup flagOverlay;
    /**
     * Created hidden (GONE) in createOverlay; updateLocation removes it from the map together with
     * the rest of the flag group.
     */
    private IconMarkerView flagMarker;

    private OverlayGroup textMarkerOverlay;
    private OverlayGroup viewOverlay;
    /**
     * Added to container before the map, so it is drawn beneath every other child of the
     * container.
     */
    public View backgroundView;
    /**
     * Starting centre for the map at zoom level 4; reset restores only the zoom, not this centre.
     */
    final com.jalrolix.maps.geo.GeoPoint defaultCenter = new com.jalrolix.maps.geo.GeoPoint(16.2872609, 107.1993245);

    public MapController3(GlobalBaseActivity activity) {
        super(activity);
    }

    @Override
    public ViewGroup createOverlay(Bundle savedInstanceState) {
        // The order in which children are added sets the drawing order: background first, then the
        // map, then the zoom control and location button on top.
        backgroundView = new View(activity);
        backgroundView.setBackgroundColor(Color.rgb(237, 234, 226));
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container = new RelativeLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(backgroundView);
        mapView = new MapView(activity);

        mapView.setApiKey("YOUR_MAP_API_KEY");
        mapView.setZoomEnabled(true);
        // Panning is turned off while zooming stays on, so the map can be zoomed but not dragged.
        mapView.setPanEnabled(false);
        mapView.setCenter(defaultCenter);
        mapView.setZoom(4);
        mapView.setMapListener(this);
        container.addView(mapView);
        // The control is cast to ZoomControl, detached from mapView and re-added to container so
        // that RelativeLayout parameters place it.
        mapControl = (com.jalrolix.maps.controls.ZoomControl) mapView.getControl(1);
        if (mapControl != null) {
            mapView.removeView(mapControl);
            RelativeLayout.LayoutParams mapControlParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Margins and width are raw pixel values, not dp: the control sits 220 px above the
            // bottom and 10 px from the left, and is 100 px wide.
            mapControlParams.bottomMargin = 220;
            mapControlParams.leftMargin = 10;
            mapControlParams.width = 100;
            mapControl.setLayoutParams(mapControlParams);
            mapControl.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            container.addView(mapControl);
        }

        // This runs before any overlay group exists; refresh only adds the location button to
        // container, so it does not need them.
        if (enabled) {
            refresh();
        }
        this.iconOverlay = new MarkerOptions2();
        this.iconOverlay.setAnchor(2);
        flagMarker = new IconMarkerView(activity, R.drawable.icon_flag);
        flagMarker.setVisibility(View.GONE);
        flagOverlay = new OverlayGroup();
        // Each group is registered with mapView before any marker is added to it; clearing a group
        // later goes through onMarkerSelected, which also removes its views from mapView.
        mapView.addOverlayGroup(flagOverlay);

        locationOverlay = new OverlayGroup();
        mapView.addOverlayGroup(locationOverlay);

        // The flag marker is added once here with iconOverlay's options; only updateLocation
        // removes it again.
        flagOverlay.addMarker(flagMarker, iconOverlay);

        textMarkerOverlay = new OverlayGroup();
        mapView.addOverlayGroup(textMarkerOverlay);
        viewOverlay = new OverlayGroup();
        mapView.addOverlayGroup(viewOverlay);


        return container;
    }

    @Override
    public void refresh() {
        // Each call builds another button layout and adds it to container. The layout fills the
        // container and uses gravity to push the button into the bottom-right corner, 250 px above
        // the bottom and 10 px from the right.
        LinearLayout layoutBtnMoveToLocation = new LinearLayout(mapView.getContext());
        RelativeLayout.LayoutParams layoutMove = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutMove.bottomMargin = 250;
        layoutMove.rightMargin = 10;
        layoutBtnMoveToLocation.setLayoutParams(layoutMove);
        layoutBtnMoveToLocation.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        layoutBtnMoveToLocation.setOrientation(LinearLayout.VERTICAL);
        final ImageView btmMoveToMyLocation = new ImageView(activity);
        btmMoveToMyLocation.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding is 5 dp on each side, converted to pixels by ViewUtils.
        btmMoveToMyLocation.setPadding(ViewUtils.dpToPx(5), ViewUtils.dpToPx(5),
                ViewUtils.dpToPx(5), ViewUtils.dpToPx(5));
        btmMoveToMyLocation.setImageResource(R.drawable.icon_location_2);
        btmMoveToMyLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click only closes the inherited geocodeTask when one is set; it does not
                // move the camera.
                if (geocodeTask != null) {
                    geocodeTask.onClose();
                }
            }
        });
        layoutBtnMoveToLocation.addView(btmMoveToMyLocation);
        container.addView(layoutBtnMoveToLocation);
    }

    @Override
    public void clear() {

    }

    @Override
    public void stop() {
        // The location group is emptied first. Since stop and panTo both clear it before adding,
        // at most one location marker is shown at a time.
        onMarkerSelected(locationOverlay);
        // A profile location is drawn only when both latitude and longitude are above zero; zero
        // or negative coordinates leave the group empty.
        if (GlobalInfo.getInstance().getProfile().getLocation().getLatitude() > 0
                && GlobalInfo.getInstance().getProfile().getLocation().getLongitude() > 0) {
            showLocationMarker(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(), GlobalInfo
                    .getInstance().getProfile().getLocation().getLongitude(), R.drawable.icon_location);
        }
    }

    @Override
    public void load() {

    }

    @Override
    public void moveCamera(double latitude, double longitude) {
        // The zoom is set to level 19 before centring, whatever the current zoom.
        mapView.setZoom(19);
        mapView.setCenter(new com.jalrolix.maps.geo.GeoPoint(latitude, longitude));
    }

    @Override
    public void panTo(double latitude, double longitude) {
        // This does not move the camera; it replaces the location marker. Coordinates where either
        // value is zero or negative are skipped, so (10.5, -60.2) clears the marker and draws
        // nothing.
        onMarkerSelected(locationOverlay);
        if (latitude > 0 && longitude > 0) {
            showLocationMarker(latitude, longitude,
                    R.drawable.icon_location);
        }
    }

    private void showLocationMarker(double latitude,
                                    double longitude,
                                    int resourceId) {
        // Each call adds a new icon marker with anchor 1 to locationOverlay; callers clear the
        // group first, and invalidate asks mapView to redraw.
        IconMarkerView marker = new IconMarkerView(activity, resourceId);
        MarkerOptions2 option = new MarkerOptions2();
        option.setPosition(new com.jalrolix.maps.geo.GeoPoint(latitude, longitude));
        option.setAnchor(1);
        locationOverlay.addMarker(marker, option);
        mapView.invalidate();
    }

    @Override
    public void onMarkerSelected(OverlayGroup overlayGroup) {
        // Despite its name, this clears the group: each item's view is taken off mapView, then the
        // group's item list is emptied. A null group is ignored.
        if (overlayGroup != null) {
            int size = overlayGroup.getItemCount();
            for (int i = 0; i < size; i++) {
                // Every item must be a MarkerOverlay; any other type makes this cast throw
                // ClassCastException.
                MarkerOverlay marker = (MarkerOverlay) overlayGroup.getItem(i);
                mapView.removeView(marker.getView());
            }
            // The items are cleared only after the loop, so indices stay valid while the views are
            // removed.
            overlayGroup.clearItems();
        }
    }

    @Override
    public void enableLocation() {
    }

    @Override
    public void showMarkers(ArrayList<com.jalrolix.maps.geo.GeoPoint> listPoints) {
        // bounds starts as null so that the first point seeds it; with an empty list it stays null
        // and is passed to zoomToBounds as it is.
        com.jalrolix.maps.geo.GeoBoundary bounds = null;
        for (int i = 0; i < listPoints.size(); i++) {
            // Each point is passed as copy() because extendBounds keeps the first point it
            // receives as the south-west corner and then changes its coordinates in place.
            bounds = extendBounds(bounds, listPoints.get(i).copy());
        }
        mapView.zoomToBounds(bounds, true);
    }

    /**
     * Grows the box to contain newLocation by comparing E6 integer coordinates. With E6 values, a
     * first point (10, 20) gives SW = NE = (10, 20); adding (5, 30) lowers the SW latitude to 5
     * and raises the NE longitude to 30, giving SW (5, 20) and NE (10, 30).
     */
    private com.jalrolix.maps.geo.GeoBoundary extendBounds(com.jalrolix.maps.geo.GeoBoundary bounds, com.jalrolix.maps.geo.GeoPoint newLocation) {
        if (bounds == null) {
            bounds = new com.jalrolix.maps.geo.GeoBoundary();
            bounds.setSouthWest(newLocation);
            // The NE corner gets its own copy so that a later in-place change to one corner does
            // not move the other.
            bounds.setNorthEast(newLocation.copy());
        } else {
            int lat = newLocation.getLatitudeE6();
            int lng = newLocation.getLongitudeE6();
            if (bounds.getSouthWest().getLatitudeE6() > lat) {
                bounds.getSouthWest().setLatitudeE6(lat);
            }
            if (bounds.getNorthEast().getLatitudeE6() < lat) {
                bounds.getNorthEast().setLatitudeE6(lat);
            }

            if (bounds.getSouthWest().getLongitudeE6() > lng) {
                bounds.getSouthWest().setLongitudeE6(lng);
            }
            if (bounds.getNorthEast().getLongitudeE6() < lng) {
                bounds.getNorthEast().setLongitudeE6(lng);
            }
        }

        return bounds;
    }

    @Override
    public void onZoomChanged() {
    }

    @Override
    public void onPanChanged() {
    }

    @Override
    public boolean onLongPress(com.jalrolix.maps.geo.GeoPoint point, Point screenPoint) {
        // Long press, double tap and single tap are forwarded to geocodeTask as long-tap, drop and
        // tap; with no task the gesture is ignored. Each callback returns false.
        if (geocodeTask != null) {
            geocodeTask.onItemLongTap(point, screenPoint);
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(com.jalrolix.maps.geo.GeoPoint point, Point screenPoint) {
        if (geocodeTask != null) {
            geocodeTask.onItemDrop(point, screenPoint);
        }
        return false;
    }

    @Override
    public boolean onSingleTap(com.jalrolix.maps.geo.GeoPoint point, Point screenPoint) {
        if (geocodeTask != null) {
            geocodeTask.onItemTap(point, screenPoint);
        }
        return false;
    }

    @Override
    public void drawPoint(double latitude, double longitude) {

    }

    @Override
    public String getAddress(double latitude, double longitude) {
        // Geocodes the point synchronously. On an OK status it returns the first item's address;
        // otherwise it shows the dialog for string ACCOUNT and returns an empty string.
        com.jalrolix.maps.features.Geocoder2 geocoder = new com.jalrolix.maps.features.Geocoder2();
        com.jalrolix.maps.geo.GeoPoint gp = new com.jalrolix.maps.geo.GeoPoint(latitude, longitude);
        String add = "";
        com.jalrolix.maps.features.GeocodeResult result = geocoder.getAddress(gp);
        if (result.getStatus() == ResponseStatus.OK) {
            // Item 0 is read without checking the count, so an OK result must hold at least one
            // item.
            add = result.getItem(0).getAddress();
        } else {
            activity.showDialog(R.string.ACCOUNT);
        }
        return add;
    }

    @Override
    public void showInfoWindow(double latitude, double longitude, View viewInfoWindow, InfoWindowAnchor anchor) {
    }

    @Override
    public void disableLocation() {
        mapView.invalidate();
    }

    @Override
    public void onMarkerDeselected(OverlayGroup overlayGroup) {
        // After the base class has handled the group, the group is registered with mapView again.
        super.onMarkerDeselected(overlayGroup);
        mapView.addOverlayGroup(overlayGroup);
    }

    @Override
    public Object addMarker(double latitude,
                            double longitude,
                            int image,
                            String index,
                            String name,
                            int indexColor,
                            int nameColor) {
        // The returned TextMarkerView2 is the handle that callers pass back to dispatchAction,
        // which casts it to attach the click listener.
        TextMarkerView2 marker = new TextMarkerView2(activity, image,
                index, name, indexColor, nameColor);
        MarkerOptions2 option = new MarkerOptions2();
        option.setPosition(new com.jalrolix.maps.geo.GeoPoint(latitude, longitude));
        option.setAnchor(1);
        // Every marker from addMarker shares textMarkerOverlay, which updateLocation clears
        // together with the flag group.
        textMarkerOverlay.addMarker(marker, option);
        mapView.invalidate();
        return marker;
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void updateLocation() {
        // Removes the flag marker and every text marker. Nothing is re-added here, so markers
        // appear again only after new addMarker calls.
        onMarkerSelected(flagOverlay);
        onMarkerSelected(textMarkerOverlay);

    }

    /**
     * marker must be an object returned by addMarker, because the cast fails for anything else.
     * Setting the paid listener replaces the image and index click handlers on that marker.
     */
    @Override
    public void dispatchAction(Object marker,
                               ViewFactory paidListener,
                               int position,
                               Object objectData) {
        ((TextMarkerView2) marker).setPaidClickListener(paidListener, position, objectData);
    }

    @Override
    public Object getSelectedItem() {
        // Returns the map view itself rather than a selected marker.
        return mapView;
    }

    @Override
    public View createInfoContents(View viewInfoWindow, MarkerOptions2 anchor) {
        // viewOverlay is cleared before the view is added, so at most one info view is on the map
        // at a time; hideAll clears the same group.
        onMarkerSelected(viewOverlay);
        viewOverlay.addMarker(viewInfoWindow, anchor);
        return viewInfoWindow;
    }

    @Override
    public void hideAll() {
        onMarkerSelected(viewOverlay);
    }

    @Override
    public void bindCustomer(final AddressListener listener,
                             final com.jalrolix.maps.geo.GeoPoint geoPoint) {
        // The geocode runs asynchronously. onStart marks the listener as loading, and onResult
        // either delivers the first address and clears loading or, on a non-OK status, only clears
        // loading. listener may be null, and every call on it is guarded.
        com.jalrolix.maps.features.Geocoder2 geocoder = new com.jalrolix.maps.features.Geocoder2();

        geocoder.getAddressAsync(geoPoint, new com.jalrolix.maps.features.Geocoder2.GeocodeListener() {

            @Override
            public void onStart(com.jalrolix.maps.features.Geocoder2 geocoder) {
                if (listener != null) {
                    listener.setAddressLoading(true);
                }
            }

            @Override
            public void onResult(com.jalrolix.maps.features.GeocodeResult result) {
                if (result.getStatus() == ResponseStatus.OK) {
                    // An address is delivered only for a point with both coordinates above zero,
                    // matching the checks in stop and panTo.
                    if (geoPoint.getLatitude() > 0
                            && geoPoint.getLongitude() > 0) {
                        String address = result.getItem(0).getAddress();
                        if (listener != null) {
                            listener.setAddress(address);
                            listener.setAddressLoading(false);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.setAddressLoading(false);
                    }
                }
            }
        });
    }

    @Override
    public void showAll() {
    }

    @Override
    public void zoomToFit() {

    }

    @Override
    public void clearRoute() {

    }

    @Override
    public void initMap() {
    }

    @Override
    public void reset() {
        // Restores zoom level 4, the same level used in createOverlay; the centre is left where it
        // is.
        mapView.setZoom(4);
    }

    @Override
    public float getZoom() {
        // Falls back to 4, the initial zoom, when called before createOverlay has built mapView.
        if (mapView != null) {
            return mapView.getZoom();
        } else {
            return 4;
        }
    }

    @Override
    public void zoomTo(float level, double lat, double lng) {
        if (mapView != null) {
            // The float level is truncated, so 12.9 becomes 12; lat and lng are not used and the
            // centre does not change.
            mapView.setZoom((int) level);
        }
    }
}
