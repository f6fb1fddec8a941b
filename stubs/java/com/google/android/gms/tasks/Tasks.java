// Stand-in for Google Play services tasks (not served in a usable form): Tasks, which makes
// completed tasks (used by the location stand-in).
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(final TResult result) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return true;
            }

            @Override
            public TResult getResult() {
                return result;
            }

            @Override
            public Exception getException() {
                return null;
            }
        };
    }

    public static <TResult> Task<TResult> forException(final Exception e) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return false;
            }

            @Override
            public TResult getResult() {
                // The real library throws RuntimeExecutionException here, wrapping the failure, so
                // a catch for that type misses this one.
                throw new IllegalStateException(e);
            }

            @Override
            public Exception getException() {
                return e;
            }
        };
    }
}
