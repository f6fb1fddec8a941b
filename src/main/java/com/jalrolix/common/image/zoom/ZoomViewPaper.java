/*
 * Keeps page swipes from taking drags meant for a zoomed image. Before the pager may claim a
 * touch, it searches the current page's view tree for an ImageViewTouch; if that image is zoomed,
 * the touch goes to the image. Otherwise normal pager handling applies.
 */
package com.jalrolix.common.image.zoom;

import android.app.Fragment;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager of zoomable images: while the image shown is zoomed, drags move the image instead of
 * turning the page.
 */
public class ZoomViewPaper extends ViewPager {
	/** The screen that shows the pager. */
	protected Fragment hostFragment;

	public ZoomViewPaper(Context context) {
		super(context);
	}

	public ZoomViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHostFragment(Fragment host) {
		this.hostFragment = host;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only a ZoomPagerAdapter can report the current page, so any other adapter always gets
		// the plain pager behaviour.
		if (getAdapter() instanceof ZoomPagerAdapter) {
			ImageViewTouch image = findImage(((ZoomPagerAdapter) getAdapter()).getCurrentPage());
			if (image != null && image.isZoomed()) {
				return false;
			}
		}
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			// a second finger lifting during a page drag: not a page move
			return false;
		}
	}

	/**
	 * Depth-first search that checks the view itself before its children, in child order, and
	 * returns the first ImageViewTouch found, or null when the tree holds none.
	 */
	private static ImageViewTouch findImage(View view) {
		if (view instanceof ImageViewTouch) {
			return (ImageViewTouch) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageViewTouch image = findImage(group.getChildAt(i));
				if (image != null) {
					return image;
				}
			}
		}
		return null;
	}
}
