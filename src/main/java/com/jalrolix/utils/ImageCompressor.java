/*
 * Rewrites a camera photo file as a size-limited JPEG at quality 80. compress prefers the file
 * already at path and falls back to the bitmap in the result intent's "data" extra. It records the
 * outcome in a field that isCompressed reports later.
 */
package com.jalrolix.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.jalrolix.common.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shrinks a photo just taken with the camera, in place: the picture at the given path (or, when
 * the camera did not write it, the picture the camera returned in its result) is scaled so that its
 * longer side is at most maxSize pixels, turned upright and saved back as a JPEG. With checkSize
 * the result also counts as failed when the file written is empty.
 */
public class ImageCompressor {
	private static final int JPEG_QUALITY = 80;

	private final String path;
	private final int maxSize;
	private final boolean checkSize;
	private boolean compressed;

	public ImageCompressor(Context context, String path, int maxSize) {
		this(context, path, maxSize, false);
	}

	public ImageCompressor(Context context, String path, int maxSize, boolean checkSize) {
		this.path = path;
		this.maxSize = maxSize;
		this.checkSize = checkSize;
	}

	/**
	 * Compresses the photo; data is the camera's result (may be null). Returns whether it worked.
	 */
	public boolean compress(Intent data) {
		compressed = false;
		Bitmap bitmap = null;
		try {
			File file = new File(path);
			// A zero-length file is treated as missing, so the result intent is tried instead.
			if (file.exists() && file.length() > 0) {
				bitmap = BitmapUtil.decodeScaledFile(path, maxSize);
			} else if (data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				Object thumbnail = extras.get("data");
				if (thumbnail instanceof Bitmap) {
					bitmap = BitmapUtil.fitWithin((Bitmap) thumbnail, maxSize);
				}
			}
			if (bitmap != null) {
				// Writes to path even when the image came from the intent, creating or overwriting
				// the file.
				FileOutputStream out = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
					out.flush();
				} finally {
					out.close();
				}
				// Without checkSize any completed write counts; with it, a zero-length file counts
				// as failure.
				compressed = !checkSize || file.length() > 0;
			}
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
			// Any exception, including I/O errors, leaves the result false instead of reaching the
			// caller.
			compressed = false;
		} finally {
			if (bitmap != null) {
				// The decoded bitmap is freed on every path, whether it was written or not.
				bitmap.recycle();
			}
		}
		return compressed;
	}

	/**
	 * Whether the last compress worked.
	 */
	public boolean isCompressed() {
		return compressed;
	}
}
