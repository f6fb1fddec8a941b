/*
 * The same zoom-aware pager, with a slot for the dialog it is shown in; setDialog only stores that
 * dialog here.
 */
package com.jalrolix.common.image.zoom;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of zoomable images shown inside a dialog.
 */
public class ZoomViewPaperDialog extends ZoomViewPaper {
	/** The dialog that shows the pager. */
	protected Dialog dialog;

	public ZoomViewPaperDialog(Context context) {
		super(context);
	}

	public ZoomViewPaperDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
}
