/*
 * ListView that swaps between a caller-supplied footer and an empty-list footer depending on
 * whether the adapter holds data rows. An observer registered in setAdapter counts rows other than
 * headers and footers on each data change and calls setVisibility with VISIBLE or GONE. The
 * overridden setVisibility does not reach the base view; it only removes and re-adds footers, so
 * the list itself stays shown. The empty message text comes from the VTListView styleable and is
 * styled when the view attaches.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.common.config.AppConfig;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;

/**
 * list view se hien thi thong bao neu list rong
 *
 *
 */
public class VTListView extends ListView {
	/**
	 * Row that shows the empty message; its text is set from attributes, and its styling is
	 * applied in onAttachedToWindow.
	 */
	TextView messageView;
	/**
	 * Footer used when the list has no data rows; it holds messageView only after mock-mode setup
	 * in onAttachedToWindow.
	 */
	LinearLayout emptyFooter;
	ViewGroup container;
	/**
	 * First footer a caller added, kept so it can be taken out while the list is empty and put
	 * back afterwards.
	 */
	View footerView;

	public VTListView(Context context) {
		super(context);
		messageView = new TextView(context);
		emptyFooter = new LinearLayout(context);
	}

	public VTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		messageView = new TextView(context);
		emptyFooter = new LinearLayout(context);
		this.readAttributes(attrs);
	}

	public VTListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		messageView = new TextView(context);
		emptyFooter = new LinearLayout(context);
		this.readAttributes(attrs);
	}

	void readAttributes(AttributeSet attrs) {

		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				com.jalrolix.core.res.R.styleable.VTListView);

		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			// getIndex returns the position within the styleable array, so 0 is its first
			// attribute; any other index is ignored.
			switch (attr) {
			case 0: // text shown when the list is empty
				String empty = a.getString(attr);
				this.messageView.setText("    " + empty);
			}
		}

		a.recycle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (this.messageView != null) {
			this.messageView.setTextColor(DateUtils.getColor(R.color.RED));

			int scale = ViewUtils.dpToPx(10);
			this.messageView.setPadding(scale, 0, scale, 0);
			// Only in mock mode is messageView given row styling and placed inside emptyFooter;
			// otherwise emptyFooter stays empty and the GONE state shows a blank footer.
			if (AppConfig.isMockEnabled()) {
				scale = ViewUtils.dpToPx(1);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				linearParams.bottomMargin = scale;
				linearParams.topMargin = scale;
				linearParams.leftMargin = scale;
				linearParams.rightMargin = scale;
				this.messageView.setGravity(Gravity.CENTER_VERTICAL);
				this.messageView.setLayoutParams(linearParams);
				this.messageView.setPadding(ViewUtils.dpToPx(10),
						ViewUtils.dpToPx(1), ViewUtils.dpToPx(10), ViewUtils.dpToPx(1));
				this.messageView
						.setBackgroundColor(DateUtils.getColor(R.color.TABLE_BG));
				this.messageView
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.style_row_default));
				this.messageView.setMinHeight(ViewUtils.dpToPx(40));
				emptyFooter
						.setLayoutParams(new AbsListView.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT));
				this.emptyFooter
						.setBackgroundColor(DateUtils.getColor(R.color.TABLE_BG));

				this.emptyFooter.setPadding(scale, scale, scale, scale);
				// onAttachedToWindow can run again after the view is detached, and adding a view
				// that already has a parent throws, so it is only added the first time.
				if (this.messageView.getParent() == null) {
					this.emptyFooter.addView(this.messageView);
				}

			}
		}

	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The observer goes on the caller's adapter, which must not be null; it acts only on later
		// change notifications, not on this initial set, and each setAdapter call adds another
		// observer.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				// With footers present, getAdapter returns the header-and-footer wrapper, whose
				// count includes them; for example, 3 data rows and 1 footer give 4 - 0 - 1 = 3,
				// which selects VISIBLE.
				if ((getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount()) > 0) {
					setVisibility(VISIBLE);
				} else {
					setVisibility(GONE);
				}
			}

		});
	}

	@Override
	public void addFooterView(View v) {
		super.addFooterView(v);
		// Only the first footer is tracked; footers added later stay in the list through every
		// swap.
		if (this.footerView == null) {
			this.footerView = v;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// VISIBLE drops the empty footer and moves the tracked footer to the end; any other value
		// drops the tracked footer and adds the empty one. Removing before adding keeps a footer
		// from appearing twice.
		if (visibility == VISIBLE) {
			try {
				if (this.emptyFooter != null) {
					this.removeFooterView(this.emptyFooter);
				}
				if (this.footerView != null) {
					this.removeFooterView(this.footerView);
					// Calls the base addFooterView directly, skipping this class's footer
					// tracking.
					super.addFooterView(this.footerView);
				}
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
			}

		} else {
			try {
				if (this.footerView != null) {
					this.removeFooterView(this.footerView);
				}
				if (this.emptyFooter != null) {
					this.removeFooterView(this.emptyFooter);
					super.addFooterView(this.emptyFooter);
				}
			} catch (Exception e) {
				DebugLog.logStackTrace(e);
			}

		}
	}
}
