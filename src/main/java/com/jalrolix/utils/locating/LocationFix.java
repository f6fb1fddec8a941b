/*
 * Wraps one LocationManager provider as a start/stop source of fixes for a LocationUpdateListener,
 * which may be null. startLocationUpdates registers this object as the listener and
 * stopLocationUpdates removes it. Each fix, and the provider being switched off, is forwarded to
 * the callback.
 */
package com.jalrolix.utils.locating;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Location updates from one provider of android.location (e.g. LocationManager.GPS_PROVIDER).
 * Each fix goes to the listener's onLocationChanged; when the provider is switched off the
 * listener's onLocationFix is told that this fix delivers no more.
 */
public class LocationFix implements LocationListener {
	protected final Context context;
	protected final String provider;
	protected final LocationUpdateListener callback;

	public LocationFix(Context context, String provider, LocationUpdateListener callback) {
		this.context = context;
		this.provider = provider;
		this.callback = callback;
	}

	private LocationManager getLocationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean isProviderEnabled() {
		LocationManager manager = getLocationManager();
		// A missing location service reads as a disabled provider.
		return manager != null && manager.isProviderEnabled(provider);
	}

	/**
	 * Asks the provider for a fix every interval ms; the last known fix, if any, is passed on at
	 * once. False when the provider is off or the location permission is missing.
	 */
	public boolean startLocationUpdates(long interval) {
		if (!isProviderEnabled()) {
			return false;
		}
		try {
			LocationManager manager = getLocationManager();
			// minDistance 0 throttles fixes by time only, and callbacks run on the main thread
			// whichever thread starts updates.
			manager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
			Location last = manager.getLastKnownLocation(provider);
			// The cached fix is handed over synchronously, on the calling thread, before this
			// method returns.
			if (last != null) {
				onLocationChanged(last);
			}
			return true;
		} catch (SecurityException e) {
			// A missing location permission surfaces here as a SecurityException.
			return false;
		}
	}

	public void stopLocationUpdates() {
		LocationManager manager = getLocationManager();
		if (manager != null) {
			manager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (callback != null) {
			callback.onLocationChanged(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (callback != null) {
			// The fix object itself is passed so the callback can tell which provider stopped.
			callback.onLocationFix(this);
		}
	}
}
