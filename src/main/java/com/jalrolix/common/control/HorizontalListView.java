/*
 * Each adapter item gets its own child view, with no recycling, and all children are rebuilt
 * whenever the adapter reports a change. Children are measured at their natural width and laid out
 * side by side, shifted left by scrollOffset. A GestureDetector turns drags into scrollBy calls
 * and taps into item clicks. contentWidth is recomputed during each layout, and scrollBy clamps
 * against it, so scrolling depends on a layout having run first.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out in one row that scrolls sideways (thumbnails, page numbers). A tap on an item
 * goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * How far the row is shifted left. It is kept between 0 and contentWidth minus the visible
	 * width.
	 */
	private int scrollOffset;
	/**
	 * The sum of child widths from the last onLayout. It is 0 before the first layout, which pins
	 * scrolling at 0.
	 */
	private int contentWidth;
	private final GestureDetector gestures;
	/**
	 * Registered only on the current adapter; any data change rebuilds all children.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Accepting the down event is what lets the detector report the scroll and tap
				// that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// reveals items further right.
				scrollBy((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// The child index doubles as the adapter position. This holds because rebuild
					// adds exactly one child per item, in order.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaching from the old adapter stops its changes from rebuilding this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter always starts scrolled to its first item.
		scrollOffset = 0;
		rebuild();
	}

	@Override
	public View getSelectedView() {
		// No item selection is tracked.
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// Each child's left edge is paddingLeft minus scrollOffset plus the widths before it,
			// so this sets the offset to that sum. Example: with children 100 wide, offset 50 and
			// no padding, position 3 has left 250, giving offset 300 before clamping. Positions
			// outside the children are ignored.
			scrollBy(getChildAt(position).getLeft() - getPaddingLeft());
		}
	}

	private void rebuild() {
		// Drops every child without triggering a layout for each removal.
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView means a fresh view is created for every item on each rebuild.
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// The default gives each child its natural width and the full height of the
					// row.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				// AdapterView refuses addView, so children are added through the layout-time
				// method.
				addViewInLayout(child, -1, params, true);
			}
		}
		// One layout pass covers the whole batch.
		requestLayout();
		invalidate();
	}

	private void scrollBy(int dx) {
		// Example: contentWidth 1000, width 400 and no padding give max 600. An offset of 550 plus
		// dx 100 becomes 600, and an offset of 30 with dx -80 becomes 0.
		int max = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
		scrollOffset = Math.max(0, Math.min(max, scrollOffset + dx));
		// Only a layout is requested here; the children move when onLayout places them with the
		// new offset.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		// Children may use up to the row's inner height, or any height when the parent sets no
		// limit.
		int heightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An unspecified width lets each child report its natural width, which onLayout then
			// uses.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		// With an exact height the framework's measurement stands; otherwise the row wraps its
		// tallest child plus padding.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), tallest + getPaddingTop() + getPaddingBottom());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Starting left of the padding by the scroll offset slides earlier items out of view.
		int x = getPaddingLeft() - scrollOffset;
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + width, getPaddingTop() + child.getMeasuredHeight());
			x += width;
			contentWidth += width;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events the detector does not claim fall back to the default handling.
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
