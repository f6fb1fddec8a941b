// Stand-in for Google Analytics (not served in a usable form): Tracker. The app only holds
// trackers; nothing is recorded.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
