// Stand-in for Google Play services maps (not served in a usable form): GoogleMap, the map behind
// a MapView. It keeps the camera (target, zoom), the padding, the markers and the listeners; the
// MapView draws the markers at the positions its Projection gives and calls the listeners on taps.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    private int nextMarkerId = 0;

    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    InfoWindowAdapter infoWindowAdapter;
    OnMapClickListener mapClickListener;
    OnMarkerClickListener markerClickListener;
    OnMarkerDragListener markerDragListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void onMarkerChanged(Marker marker) {
            view.onMapChanged();
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            if (markers.remove(marker) && marker.equals(view.infoWindowMarker())) {
                view.hideInfoWindow();
            }
            view.onMapChanged();
        }

        @Override
        public void onShowInfoWindow(Marker marker) {
            if (markers.contains(marker)) {
                view.showInfoWindow(marker);
            }
        }

        @Override
        public void onHideInfoWindow(Marker marker) {
            if (marker.equals(view.infoWindowMarker())) {
                view.hideInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker.equals(view.infoWindowMarker());
        }
    };

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, "m" + (nextMarkerId++), options);
        markers.add(marker);
        view.onMapChanged();
        return marker;
    }

    /** Removes every marker (and the open info window). */
    public void clear() {
        markers.clear();
        view.hideInfoWindow();
        view.onMapChanged();
    }

    public void moveCamera(CameraUpdate update) {
        update.move.apply(this);
    }

    /** The stand-in does not animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        update.move.apply(this);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition.Builder().target(target).zoom(zoom).build();
    }

    public Projection getProjection() {
        return new Projection(target, zoom, tileSize(),
                paddingLeft + (view.getWidth() - paddingLeft - paddingRight) / 2.0,
                paddingTop + (view.getHeight() - paddingTop - paddingBottom) / 2.0);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        view.onMapChanged();
    }

    public void setMapType(int type) {
        // Only a redraw follows; the stored type is read nowhere, so every type draws the same
        // map, unlike the Maps SDK.
        mapType = type;
        view.onMapChanged();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only the flag is stored: no location layer is drawn and no permission is checked,
        // whereas the Maps SDK shows the location layer and throws SecurityException without
        // location permission.
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.setOnMapLoadedCallback(callback);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    /** A null target keeps the current one, a null zoom the current zoom. */
    void setCamera(LatLng newTarget, Float newZoom) {
        if (newTarget != null) {
            target = newTarget;
        }
        if (newZoom != null && !newZoom.isNaN()) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        }
        view.onMapChanged();
    }

    float tileSize() {
        return 256f * view.getResources().getDisplayMetrics().density;
    }
}
