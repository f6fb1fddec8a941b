/*
 * Supplies position fixes from the Google Play services fused location client on top of
 * LocationFix. startLocationUpdates first checks through the platform LocationManager that the
 * named provider is enabled, then builds a high-accuracy request and registers a callback. Each
 * result goes through onLocationChanged, which forwards a fix to the listener only when its
 * accuracy beats the radius held in GlobalInfo. Starting, restarting and stopping all remove the
 * previous callback first, so this object keeps at most one registered; restartLocationUpdates
 * reuses the stored request and so needs a prior successful start.
 */
package com.jalrolix.common.util.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.view.GlobalBaseActivity;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.locating.LocationFix;
import com.jalrolix.utils.locating.LocationUpdateListener;

public class FusedLocationProvider extends LocationFix {
    private LocationRequest locationRequest;
    protected Location lastLocation;
    /**
     * Update period in milliseconds used by every request startLocationUpdates builds;
     * fastestInterval caps how often updates may arrive even when they are available sooner.
     */
    private long interval    = 10000;
    private long fastestInterval = 2000;
    /**
     * Platform provider name whose enabled state gates startLocationUpdates and is reported by
     * isProviderEnabled.
     */
    String provider = "";

    private FusedLocationProviderClient client;

    private LocationCallback locationCallback;

    private Context context;

    LocationUpdateListener listener;

    public FusedLocationProvider(Context context, String provider, LocationUpdateListener callback) {
        super(context, provider, callback);
        this.context = context;
        this.listener= callback;
        this.provider = provider;
        this.client = LocationServices.getFusedLocationProviderClient(context);
    }



    @Override
    public boolean isProviderEnabled() {
        // Returns false when there is no context, or when any Throwable is raised while querying;
        // that Throwable is logged rather than propagated.
        boolean result = false;
        try {
            if (context == null) {
                return false;
            }

            LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            result = locManager.isProviderEnabled(provider);
        } catch (Throwable e) {
            DebugLog.logStackTraceWithTag("kiem tra enable provider gap loi", e);
        }

        return result;
    }

    /**
     * start request locate from service
     */
    @Override
    @SuppressLint("MissingPermission")
    public boolean startLocationUpdates(long interval) {
        boolean result = false;
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // When the provider is disabled nothing is registered, any earlier callback stays in
        // place, and false is returned.
        if (locManager.isProviderEnabled(provider)) {
            locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(this.interval);
            locationRequest.setFastestInterval(fastestInterval);

            // A callback registered by an earlier call is removed first; the current one is kept
            // in locationCallback so its updates can be removed.
            if (locationCallback != null) {
                client.removeLocationUpdates(locationCallback);
            }
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    onLocationChanged(locationResult.getLastLocation());
                }
            };
            // Results are delivered on the Looper of the calling thread.
            client.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            result = true;
        }

        return result;
    }

    /**
     * start request locate from service again with the last location request
     */
    @SuppressLint("MissingPermission")
    public boolean restartLocationUpdates(long interval) {
        // Unlike startLocationUpdates, no provider check is made and true is returned in every
        // case; the request built by the last start is reused as it is.
        if (locationCallback != null) {
            client.removeLocationUpdates(locationCallback);
        }
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        };
        client.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        return true;
    }

    @Override
    public void stopLocationUpdates() {
        // Clearing the field lets a later start or stop see that nothing is registered.
        if (locationCallback != null) {
            client.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Accuracy in metres is truncated to a whole number before the strict comparison: with a
        // radius of 50, accuracy 49.9 becomes 49 and is forwarded, while 50.3 becomes 50 and is
        // dropped.
        if (listener != null
                && (long) location.getAccuracy() < GlobalInfo
                .getInstance().getRadiusPosition()) {
            listener.onLocationChanged(location);
        }
    }

    @SuppressLint("MissingPermission")
    public void requestLastLocation() {
        // The context must be a GlobalBaseActivity, since the completion listener is scoped to
        // that activity's lifecycle; lastLocation changes only on success with a non-null location
        // and otherwise keeps its previous value.
        client.getLastLocation().addOnCompleteListener((GlobalBaseActivity)context, new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    lastLocation = task.getResult();
                }
            }
        });
    }
}
