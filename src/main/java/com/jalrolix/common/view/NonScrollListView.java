/*
 * ListView that measures itself tall enough for all of its rows, so inside a scrolling parent it
 * shows every item and does not scroll by itself.
 */
package com.jalrolix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {
	public NonScrollListView(Context context) {
		super(context);
	}

	public NonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measure with unbounded height so that all rows are laid out
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				536870911, MeasureSpec.AT_MOST));
		// Stores the measured height in the layout params, so later layouts keep the full height;
		// this needs layout params to exist, as they do once the view is in a parent.
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = getMeasuredHeight();
	}
}
