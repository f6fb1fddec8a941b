/*
 * Feeds a ViewPager with one newly built zoomable view per path. instantiateItem creates the view,
 * gives it the host fragment and the optional touch listener, starts loading its image and adds it
 * to the container. destroyItem removes it again, and the view itself is the key the pager tracks.
 */
package com.jalrolix.common.image.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.common.image.gallery.GalleryAdapter;
import com.jalrolix.common.image.zoom.ImageViewTouch;
import com.jalrolix.common.image.zoom.ZoomPagerAdapter;
import com.jalrolix.common.util.BitmapUtil;

import java.util.ArrayList;

/**
 * Full-size pages of the images (their paths), each one zoomable.
 */
public class ImagePagerAdapter extends ZoomPagerAdapter {
	private final Activity activity;
	private final Fragment host;
	private final ArrayList<String> paths;
	private View.OnTouchListener touchListener;
	private GalleryAdapter.GalleryListener pageListener;

	public ImagePagerAdapter(Activity activity, Fragment host, ArrayList<String> paths) {
		this.activity = activity;
		this.host = host;
		this.paths = paths;
	}

	/** Gets every touch on a page before the image does. */
	public void setOnTouchListener(View.OnTouchListener listener) {
		this.touchListener = listener;
	}

	public void setPageListener(GalleryAdapter.GalleryListener listener) {
		this.pageListener = listener;
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageViewTouch image = new ImageViewTouch(activity);
		image.setHostFragment(host);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The listener is read only when a page is built, so it must be set before the pages are
		// created to reach them.
		if (touchListener != null) {
			image.setOnTouchListener(touchListener);
		}
		BitmapUtil.displayWithDefaultListener(paths.get(position), image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
		// changes to the path list are shown.
		return POSITION_NONE;
	}
}
