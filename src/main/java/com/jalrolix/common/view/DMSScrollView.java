/*
 * ScrollView whose touch handling can be switched off with setScrollEnabled; while it is off, the
 * view neither intercepts nor consumes touch events, so they go to its children and parents and it
 * does not scroll by touch.
 */
package com.jalrolix.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view whose scrolling can be turned off
 */
public class DMSScrollView extends ScrollView {
    private boolean scrollEnabled = true;

    public DMSScrollView(Context context) {
        super(context);
    }

    public DMSScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DMSScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs API 21, the first level whose ScrollView has this four-argument constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DMSScrollView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // When disabled, this returns false without calling the superclass, so a drag is never
        // taken from a child.
        return isScrollEnabled() && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return isScrollEnabled() && super.onTouchEvent(e);
    }

    private boolean isScrollEnabled() {
        return scrollEnabled;
    }

    /**
     * Takes effect from the next touch event; scrolling from code is not affected, since only the
     * touch methods check the flag.
     */
    public void setScrollEnabled(boolean isEnabled) {
        this.scrollEnabled = isEnabled;
    }
}
