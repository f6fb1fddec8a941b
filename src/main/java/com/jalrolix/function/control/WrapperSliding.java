/*
 * SlidingDrawer that sizes itself to its handle and content instead of taking the whole space its
 * parent offers. Both constructors read the raw android:orientation value and android:topOffset
 * from the layout attributes. onMeasure measures the handle, gives the content whatever is left
 * along the sliding axis after the handle and the offset, then adds the three along that axis and
 * takes the larger of handle and content across it. The handle and content views must already
 * exist when measuring starts.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class WrapperSliding extends SlidingDrawer {
	private boolean vertical;
	private int topOffset;

	public WrapperSliding(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the platform's orientation enum, 1 is vertical; when the attribute is absent, the
		// default 0 leaves vertical false, so the drawer is measured horizontally.
		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation",
				0);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.topOffset });
		// Index 0 refers to the single attribute in the requested array; an unset offset gives 0,
		// and the cast drops any fraction of a pixel.
		this.topOffset = (int) a.getDimension(0, 0);
		a.recycle();

		vertical = (orientation == 1);
	}

	public WrapperSliding(Context context, AttributeSet attrs) {
		super(context, attrs);

		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation",
				0);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.topOffset });
		this.topOffset = (int) a.getDimension(0, 0);
		a.recycle();
		vertical = (orientation == 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int fwidthmode = MeasureSpec.getMode(widthMeasureSpec);
		int fwidthsize = MeasureSpec.getSize(widthMeasureSpec);
		int fheightmode = MeasureSpec.getMode(heightMeasureSpec);
		int fheightsize = MeasureSpec.getSize(heightMeasureSpec);

		int fwidth = 0;
		int fheight = 0;
		View fhandle = getHandle();
		View fcontent = getContent();
		measureChild(fhandle, widthMeasureSpec, heightMeasureSpec);
		if (vertical) {
			// For example, a height spec of 800 with a 60 px handle and a topOffset of 20 gives
			// the content 720 in the same mode; if the content measures 500, the drawer's height
			// is 60 + 20 + 500 = 580.
			int fmeasureht = fheightsize - fhandle.getMeasuredHeight()
					- this.topOffset;
			fcontent.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(fmeasureht, fheightmode));
			fheight = fhandle.getMeasuredHeight() + this.topOffset
					+ fcontent.getMeasuredHeight();
			// Across the sliding axis, the drawer takes the wider of handle and content, so
			// neither is clipped.
			int fcontentwidth = fcontent.getMeasuredWidth();
			if (fhandle.getMeasuredWidth() > fcontentwidth) {
				fwidth = fhandle.getMeasuredWidth();
			} else {
				fwidth = fcontentwidth;
			}
		} else {
			// Mirrors the vertical case along the width: topOffset is taken from the width, and
			// the height spec goes to the content unchanged.
			int fmeasurewd = fwidthsize - fhandle.getMeasuredWidth()
					- this.topOffset;
			getContent().measure(
					MeasureSpec.makeMeasureSpec(fmeasurewd, fwidthmode),
					heightMeasureSpec);
			fwidth = fhandle.getMeasuredWidth() + this.topOffset
					+ fcontent.getMeasuredWidth();
			int fcontentheight = fcontent.getMeasuredHeight();
			if (fhandle.getMeasuredHeight() > fcontentheight) {
				fheight = fhandle.getMeasuredHeight();
			} else {
				fheight = fcontentheight;
			}
		}
		setMeasuredDimension(fwidth, fheight);
	}

}
