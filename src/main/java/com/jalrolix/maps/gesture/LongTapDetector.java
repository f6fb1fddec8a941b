/*
 * Classifies a gesture as a two-finger tap or long tap by counting, on each event after the first
 * down, whether exactly two pointers are present, and by tracking focus drift through onScale,
 * which reads the pointerCount that onActionContinue sets. On ACTION_UP the listener gets
 * onLongTap or onTap only if two-pointer events dominate and the focus has not moved; UP and
 * CANCEL then clear all gesture state.
 */
package com.jalrolix.maps.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/** Detects two-finger taps and two-finger long taps. */
public class LongTapDetector extends BaseGestureDetector {
	/** <strong>LongTapListener</strong> interface definition. */
	public interface LongTapListener {
		boolean onTap(LongTapDetector detector);

		boolean onLongTap(LongTapDetector detector);
	}

	private static final long LONG_PRESS_TIMEOUT = 1000; // ms
	/** Minimal squared focus movement that cancels the tap. */
	private static final float SCALE_SLOP = 30f;
	private final LongTapListener listener;
	private boolean moved = false;
	private long downTime = 0;

	private int pointerCount = 0;
	private int twoPointerCount = 0;
	private int otherPointerCount = 0;
	private PointF focusStart = null;

	public LongTapDetector(final Context context, final LongTapListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onAction(final int action, final MotionEvent event) {
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			this.reset();
			this.downEvent = MotionEvent.obtain(event);
			this.elapsedTime = 0;
			downTime = event.getEventTime();
			started = true;

			pointerCount = event.getPointerCount();
			twoPointerCount = 0;
			otherPointerCount = 0;
			focusStart = null;
			updateEvents(event);
		}
			break;

		}
	}

	@Override
	protected void onActionContinue(final int action, final MotionEvent event) {
		// The final UP event itself has one pointer, so it adds to otherPointerCount.
		pointerCount = event.getPointerCount();
		if (pointerCount == 2) {
			twoPointerCount++;
		} else {
			otherPointerCount++;
		}

		switch (action) {
		case MotionEvent.ACTION_CANCEL: {
			this.reset();
			moved = false;
			downTime = 0;
			twoPointerCount = 0;
			otherPointerCount = 0;
			focusStart = null;
		}
			break;

		case MotionEvent.ACTION_UP:
			if (isTwoFingerDominant() && !moved) {
				// With the down at 1000 ms and the up at 2000 ms, the difference of 1000 reaches
				// the timeout and yields a long tap.
				if (event.getEventTime() - downTime >= LONG_PRESS_TIMEOUT) {
					listener.onLongTap(LongTapDetector.this);
				} else {
					listener.onTap(LongTapDetector.this);
				}
			}
			this.reset();
			moved = false;
			downTime = 0;
			twoPointerCount = 0;
			otherPointerCount = 0;
			focusStart = null;
			break;
		}
	}

	public boolean onScale(final ScaleGestureDetector detector) {
		if (!detector.isInProgress() || pointerCount != 2) {
			return false;
		}
		if (focusStart == null) {
			focusStart = new PointF(detector.getFocusX(), detector.getFocusY());
		} else if (!moved) {
			float dfx = detector.getFocusX() - focusStart.x;
			float dfy = detector.getFocusY() - focusStart.y;
			if (dfx * dfx + dfy * dfy >= SCALE_SLOP) {
				moved = true;
			}
		}
		return false;
	}

	/**
	 * Ties count as not dominant.
	 */
	private boolean isTwoFingerDominant() {
		return twoPointerCount > otherPointerCount;
	}
}
