// Stand-in for Google Play services location (not served in a usable form):
// FusedLocationProviderClient over android.location.LocationManager. Updates are requested from the
// GPS and network providers (both for high accuracy, network only otherwise), so a fix set on the
// device (e.g. Robolectric's ShadowLocationManager.simulateLocation) reaches the LocationCallback;
// the last location is the newest last-known fix of any provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            for (String provider : locationManager.getAllProviders()) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(callback, listener);
        String[] providers = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        boolean requested = false;
        SecurityException denied = null;
        for (String provider : providers) {
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            try {
                // Only the interval reaches LocationManager, with a minimum distance of 0; the
                // request's fastest interval is ignored, whereas the fused provider honours it.
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
                requested = true;
            } catch (SecurityException e) {
                denied = e;
            }
        }
        if (!requested && denied != null) {
            return Tasks.forException(denied);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
