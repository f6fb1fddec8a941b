/*
 * Loads an image file downsampled to fit a maximum width and height, in two passes. A bounds-only
 * read picks a power-of-two sample size, then the real decode is scaled the rest of the way.
 */
package com.jalrolix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

	/**
	 * Reads the image file and scales it down, keeping its proportions, so that it fits in
	 * maxWidth x maxHeight. A smaller image is returned as it is; an unreadable file gives null.
	 */
	public static Bitmap scaleImage(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// decode at the largest power-of-two reduction that still covers the target size
		int sample = 1;
		// E.g. 4000x3000 into 1000x800: sample 2 gives 2000x1500, while 4 would give only 750
		// rows, so the loop stops; scale 0.5 then yields 1000x750.
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
