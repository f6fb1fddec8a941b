// Stand-in for Google Play services location (not served in a usable form): LocationResult, the
// fixes delivered to a LocationCallback.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(new ArrayList<>(locations));
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    /** The newest fix, or null when there is none. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
