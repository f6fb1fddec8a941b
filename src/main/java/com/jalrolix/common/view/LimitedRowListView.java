/*
 * ListView that can size itself to its content. When the height spec is not EXACTLY, onMeasure
 * adds up the measured heights of at most the first 99 adapter rows, plus one divider for each
 * counted row, and caps the total at the AT_MOST limit. The constructor registers the view as its
 * own scroll and touch listener.
 */
package com.jalrolix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;

public class LimitedRowListView extends ListView 
implements OnTouchListener, OnScrollListener {
	private static final int MAX_COUNTED_ROWS = 99;
	private int touchState = -1;
	
	public LimitedRowListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
		setOnTouchListener(this);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (getAdapter() != null && getAdapter().getCount() > MAX_COUNTED_ROWS && this.touchState == MotionEvent.ACTION_MOVE) {
			this.scrollBy(0, -1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int totalHeight = 0;
		if (heightMode != MeasureSpec.EXACTLY) {
			// Height is the sum of at most MAX_COUNTED_ROWS item heights plus dividers
			ListAdapter listAdapter = getAdapter();
			if (listAdapter != null && !listAdapter.isEmpty()) {
				int i = 0;
				for (; i < listAdapter.getCount() && i < MAX_COUNTED_ROWS; i++) {
					// Each row is built fresh through getView with no recycled view, so measuring
					// costs one getView call per counted row, up to 99.
					View listItem = listAdapter.getView(i, null, this);
					if (listItem instanceof ViewGroup) {
						listItem.setLayoutParams(new LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, 
								ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					// Rows are measured with the list's own width and height specs.
					listItem.measure(widthMeasureSpec, heightMeasureSpec);
					totalHeight += listItem.getMeasuredHeight();
				}
				// i ends at the number of rows counted. For example, 5 rows of 40px with 1px
				// dividers give 5*40 + 5*1 = 205.
				totalHeight += i * getDividerHeight();
			}
			// Under UNSPECIFIED the sum stands uncapped; under AT_MOST 150, the 205 above becomes
			// 150.
			if (heightMode == MeasureSpec.AT_MOST 
					&& totalHeight > heightSize) {
				totalHeight = heightSize;
			}
		} else {
			// EXACTLY keeps the height that super.onMeasure already set.
			totalHeight = this.getMeasuredHeight();
		}
		setMeasuredDimension(this.getMeasuredWidth(), totalHeight);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (getAdapter() != null && getAdapter().getCount() > MAX_COUNTED_ROWS && this.touchState == MotionEvent.ACTION_MOVE) {
			this.scrollBy(0, 1);
		}
		// Returning false leaves the event to the list's normal touch handling.
		return false;
	}
}
