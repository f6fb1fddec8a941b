/*
 * Extends Android's LocationListener with an extra callback that delivers LocationFix objects.
 */
package com.jalrolix.utils.locating;

import android.location.LocationListener;

public interface LocationUpdateListener extends LocationListener {

	void onLocationFix(LocationFix fix);
}
