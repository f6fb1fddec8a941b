// Stand-in for Google Play services maps (not served in a usable form): MapsInitializer. The
// stand-in map needs no set-up, so initialize only reports success.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
