package com.jalrolix.common.control;

import android.view.View;
import android.view.ViewGroup;

/**
 * Auto add cell index
 *
 */
public class IndexedTableBuilder extends TableBuilder {
	protected ViewGroup group;
	protected int count = 0;
	protected int index = -1;
	
	/**
	 * auto increase index
	 */
	public TableBuilder add(int width, String text) {
		return appendView(width, text);
	}
	@Override
	public TableBuilder add(View v) {
		return appendView(v);
	}
	@Override
	public TableBuilder add(View v, String text) {
		return appendView(v, text);
	}
	@Override
	public TableBuilder addRow(String text, View[] headers) {
		return addRow2(text, headers);
	}
	@Override
	public TableBuilder addGroupRowOrEmpty(String text, ViewGroup vg, int startIndex, int count) {
		return addGroupRowSafe(text, vg, startIndex, count);
	}

	public IndexedTableBuilder(ViewGroup group) {
		super();
		this.group = group;
		if (this.group != null) {
			this.count = this.group.getChildCount();
		}
	}

	public IndexedTableBuilder appendView(View v) {
		this.index++;
		super.add(v);
		return this;
	}

	public IndexedTableBuilder moveNext() {
		// Appends the next child only while one remains: with 5 children and index 4 it does
		// nothing.
		if (this.group != null && count > 0 && index < count - 1) {
			this.appendView(this.group.getChildAt(this.index + 1));
		}
		return this;
	}

	public IndexedTableBuilder skipChildren(int n) {
		for (int i = 0; i < n; i++) {
			this.moveNext();
		}
		return this;
	}

	public IndexedTableBuilder appendView(View v, String text) {
		this.index++;
		super.add(v, text);
		return this;
	}

	public IndexedTableBuilder appendView(int width, String text) {
		this.index++;
		super.add(width, text);
		return this;
	}

	public IndexedTableBuilder addRow2(String text, View[] headers) {
		if (headers != null) {
			// Advances by the number of headers even though the cells come from the given array
			// and not from group.
			this.index += headers.length;
			super.addRow(text, headers);
		}
		return this;
	}

	/**
	 * Unlike addRow2 this never moves index, so repeated calls with index + 1 reuse the same
	 * children.
	 */
	public IndexedTableBuilder addGroupRowSafe(String text, ViewGroup vg, int startIndex, int count) {
		super.addGroupRowOrEmpty(text, vg, startIndex, count);
		return this;
	}

	/**
	 * Repeat one kind of element
	 * @param permanentText
	 * @param repeatCount
	 * @return
	 */
	public IndexedTableBuilder addRepeated(String permanentText, int repeatCount) {
		this.addGroupRowSafe(permanentText, this.group, this.index + 1, repeatCount);
		return this;
	}

	/**
	 * Find and replace ?, append them while there is still room.
	 * @param nonVariableChar	non-Variable Char in main
	 * @param variable			replacement values
	 * @param repeatCount		repeat counter
	 * @return
	 */
	public IndexedTableBuilder addWhileRoom(String nonVariableChar, String[] variable, int repeatCount) {
		int variableIterator = 0;
		// Loops while index + repeatCount < count, but addGroupRowSafe does not advance index; if
		// rows fit at all, the loop never ends.
		while (this.index + repeatCount < this.count) {
			String variableStr = nonVariableChar;
			// Each '?' in turn, from the left, receives the next replacement value.
			int mark;
			while ((mark = variableStr.indexOf('?')) >= 0) {
				String replacement = "";
				if (variableIterator < variable.length) {
					replacement = variable[variableIterator];
					variableIterator++;
				}
				variableStr = variableStr.substring(0, mark) + replacement + variableStr.substring(mark + 1);
			}
			this.addGroupRowSafe(variableStr, this.group, this.index + 1, repeatCount);
		}
		return this;
	}
	
	/**
	 * Find and replace ?, append while loop
	 * @param formatStr		non-Variable Char in main
	 * @param variables			replacement values
	 * @param repeatCount		repeat counter
	 * @param loopCount			how many group rows you want here
	 * @return
	 */
	public IndexedTableBuilder addFormatted(String formatStr, String[] variables, int repeatCount, int loopCount) {
		int o = 0;
		for (int i = 0; i < loopCount; i++) {
			String formated = formatStr;
			int mark;
			while ((mark = formated.indexOf('?')) >= 0) {
				String replacement = "";
				if (o < variables.length) {
					replacement = variables[o];
					o++;
				}
				formated = formated.substring(0, mark) + replacement + formated.substring(mark + 1);
			}
			this.addGroupRowSafe(formated, this.group, this.index + 1, repeatCount);
		}
		return this;
	}
	/**
	 * Append one group row per text
	 * @param formatStr		texts of the group rows
	 * @param repeatCount		repeat counter
	 * @return
	 */
	public IndexedTableBuilder addEach(String[] formatStr, int repeatCount) {
		for (String formated : formatStr) {
			this.addGroupRowSafe(formated, this.group, this.index + 1, repeatCount);
		}
		return this;
	}
	
	
	@Override
	public TableCell[] getCells() {
		return this.cells.toArray(new TableCell[0]);
	}
}
