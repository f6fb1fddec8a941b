/*
 * Builds and manages one header row of table columns inflated from a layout, and reports header
 * interaction to a single ItemClickListener. Columns can come from width and title arrays, a
 * checkbox cell, plain views, or a FormRow whose visible TableCells are rebuilt whenever a sort
 * column value is set. Title cells added with text and the checkbox report through onClick and
 * onCheckedChanged, both using action code 19. setData stores the cells, but they are only built
 * once setSortColumn has given a value other than -1.
 */
package com.jalrolix.common.control;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.callback.ItemClickListener;
import com.jalrolix.common.util.BitmapUtil;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;

public class DMSHeaderTable extends LinearLayout implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TableRow headerRow;
	/**
	 * Cells from the last setData call; while null, refresh does nothing.
	 */
	TableCell [] columns = null;
	/**
	 * -1 means no value yet, and setData skips the rebuild while it stays -1.
	 */
	int sortColumn = -1;

	public DMSHeaderTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DMSHeaderTable(Context context) {
		super(context);
		init(context);
	}

	public DMSHeaderTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflates the header layout into this view and keeps the TableRow that holds every column;
	 * all column methods add to or clear that row.
	 */
	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = layoutInflater.inflate(R.layout.layout_dms_table_header, this);

		headerRow = (TableRow) v.findViewById(R.id.table);
	}

	/**
	 * Removes every cell, including checkbox and custom ones, but the listener stays set.
	 */
	public void clearColumns() {
		headerRow.removeAllViews();
	}
	/**
	 * Add columns with title to header
	 * @param weights Column widths in dp
	 * @param texts Column titles
	 */
	public void addTitledColumns(int[] weights, String[] texts) {
		// texts must have at least as many entries as weights. Each cell gets bold, centred black
		// text on white, and its clicks go to onClick.
		int i, n = weights.length;
		for(i = 0; i < n; i++) {
			TextView btn = createTextCell(weights[i],
					texts[i], BitmapUtil.getColor2(R.color.BLACK),
					BitmapUtil.getColor2(R.color.WHITE));
			btn.setOnClickListener(this);
			headerRow.addView(btn);
		}
	}

	public void addColumnView(View v) {
		headerRow.addView(v);
	}

	/**
	 * Add columns with given colors to header
	 * @param widths Column widths in dp
	 * @param titles Column titles
	 * @param textColor Title color
	 * @param backgroundColor Cell background color
	 */
	public void addStyledColumns(int [] widths, String [] titles, int textColor, int backgroundColor) {
		// Same as addTitledColumns but with the caller's colours; widths and titles are read
		// pairwise by index, so titles must be at least as long as widths.
		int i, n = widths.length;
		for(i = 0; i < n; i++) {
			TextView btn = createTextCell(widths[i],
					titles[i], textColor,
					backgroundColor);
			headerRow.addView(btn);
			btn.setOnClickListener(this);
		}
	}
	public void addCheckColumn(int width, int backgroundColor) {
		headerRow.addView(createCheckCell(width, backgroundColor));
	}

	/**
	 * Precondition: the last cell must be one built by addCheckColumn, because it is cast to
	 * LinearLayout and its first child to CheckBox. Unchecking a checked box goes through
	 * onCheckedChanged and reports "0"; with no cells nothing happens.
	 */
	public void uncheckLastColumn() {
		if (headerRow.getChildAt(headerRow.getChildCount()-1) != null) {
			LinearLayout parent = (LinearLayout)(headerRow.getChildAt(headerRow.getChildCount()-1));
			CheckBox tmp = (CheckBox) parent.getChildAt(0);
			tmp.setChecked(false);
		}
	}
	/**
	 * Adds cells sized in dp and styled only by the given style attribute; they have no text and
	 * no click listener.
	 */
	public void addWidthColumns(int [] widths, int style){
		int i, n = widths.length;
		for(i = 0; i < n; i++) {
			TextView btn = createStyledCell(widths[i], style);
			headerRow.addView(btn);
		}
	}

	public int getColumnCount() {
		return headerRow.getChildCount();
	}

	/**
	 * Width is given in dp and converted to pixels; the cell fills the row height, has a 1 dp
	 * margin on each side and is at least 35 dp tall.
	 */
	private TextView createTextCell(int width, String content,
			int textColor, int backgroundColor) {
		TextView textView = new TextView(getContext());

		TableRow.LayoutParams myParamsNormal = new TableRow.LayoutParams();
		myParamsNormal.width = ViewUtils.dpToPx(width);
		myParamsNormal.height = LayoutParams.FILL_PARENT;
		myParamsNormal.bottomMargin = ViewUtils.dpToPx(1);
		myParamsNormal.topMargin = ViewUtils.dpToPx(1);
		myParamsNormal.leftMargin = ViewUtils.dpToPx(1);
		myParamsNormal.rightMargin = ViewUtils.dpToPx(1);

		textView.setLayoutParams(myParamsNormal);
		textView.setMinHeight(ViewUtils.dpToPx(35));
		textView.setText(content);
		textView.setPadding(0, ViewUtils.dpToPx(5),
				0, ViewUtils.dpToPx(5));
		textView.setTextColor(textColor);
		textView.setBackgroundColor(backgroundColor);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setGravity(Gravity.CENTER);

		return textView;
	}

	/**
	 * Single receiver for both column clicks and checkbox changes; when it is null, events are
	 * dropped.
	 */
	private ItemClickListener listener;

	/**
	 * Wraps the CheckBox in a LinearLayout so the background fills the column width. Unlike text
	 * cells, the margins of 1 here are raw pixels, not dp, and the box sits 15 dp from the left
	 * edge.
	 */
	private View createCheckCell(int width, int backgroundColor) {
		LinearLayout checkBoxLayout = new LinearLayout(getContext());
		TableRow.LayoutParams myParams = new TableRow.LayoutParams();
		myParams.width = ViewUtils.dpToPx(width);
		myParams.height = LayoutParams.FILL_PARENT;
		myParams.bottomMargin = 1;
		myParams.topMargin = 1;
		myParams.leftMargin = 1;
		myParams.rightMargin = 1;
		checkBoxLayout.setLayoutParams(myParams);
		checkBoxLayout.setBackgroundColor(backgroundColor);
		CheckBox checkBox = new CheckBox(getContext());
		TableRow.LayoutParams myParamsSelectCheckBox = new TableRow.LayoutParams();
		myParamsSelectCheckBox.width = ViewUtils.dpToPx(width);
		myParamsSelectCheckBox.height = LayoutParams.FILL_PARENT;
		myParamsSelectCheckBox.leftMargin = ViewUtils.dpToPx(15);

		checkBox.setButtonDrawable(R.drawable.checkbox_selector);
		checkBox.setLayoutParams(myParamsSelectCheckBox);
		checkBox.setPadding(0, ViewUtils.dpToPx(0),
				0, ViewUtils.dpToPx(0));
		checkBox.setBackgroundColor(backgroundColor);
		checkBox.setGravity(Gravity.CENTER_VERTICAL);

		checkBox.setOnCheckedChangeListener(this);

		checkBoxLayout.addView(checkBox);

		return checkBoxLayout;
	}

	/**
	 * The style is passed as the defStyleAttr argument of the TextView constructor.
	 */
	private TextView createStyledCell(int width, int style){
		TextView cell = new TextView(getContext(), null, style);
		cell.setWidth(ViewUtils.dpToPx(width));

		return cell;
	}
	public ItemClickListener getListener() {
		return listener;
	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Finds the index of the clicked cell in the row; if it is not found, column stays 0 and
		// the click is reported as the first column. For example, a click on the third title sends
		// 2.
		int i, n = headerRow.getChildCount();
		int column = 0;
		for(i = 0; i < n; i++) {
			if(v == headerRow.getChildAt(i)) {
				column = i;
			}
		}
		if(listener != null) {
			listener.onItemClick(19, this, column);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(listener != null) {
			// Reports the new state as the string "1" when checked and "0" when not, with the same
			// action code as column clicks.
			int data = isChecked ? 1 : 0;
			listener.onItemClick(19, this, String.valueOf(data));
		}
	}

	/**
	 * Replaces every cell with views built from the given TableCells, all using black text on the
	 * table-header background colour.
	 */
	protected void fillColumns(TableCell [] column) {
		clearColumns();
		for (int i = 0; i < column.length; i++) {
			addColumnView(column[i].build(getContext(), BitmapUtil.getColor2(R.color.BLACK),
					BitmapUtil.getColor2(R.color.TABLE_HEADER_BG)));
		}
	}

	/**
	 * The cells are drawn now only if a sort column value was already set; otherwise the first
	 * setSortColumn call draws them.
	 */
	public void setData(FormRow data) {
		columns = data.getVisibleChildren();
		if (sortColumn != -1)
			refresh();
	}

	/**
	 * Called from DMSTableView.setSortColumn. It always rebuilds, even when the value is
	 * unchanged.
	 */
	void setSortColumn(int sortColumn) {
		this.sortColumn = sortColumn;
		refresh();
	}

	/**
	 * Each cell first resolves its width from sortColumn, then the row is cleared and rebuilt from
	 * these cells, so columns added by the other add methods are lost.
	 */
	protected void refresh() {
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				columns[i].resolveWidth(sortColumn);
			}
			fillColumns(columns);
		}
	}
}
