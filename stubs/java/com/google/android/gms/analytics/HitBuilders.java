// Stand-in for Google Analytics (not served in a usable form): the screen-view hit builder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            // The map is always empty here; the library's builder fills in the hit fields.
            return new HashMap<>();
        }
    }
}
