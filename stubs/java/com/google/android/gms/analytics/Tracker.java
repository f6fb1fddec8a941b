// Stand-in for Google Analytics (not served in a usable form): Tracker. The app only holds
// trackers; the hits it sends are kept as the last screen name and go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
