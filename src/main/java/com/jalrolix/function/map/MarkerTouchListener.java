/*
 * Tracks presses on a marker's anchor view and reports them to a subclass through onLongPress
 * shortly after the finger lifts. A down event inside the anchor view's bounds marks the listener
 * as pressed and shows the marker's info window. An up event schedules longPressRunnable 150 ms
 * later, which ends the press and calls onLongPress only if the press was still active. A cancel,
 * or any event outside the bounds, releases at once and removes the pending runnable. setMarker
 * must be called before an info window can open, and onTouch returns false so the touch is not
 * consumed.
 */
package com.jalrolix.function.map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public abstract class MarkerTouchListener implements View.OnTouchListener {

    /**
     * new Handler() binds to the looper of the thread that constructs the listener, so the delayed
     * runnable runs on that thread.
     */
    private final Handler handler = new Handler();

    private final View anchorView;
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private Marker marker;
    private boolean pressed = false;

    public MarkerTouchListener(View anchorView, Drawable normalDrawable,
                               Drawable pressedDrawable) {
        this.anchorView = anchorView;
        this.normalDrawable = normalDrawable;
        this.pressedDrawable = pressedDrawable;
    }

    public MarkerTouchListener(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Event coordinates are compared with anchorView's size; on a 100x40 view, an event at
        // x=120 falls outside and releases immediately.
        if (0 <= event.getX() && event.getX() <= anchorView.getWidth()
                && 0 <= event.getY()
                && event.getY() <= anchorView.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onPress();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    onRelease();
                    break;
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(longPressRunnable, 150);
                    break;
            }

        } else {
            onRelease();
        }
        return false;
    }

    private void onPress() {
        if (!pressed) {
            pressed = true;
            handler.removeCallbacks(longPressRunnable);
            if (marker != null) {
                marker.showInfoWindow();
            }
        }
    }

    private boolean onRelease() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(longPressRunnable);
            if (marker != null) {
                marker.showInfoWindow();
            }
            return true;
        } else {
            return false;
        }
    }

    protected abstract void onLongPress(View anchorView, Marker marker);

    private final Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            if (onRelease()) {
                onLongPress(anchorView, marker);
            }
        }
    };
}
