/*
 * Reads a problem type's code and name from a cursor; a column the query did not select leaves its
 * field unchanged, which is null on a new object.
 */
package com.jalrolix.function.dto.debit;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;

/**
 * A problem (feedback) type: a NOTE_TYPE row of type FEEDBACK_TYPE.
 */
public class ProblemTypeDto extends BaseDto {
	private static final long serialVersionUID = 1L;

	public String code;
	public String name;

	public ProblemTypeDto() {
		super();
	}

	@Override
	public void loadFromCursor(Cursor c) {
		int i;
		if ((i = c.getColumnIndex("NOTE_TYPE_CODE")) >= 0) {
			code = c.getString(i);
		}
		if ((i = c.getColumnIndex("NOTE_TYPE_NAME")) >= 0) {
			name = c.getString(i);
		}
	}
}
