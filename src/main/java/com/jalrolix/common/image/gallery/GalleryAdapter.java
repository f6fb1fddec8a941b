/*
 * BaseAdapter for a Gallery strip. Each position shows the image at that path as a square
 * thumbnail, and the adapter reuses a recycled ImageView when the gallery offers one. The nested
 * GalleryListener is the callback type that ImagePagerAdapter also accepts.
 */
package com.jalrolix.common.image.gallery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalrolix.common.util.BitmapUtil;

import java.util.ArrayList;

/**
 * Thumbnails of the images (their paths) for a Gallery strip.
 */
public class GalleryAdapter extends BaseAdapter {

	/**
	 * The screen showing the images: the position dialog closed, the note of the image asked for
	 * and closed.
	 */
	public interface GalleryListener {
		void onDialogClose();

		void onNoteRequested();

		void onNoteDismissed();
	}

	private final Activity activity;
	private final ArrayList<String> paths;
	private final int size;
	private GalleryListener listener;

	public GalleryAdapter(Activity activity, ArrayList<String> paths) {
		this.activity = activity;
		this.paths = paths;
		// The thumbnail side is 64 dp converted to pixels, e.g. 64 × 1.5 = 96 px at density 1.5;
		// the cast drops any fraction.
		this.size = (int) (64 * activity.getResources().getDisplayMetrics().density);
	}

	public void setListener(GalleryListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is an ImageView. Its size, scale type and image are
		// set again each time, so nothing from its previous position remains.
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		image.setLayoutParams(new Gallery.LayoutParams(size, size));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		BitmapUtil.displayWithDefaultListener(paths.get(position), image);
		return image;
	}
}
