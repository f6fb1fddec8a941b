/*
 * Process-wide singleton running at most one GPS and one network LocationFix. Each fix is
 * published to GlobalInfo, announced by broadcast and queued as a PositionRecord when a staff
 * member is signed in. gpsFix and networkFix are the only state; they change only under the
 * instance lock, are set only when updates really start and are cleared when a provider goes off.
 * This is why startLocating can be repeated to restore a missing source.
 */
package com.jalrolix.common.locating;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.jalrolix.common.dto.db.PositionRecord;
import com.jalrolix.common.dto.db.StaffInfo;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.TransactionProcessManager;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.locating.LocationFix;
import com.jalrolix.utils.locating.LocationUpdateListener;

/**
 * The app's locating: while started it takes fixes from the GPS and the network providers, every
 * GlobalInfo.getTimeTrigPosition() ms, keeps the latest as GlobalInfo.getLastLocation() and the
 * profile's position, and tells the screens shown (broadcast 12).
 */
public class PositionManager implements LocationUpdateListener {
	/**
	 * Created lazily under the class lock in getInstance and never reset.
	 */
	private static PositionManager instance;

	/**
	 * Non-null only while that provider's updates run; null before the first start, after a failed
	 * start, after stopLocating, or after its provider was switched off.
	 */
	private LocationFix gpsFix = null;
	private LocationFix networkFix = null;

	public static synchronized PositionManager getInstance() {
		if (instance == null) {
			instance = new PositionManager();
		}
		return instance;
	}

	private Context getContext() {
		return GlobalInfo.getInstance().getAppContext();
	}

	/**
	 * True when the GPS or the network provider is switched on.
	 */
	public boolean isLocationEnabled() {
		// A missing LocationManager service reads as disabled instead of throwing.
		LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Starts the providers that are not running yet; a provider that is off is tried again on the
	 * next call.
	 */
	public synchronized void startLocating() {
		long interval = GlobalInfo.getInstance().getTimeTrigPosition();
		// A failed start leaves the field null, so the next call builds a fresh LocationFix and
		// tries again; a running source is never started twice.
		if (gpsFix == null) {
			LocationFix fix = new LocationFix(getContext(), LocationManager.GPS_PROVIDER, this);
			if (fix.startLocationUpdates(interval)) {
				gpsFix = fix;
			}
		}
		if (networkFix == null) {
			LocationFix fix = new LocationFix(getContext(), LocationManager.NETWORK_PROVIDER, this);
			if (fix.startLocationUpdates(interval)) {
				networkFix = fix;
			}
		}
	}

	/**
	 * Both sources are stopped and cleared, so a later startLocating starts them from scratch.
	 */
	public synchronized void stopLocating() {
		if (gpsFix != null) {
			gpsFix.stopLocationUpdates();
			gpsFix = null;
		}
		if (networkFix != null) {
			networkFix.stopLocationUpdates();
			networkFix = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			GlobalInfo.setLastLocation(location);
			// The profile's location object is changed in place, so every holder of that object
			// sees the new coordinates.
			GlobalInfo.getInstance().getProfile().getLocation().latitude = location.getLatitude();
			GlobalInfo.getInstance().getProfile().getLocation().longitude = location.getLongitude();
			// the screens shown hear of the new position (broadcast 12)
			TransactionProcessManager.getInstance().broadcastAction(12, new Bundle());
			// kept for the sync timer, which uploads the positions (TransactionProcessManager.uploadSqlLogs)
			StaffInfo staff = GlobalInfo.getInstance().getProfile().getUserInfo();
			// A fix that arrives before a staff member with a positive id is set is still
			// published, but is not queued for upload.
			if (staff != null && staff.staffId > 0) {
				PositionRecord position = new PositionRecord();
				position.staffId = staff.staffId;
				position.shopId = staff.shopId;
				position.lat = location.getLatitude();
				position.lng = location.getLongitude();
				position.accuracy = location.getAccuracy();
				position.createDate = DateUtils.getCurrentDateTime();
				GlobalInfo.getInstance().addListPosition(position);
			}
		}
	}

	/**
	 * The provider of this fix was switched off: it is dropped, so that the next startLocating
	 * starts it again.
	 */
	@Override
	public synchronized void onLocationFix(LocationFix fix) {
		fix.stopLocationUpdates();
		// Compared by identity; a fix that is neither current source is still stopped but changes
		// no field.
		if (fix == gpsFix) {
			gpsFix = null;
		} else if (fix == networkFix) {
			networkFix = null;
		}
	}
}
