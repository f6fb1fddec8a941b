// Stand-in for Google Play services location (not served in a usable form): LocationCallback,
// overridden by the app to receive fixes.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
