// Stand-in for Google Play services tasks (not served in a usable form): Task, the result of an
// asynchronous call. Tasks made by Tasks.forResult / forException are complete from the start;
// listeners are still called later, on the main thread, as with the real library.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    /** Throws IllegalStateException (wrapping the failure) when the task failed. */
    public abstract TResult getResult();

    public abstract Exception getException();

    /** The listener is called on the main thread; the activity is not tracked. */
    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
