/*
 * Serializable holder for one promotion program (id, code, name, description, date range and a
 * selection flag), filled either through the full constructor or from a cursor row, then read and
 * changed through plain getters and setters.
 */
package com.jalrolix.function.dto.view;

import android.database.Cursor;

import java.io.Serializable;

public class PromotionProgram implements Serializable {

	private static final long serialVersionUID = 4956936253546912717L;

	private int id = 0;
	
	private String code = "";
	
	private String name = "";

	private String description = "";

	private String fromDate = "";

	private String toDate = "";

	/**
	 * Set by neither constructor nor loadFromCursor; it changes only through setSelected and
	 * starts false.
	 */
	private boolean selected;
	
	public PromotionProgram() {
	}

	/**
	 * Sets every field except selected, which keeps its default of false.
	 */
	public PromotionProgram(int _id, String _code, String _name,
			String _description, String _fromDate, String _toDate) {
		this.id = _id;
		this.code = _code;
		this.name = _name;
		this.description = _description;
		this.fromDate = _fromDate;
		this.toDate = _toDate;
	}

	/**
	 * Reads the cursor's current row without moving it, so the caller must position the cursor
	 * first. Each field is overwritten only when its column is present (getColumnIndex >= 0). A
	 * query that selects fewer columns leaves the other fields at their previous values, which are
	 * "" or 0 on a new object.
	 */
	public void loadFromCursor(Cursor c) {
		if (c.getColumnIndex("promotion_program_code") >= 0) {
			this.code = c.getString(c.getColumnIndex("promotion_program_code"));
		}
		if (c.getColumnIndex("promotion_program_id") >= 0) {
			this.id = c.getInt(c.getColumnIndex("promotion_program_id"));
		}
		if (c.getColumnIndex("promotion_program_name") >= 0) {
			this.name = c.getString(c.getColumnIndex("promotion_program_name"));
		}
		if (c.getColumnIndex("description") >= 0) {
			this.description = c.getString(c.getColumnIndex("description"));
		}
		if (c.getColumnIndex("from_date") >= 0) {
			this.fromDate = c.getString(c.getColumnIndex("from_date"));
		}
		if (c.getColumnIndex("to_date") >= 0) {
			this.toDate = c.getString(c.getColumnIndex("to_date"));
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int _id) {
		this.id = _id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String _code) {
		this.code = _code;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String _description) {
		this.description = _description;
	}

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String _fromDate) {
		this.fromDate = _fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String _toDate) {
		this.toDate = _toDate;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean _selected) {
		this.selected = _selected;
	}
	
}
