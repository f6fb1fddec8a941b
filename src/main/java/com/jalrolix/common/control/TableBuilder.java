/*
 * Collects TableCell descriptions in the order they are added. Cells come from single views, from
 * explicit text and width, or from a header text above a row of child views. getCells returns them
 * as an array for building.
 */
package com.jalrolix.common.control;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TableBuilder {
	List<TableCell> cells = new ArrayList<TableCell>();

	public TableBuilder add(View v) {
		this.cells.add(new TableCell(v));
		return this;
	}
	public TableBuilder add(View v, String text) {
		this.cells.add(new TableCell(v, text));
		return this;
	}
	public TableBuilder add(int width, String text) {
		this.cells.add(new TableCell(text, width));
		return this;
	}
	/**
	 * Turns each header view into a child cell, taking its text, width and weight, and puts them
	 * under one cell carrying the given text.
	 */
	public TableBuilder addRow(String text, View[] headers) {
		List<TableCell> headerList = new ArrayList<TableCell>();
		for (View header : headers) {
			headerList.add(new TableCell(header));
		}
		TableCell[] headerCells = headerList.toArray(new TableCell[0]);
		TableCell newCell = new TableCell(text, headerCells);
		this.cells.add(newCell);
		return this;
	}
	
	/**
	 * Out-of-range input adds nothing. For example, with 5 children, start 3 and count 2 picks
	 * children 3 and 4, but count 3 overruns and returns unchanged. With a null group the range is
	 * not checked and count null views are used, which become cells with empty text and zero
	 * width.
	 */
	public TableBuilder addGroupRow(String text, ViewGroup vg, int startIndex, int count) {
		if (vg != null) {
			int childCount = vg.getChildCount();
			if (startIndex < 0 || startIndex >= childCount || count <= 0 || (startIndex + count) > childCount) {
				return this;
			}
		}
		View[] vs = new View[count];
		for (int i = 0; i < count; i++) {
			if (vg != null) {
				vs[i] = vg.getChildAt(startIndex);
			}
			startIndex++;
		}
		return addRow(text, vs);
	}
	
	/**
	 * Like addGroupRow, except that a null group gives a cell with no children, which build
	 * renders as a plain single cell.
	 */
	public TableBuilder addGroupRowOrEmpty(String text, ViewGroup vg, int startIndex, int count) {
		View[] vs = null;
		if (vg != null) {
			int childCount = vg.getChildCount();
			if (startIndex < 0 || startIndex >= childCount || count <= 0 || (startIndex + count) > childCount) {
				return this;
			}
			vs = new View[count];
			for (int i = 0; i < count; i++) {
				vs[i] = vg.getChildAt(startIndex);
				startIndex++;
			}
		} else {
			vs = new View[0];
		}
		return addRow(text, vs);
	}
	
	public TableCell[] getCells() {
		return this.cells.toArray(new TableCell[0]);
	}
}
