// Stand-in for Google Play services location (com.google.android.gms:play-services-location; only
// AndroidX-era versions are served): LocationRequest, the priority and intervals of an update
// request.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private long interval = 3600000L;
    private long fastestInterval = 600000L;

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    /** The interval is what the stand-in client asks LocationManager for. */
    public long getInterval() {
        return interval;
    }
}
