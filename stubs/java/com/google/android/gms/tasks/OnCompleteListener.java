// Stand-in for Google Play services tasks (com.google.android.gms:play-services-tasks, served only
// with the AndroidX-era stack that the maps/location stand-ins replace): OnCompleteListener.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
