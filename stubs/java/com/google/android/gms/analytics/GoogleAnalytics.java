// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics, whose
// implementation is not served): GoogleAnalytics, a per-process singleton that makes trackers.
// Nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource (an XML tracker config) is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
