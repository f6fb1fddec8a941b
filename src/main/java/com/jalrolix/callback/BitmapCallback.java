package com.jalrolix.callback;

import android.graphics.Bitmap;

/**
 * Bitmap Callback.
 * 
 */
public interface BitmapCallback {
  /**
   * Captures bitmap ready.
   * @param bitmap bitmap
   */
	void onBitmapReady(final Bitmap bitmap);
	
	/**
    * On empty.
    */
	void onEmpty();
}
