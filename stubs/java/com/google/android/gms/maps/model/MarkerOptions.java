// Stand-in for Google Play services maps (not served in a usable form): model.MarkerOptions, the
// position and icon of a marker to add with GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng latlng) {
        // Null is accepted here; the real options throw for a null position.
        this.position = latlng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
        this.icon = iconDescriptor;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
