/*
 * Replaces Robolectric's back handling on every Activity: back first pops the activity's framework
 * fragment back stack and finishes the activity only when nothing was popped.
 */
package com.jalrolix;

import android.app.Activity;
import android.app.FragmentManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Part of the device (see AppLauncher): back on an activity does what the platform's
 * Activity.onBackPressed does, popping the activity's own fragment back stack first and finishing
 * only when that is empty. Robolectric's ShadowActivity finishes at once. Registered in
 * robolectric.properties.
 */
@Implements(Activity.class)
public class DeviceActivityShadow extends ShadowActivity {
    @Implementation
    @Override
    protected void onBackPressed() {
        FragmentManager fm = realActivity.getFragmentManager();
        // No pop is tried once state is saved, where popping would throw; the activity finishes
        // instead.
        if (!fm.isStateSaved() && fm.popBackStackImmediate()) return;
        realActivity.finish();
    }
}
