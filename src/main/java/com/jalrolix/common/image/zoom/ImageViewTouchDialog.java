/*
 * Behaves the same as ImageViewTouch for zooming and panning; it only adds a reference to the
 * dialog that holds it, set through setDialog.
 */
package com.jalrolix.common.image.zoom;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable image of a page shown inside a dialog.
 */
public class ImageViewTouchDialog extends ImageViewTouch {
	/** The dialog that shows the image. */
	protected Dialog dialog;

	public ImageViewTouchDialog(Context context) {
		super(context);
	}

	public ImageViewTouchDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
}
