// Stand-in for Google Play services maps (not served in a usable form): OnMapReadyCallback, told
// when the map behind a MapView / MapFragment can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
