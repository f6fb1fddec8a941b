// Stand-in for Google Play services maps (not served in a usable form): model.Marker, a marker kept
// and drawn by the map that added it (see GoogleMap / MapView).
package com.google.android.gms.maps.model;

public final class Marker {
    /** Stand-in internal: what the owning map does when a marker changes. */
    public interface Host {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);

        void onShowInfoWindow(Marker marker);

        void onHideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host host;
    private final String id;
    private LatLng position;
    private final BitmapDescriptor icon;

    /** Stand-in internal: markers are made by GoogleMap.addMarker. */
    public Marker(Host host, String id, MarkerOptions options) {
        this.host = host;
        this.id = id;
        this.position = options.getPosition() != null ? options.getPosition() : new LatLng(0, 0);
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        this.position = latlng;
        host.onMarkerChanged(this);
    }

    /** Stand-in internal: the image the map draws for this marker (null: a plain dot). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        host.onMarkerRemoved(this);
    }

    public void showInfoWindow() {
        host.onShowInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.onHideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
