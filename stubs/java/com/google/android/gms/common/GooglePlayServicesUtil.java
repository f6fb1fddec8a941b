// Stand-in for Google Play services base (com.google.android.gms:play-services-base, not in the
// build; basement 16.0.1 holds ConnectionResult but not this class): GooglePlayServicesUtil. The
// stand-in services (maps, location, analytics) are always there, so the check reports SUCCESS and
// no error dialog is ever needed.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Returns whether a dialog was shown; for SUCCESS (the only code the stand-in gives) none is. */
    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode) {
        return false;
    }
}
