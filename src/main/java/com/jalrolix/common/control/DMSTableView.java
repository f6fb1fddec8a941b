/*
 * Combines a header row, a TableLayout of content rows and a paging control into one list of 20
 * rows per page, with empty-state rows when there is nothing to show. loadData is the main path:
 * it updates the page count from the data source, sets the header once from a copy of a FormRow
 * template, binds one template copy per item and redraws. Header and paging events return through
 * onItemClick and are passed to one PageSelectListener. A sort column value, first taken from the
 * view width after layout, reaches the header and every FormRow before they are drawn.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.common.listener.ListDataSource;
import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DMSTableView extends LinearLayout implements ItemClickListener {
	public static final int PAGE_SIZE = 20;
	public static final int FIRST_PAGE = 1;
	private DMSHeaderTable header;
	private TableLayout contentTable;
	private PagingControl paging;
	private boolean headerLoaded;
	private int totalCount;
	private View emptySimpleRow, emptyComplexRow;
	private TextView emptySimpleText, emptyComplexText;
	private List<TableRow> rows = new ArrayList<TableRow>();
	/**
	 * -1 until the first layout sets it; it is passed to the header cells and to each FormRow when
	 * drawing.
	 */
	int sortColumn = -1;
	/**
	 * Does nothing when the value is unchanged; otherwise the header is rebuilt before the content
	 * so both use the new value.
	 */
	public void setSortColumn(int sortColumn) {
		if (this.sortColumn != sortColumn) {
			this.sortColumn = sortColumn;
			getHeader().setSortColumn(this.sortColumn);
			refreshContent();
		}
	}

	public DMSTableView(Context context) {
		super(context);
		init(context);
	}

	public DMSTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DMSTableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	Context context;

	/**
	 * Hides the soft keyboard when the header is touched and returns false so the touch is not
	 * consumed.
	 */
	private View.OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ViewUtils.hideKeyboard(getContext(), v);
			return false;
		}
	};

	private void init(Context context) {
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tableView = layoutInflater.inflate(R.layout.layout_dms_table, this);

		header = (DMSHeaderTable) tableView.findViewById(R.id.header);
		header.setOnTouchListener(touchListener);
		header.setListener(this);

		contentTable = (TableLayout) tableView.findViewById(R.id.tbContent);

		paging = (PagingControl) tableView.findViewById(R.id.paging);
		paging.setListener(this);
		paging.setListType(1);
		emptySimpleRow = tableView.findViewById(R.id.rowNoContentSimpleHeader);
		emptyComplexRow = tableView.findViewById(R.id.rowNoContentComplexHeader);
		emptySimpleText = (TextView) tableView.findViewById(R.id.tvNoContentSimpleHeader);
		emptyComplexText = (TextView) tableView.findViewById(R.id.tvNoContentComplexHeader);

		headerLoaded = false;
		// Initialize the sort column from the width after the first layout
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs only once, because the listener removes itself after the first layout pass;
				// the view's pixel width becomes the sort column value only if nothing set one
				// earlier.
				int width = getWidth();
				if (sortColumn < 0)
					setSortColumn(width);
				getViewTreeObserver().removeGlobalOnLayoutListener( this );
			}
		});
	}
	private PageSelectListener listener;
	public void setListener(PageSelectListener listener) {
		this.listener = listener;
	}
	public void hidePaging() {
		paging.setVisibility(View.GONE);
	}
	public DMSHeaderTable getHeader() {
		return header;
	}
	public PagingControl getPaging() {return paging;}
	/**
	 * The page count is the ceiling of totalCount / 20: 45 gives 2 + 1 = 3 pages, 40 gives exactly
	 * 2 and 0 gives 0. Paging is hidden for 20 or fewer items, and the current page is always
	 * reset to the first.
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		int totalPages = totalCount % PAGE_SIZE == 0
				? totalCount / PAGE_SIZE
						: totalCount / PAGE_SIZE + 1;

		if(this.totalCount <= PAGE_SIZE) {
			paging.setVisibility(View.GONE);
		} else {
			paging.setVisibility(View.VISIBLE);
		}
		paging.setTotalPages(totalPages);
		paging.setCurrentPage(FIRST_PAGE);
	}
	/**
	 * Copies the given rows into the internal list, so later changes to the caller's list do not
	 * show, then redraws.
	 */
	public void setRows(List<TableRow> rows) {
		this.rows.clear();
		this.rows.addAll(rows);
		refreshContent();
	}
	/**
	 * Replaces the rows and redraws in the same way as setRows.
	 */
	public void setRowsForPage(List<TableRow> rows, int pageNumber) {
		this.rows.clear();
		this.rows.addAll(rows);
		refreshContent();
	}
	/**
	 * Rebuilds the content table from rows, letting every FormRow apply the current sort column
	 * before it is added; an empty list switches to the empty state instead.
	 */
	private void refreshContent() {
		contentTable.removeAllViews();
		int i, n = getRows().size();
		for(i = 0; i < n; i++) {
			TableRow row = rows.get(i);
			if (row != null) {
				if (row instanceof FormRow)
					((FormRow)row).applyColumnWeights(sortColumn);
			}
			contentTable.addView(row);
		}
		if(rows.isEmpty()) {
			showEmptyState();
		} else {
			showContent();
		}

	}
	@Override
	public void onItemClick(int action, View control, Object data) {
		if(listener != null && (control == paging)) {
			listener.onItemSelected3(this, data);
		}else if(listener != null && (control == header)){
			listener.onItemSelected2(action,this, data);				
		}
	}

	public List<TableRow> getRows() {
		return rows;
	}
	/**
	 * Unlike setRows, this keeps the caller's list itself, so the next setRows or loadData clears
	 * that list; the table is not redrawn.
	 */
	public void assignRows(List<TableRow> rows) {
		this.rows = rows;
	}

	public void setEmptyMessage(String message) {
		emptyComplexText.setText(message);
		emptySimpleText.setText(message);
	}
	/**
	 * The simple empty row is used when the header has columns and the complex one when it has
	 * none; the content table is hidden in both cases.
	 */
	private void showEmptyState() {
		if (header.getColumnCount() > 0) {
			emptySimpleRow.setVisibility(VISIBLE);
			emptyComplexRow.setVisibility(GONE);
		} else {
			emptySimpleRow.setVisibility(GONE);
			emptyComplexRow.setVisibility(VISIBLE);
		}
		contentTable.setVisibility(GONE);
	}
	private void showContent() {
		emptySimpleRow.setVisibility(GONE);
		emptyComplexRow.setVisibility(GONE);
		contentTable.setVisibility(VISIBLE);
	}
	/**
	 * 1-based number of the first row on a page: page 3 gives (3 - 1) * 20 + 1 = 41.
	 */
	private int firstRowIndex(int pageNumber) {
		return (pageNumber - 1) * DMSTableView.PAGE_SIZE + 1;
	}
	public void loadData(boolean hasHeader, ListDataSource data, FormRow rowTemplate, String emptyMessage) {
		// The page is saved first because setTotalCount resets it to 1, and it is restored
		// afterwards so reloading keeps the user on the same page.
		int currentPage = paging.getCurrentPage();
		// A negative header count leaves the total and the paging untouched.
		if (data.getHeaderCount() >= 0) {
			totalCount = data.getHeaderCount();
			setTotalCount(totalCount);
		}
		if (currentPage != paging.getCurrentPage())
			paging.setCurrentPage(currentPage);
		rows.clear();
		// The header is filled only on the first load, from its own copy of the template.
		if (!headerLoaded) {
			header.setData(rowTemplate.copy());
			headerLoaded = true;
		}
		int count = data.getCount();
		if (count > 0) {
			int counter = 0;
			// With hasHeader, rows get running numbers that continue across pages (41, 42, ... on
			// page 3); without it, every row is bound with 0.
			if (hasHeader) {
				counter = firstRowIndex(currentPage);
			}
			for (int i = 0; i < count; i++) {
				FormRow aRow = rowTemplate.copy();
				aRow.bind(counter, data.getItem(i));
				if (hasHeader) counter ++;
				rows.add(aRow);
			}
		} else {
			// The message is replaced only when there are no items and a non-empty message is
			// given; otherwise the previous one stays.
			if (!StringUtils.isNullOrEmpty(emptyMessage)) {
				setEmptyMessage(emptyMessage);
			}
		}
		refreshContent();
	}
}
