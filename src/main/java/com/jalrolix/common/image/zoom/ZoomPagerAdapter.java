/*
 * Records the object the pager reports as primary each time setPrimaryItem runs, so other code can
 * reach the page on screen. A page key that is not a View sets it to null.
 */
package com.jalrolix.common.image.zoom;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of zoomable images: it keeps the page shown, so the pager can tell whether its image is
 * zoomed.
 */
public abstract class ZoomPagerAdapter extends PagerAdapter {
	private View currentPage;

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		currentPage = object instanceof View ? (View) object : null;
	}

	/** The page shown, or null. */
	public View getCurrentPage() {
		return currentPage;
	}
}
