/*
 * The image matrix has two parts: base fits the bitmap into the view, and zoom holds the user's
 * pinch, double tap and drag on top of it. apply multiplies them into shown. scale tracks the
 * total zoom between 1 and MAX_SCALE so that gestures can be clamped. fitBase must run again
 * whenever the bitmap or the view size changes, which setBitmap and onSizeChanged do.
 */
package com.jalrolix.common.image.zoom;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image that is zoomed with two fingers (or a double tap) and moved with one while zoomed.
 */
public class ImageViewTouch extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final Matrix base = new Matrix();
	private final Matrix zoom = new Matrix();
	private final Matrix shown = new Matrix();
	private final RectF imageRect = new RectF();
	private final ScaleGestureDetector scaleGestures;
	private final GestureDetector gestures;
	private float scale = 1f;
	private boolean fitToScreen = true;
	/** The screen that shows the image. */
	protected Fragment hostFragment;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!isZoomed()) {
					return false;
				}
				// GestureDetector gives the distance as previous position minus current position,
				// so it is negated to move the image with the finger.
				zoom.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles the zoom: when zoomed it returns to the fitted view, and
				// otherwise it doubles the size around the tap point.
				if (isZoomed()) {
					zoom.reset();
					scale = 1f;
					apply();
				} else {
					zoomBy(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setHostFragment(Fragment host) {
		this.hostFragment = host;
	}

	/**
	 * Shows the bitmap unzoomed; fitToScreen scales it to fit the view, otherwise it is centred at
	 * its own size (smaller views still fit it).
	 */
	public void setBitmap(Bitmap bitmap, boolean fitToScreen) {
		this.fitToScreen = fitToScreen;
		zoom.reset();
		scale = 1f;
		super.setImageBitmap(bitmap);
		fitBase();
	}

	/** The image is zoomed in, so a drag moves it rather than the pager. */
	public boolean isZoomed() {
		return scale > 1.01f;
	}

	private void zoomBy(float factor, float x, float y) {
		// Clamps the total scale, then recomputes the step. At scale 3, a factor of 2 targets 6,
		// which is clamped to 4, so the step applied is 4/3.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		zoom.postScale(factor, factor, x, y);
		// Back at about 1×, any leftover translation is dropped so the image snaps to its fitted
		// position.
		if (!isZoomed()) {
			zoom.reset();
		}
		apply();
	}

	private void fitBase() {
		Drawable d = getDrawable();
		base.reset();
		// Before layout the view has no size, so base stays the identity; onSizeChanged calls this
		// again once the size is known.
		if (d != null && getWidth() > 0 && getHeight() > 0) {
			float w = d.getIntrinsicWidth();
			float h = d.getIntrinsicHeight();
			// The smaller ratio fits the whole image. A 2000×1000 bitmap in a 1000×1000 view gives
			// s = 0.5 and is centred with a 250 px band above and below.
			float s = Math.min(getWidth() / w, getHeight() / h);
			if (!fitToScreen) {
				s = Math.min(s, 1f);
			}
			base.postScale(s, s);
			base.postTranslate((getWidth() - w * s) / 2, (getHeight() - h * s) / 2);
		}
		apply();
	}

	private void apply() {
		shown.set(base);
		shown.postConcat(zoom);
		Drawable d = getDrawable();
		if (d != null && isZoomed()) {
			// keep the zoomed image over the view: no empty band at an edge that the image could fill
			imageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			shown.mapRect(imageRect);
			float dx = 0;
			float dy = 0;
			if (imageRect.width() >= getWidth()) {
				dx = imageRect.left > 0 ? -imageRect.left : imageRect.right < getWidth() ? getWidth() - imageRect.right : 0;
			}
			if (imageRect.height() >= getHeight()) {
				dy = imageRect.top > 0 ? -imageRect.top : imageRect.bottom < getHeight() ? getHeight() - imageRect.bottom : 0;
			}
			// The correction is added to zoom as well, so the next gesture starts from the
			// corrected position.
			zoom.postTranslate(dx, dy);
			shown.postTranslate(dx, dy);
		}
		setImageMatrix(shown);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitBase();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestures.onTouchEvent(event);
		gestures.onTouchEvent(event);
		return true;
	}
}
