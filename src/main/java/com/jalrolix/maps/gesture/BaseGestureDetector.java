package com.jalrolix.maps.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Base class for touch gesture detectors. Keeps the down event and the latest
 * event of the current gesture.
 */
public abstract class BaseGestureDetector {
    /** Pressure threshold. */
    protected static final float PRESSURE_THRESHOLD = 0.67f;

    /**
     * Handles an event while no gesture is in progress.
     */
    protected abstract void onAction(int action, MotionEvent event);

    /**
     * Handles an event while a gesture is in progress.
     */
    protected abstract void onActionContinue(int action, MotionEvent event);

    public BaseGestureDetector(final Context c) {
        context = c;
    }

    /**
     * All gesture detectors need to be called through this method to be able to
     * detect gestures. This method delegates work to handler methods
     * (onAction, onActionContinue) implemented in extending classes.
     *
     * @param event
     * @return always true
     */
    public boolean onTouchEvent(final MotionEvent event) {

        // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // arrive as distinct actions whatever finger caused them.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        // The started flag picks the handler: subclasses set it on the first event and reset()
        // clears it, so every gesture begins in onAction.
        if (!started) {
            onAction(action, event);
        } else {
            onActionContinue(action, event);
        }

        return true;
    }

    /**
     * Stores a copy of the event and updates elapsed time and pressures.
     */
    protected void updateEvents(final MotionEvent event) {
        // downEvent must already be set; this is only valid after the subclass has stored the down
        // event, or the elapsed time lookup throws.
        final MotionEvent oldDown = downEvent;

        if (lastEvent != null) {
            // The previous copy is recycled before it is replaced, because obtained MotionEvents
            // come from a pool and are otherwise never returned.
            lastEvent.recycle();
            lastEvent = null;
        }

        lastEvent = MotionEvent.obtain(event);
        // Elapsed time is measured from the gesture's down event, e.g. down at 1000 ms and this
        // event at 1350 ms gives 350.
        this.elapsedTime = event.getEventTime() - oldDown.getEventTime();

        this.currentPressure = event.getPressure(event.getActionIndex());
        this.downPressure = oldDown.getPressure(oldDown.getActionIndex());
    }

    /**
     * Called when the system is ready for a new gesture
     */
    protected void reset() {
        // Both stored copies are recycled and nulled here, so after reset() getLastEventTime()
        // throws until a new event is stored.
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }

        if (lastEvent != null) {
            lastEvent.recycle();
            lastEvent = null;
        }

        this.started = false;
    }

    /**
     * Checks if gesture detector is started
     *
     * @return true if the started
     */
    public boolean isStarted() {
        return started;
    }

    public long getElapsedTime() {
        return this.elapsedTime;
    }

    public long getLastEventTime() {
        // Throws NullPointerException when no gesture is in progress, since lastEvent is null
        // after reset().
        return lastEvent.getEventTime();
    }

    protected final Context context;

    protected MotionEvent downEvent;
    protected MotionEvent lastEvent;

    protected boolean started = false;

    protected float currentPressure;
    protected float downPressure;

    protected long elapsedTime;
}
