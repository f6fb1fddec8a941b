/*
 * Draws a grey circular track with a blue arc on top, and on each draw picks a percent mode or a
 * spinning mode. startLoading clears the percent, so onDraw takes the spin branch, turns
 * startAngle on and asks for the next frame itself. setPercent and finishLoading set a percent in
 * 0..100. A percent wins over loading, and no further frame is posted, so the spin stops.
 */
package com.jalrolix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circle that shows a progress: while loading an arc turns round; with a percent set, the arc
 * covers that share of the circle and the percent is written in the middle; finished, the circle
 * is full.
 */
public class DMSAnimatedCircleLoadingView extends View {
	/**
	 * The spinning arc moves this many degrees each frame, so a full turn takes 360 / 8 = 45
	 * frames.
	 */
	private static final int SPIN_STEP = 8;
	private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private boolean loading;
	/**
	 * -1 means no percent; any value from 0 to 100 makes onDraw draw the share arc and the label
	 * instead of the spinner.
	 */
	private int percent = -1;
	private int startAngle;

	public DMSAnimatedCircleLoadingView(Context context) {
		this(context, null);
	}

	public DMSAnimatedCircleLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		track.setStyle(Paint.Style.STROKE);
		track.setStrokeWidth(4 * density);
		track.setColor(Color.LTGRAY);
		arc.setStyle(Paint.Style.STROKE);
		arc.setStrokeWidth(4 * density);
		arc.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		text.setTextAlign(Paint.Align.CENTER);
		text.setTextSize(16 * density);
		text.setColor(Color.DKGRAY);
	}

	public void startLoading() {
		loading = true;
		percent = -1;
		invalidate();
	}

	public void setPercent(int percent) {
		// Clamps the value into 0..100, so 150 becomes 100 and -5 becomes 0. Only startLoading can
		// set the -1 that brings the spinner back.
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	public void finishLoading() {
		loading = false;
		percent = 100;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The circle is inset by the stroke width so the part of the stroke that lies outside the
		// path is not clipped at the view's edge.
		float inset = track.getStrokeWidth();
		// For a 200x300 view at density 2, the inset is 8, size is 200 - 16 = 184, left is (200 -
		// 184) / 2 = 8 and top is (300 - 184) / 2 = 58.
		float size = Math.min(getWidth(), getHeight()) - 2 * inset;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		bounds.set(left, top, left + size, top + size);
		canvas.drawOval(bounds, track);
		if (percent >= 0) {
			// The arc starts at -90 (twelve o'clock) and sweeps clockwise; a percent of 25 gives a
			// 90-degree sweep.
			canvas.drawArc(bounds, -90, 360 * percent / 100f, false, arc);
			// drawText puts the baseline at y, so shifting by half of ascent plus descent centres
			// the glyphs on the view's middle.
			canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f - (text.ascent() + text.descent()) / 2, text);
		} else if (loading) {
			canvas.drawArc(bounds, startAngle, 90, false, arc);
			// Wrapping at 360 keeps the angle bounded, so 352 + 8 gives 0.
			startAngle = (startAngle + SPIN_STEP) % 360;
			// Schedules the next frame. The loop only goes on while loading with no percent set,
			// because otherwise this branch is never reached again.
			postInvalidateOnAnimation();
		}
	}
}
