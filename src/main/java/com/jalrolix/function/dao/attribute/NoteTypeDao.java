/*
 * Reads the active feedback categories from the NOTE_TYPE table into lists of ProblemTypeDto. Each
 * query method runs its own SQL through the inherited rawQuery and closes its cursor in a finally
 * block. getFeedbackTypes selects every column of distinct matching rows, while
 * getFeedbackTypeSummaries selects only the name and code. Both keep rows with status 1 and sort
 * them by name, and the database handle is given at construction.
 */
package com.jalrolix.function.dao.attribute;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.function.dto.debit.ProblemTypeDto;
import com.jalrolix.utils.DebugLog;

public class NoteTypeDao extends BaseDao {

	public static final String COL_NOTE_TYPE_ID = "NOTE_TYPE_ID";
	public static final String COL_SHOP_ID = "SHOP_ID";
	public static final String COL_NOTE_TYPE_CODE = "NOTE_TYPE_CODE";
	public static final String COL_NOTE_TYPE_NAME = "NOTE_TYPE_NAME";
	public static final String COL_NAME_TEXT = "NAME_TEXT";
	public static final String COL_STATUS = "STATUS";
	public static final String COL_CREATE_USER = "CREATE_USER";
	public static final String COL_CREATE_DATE = "CREATE_DATE";
	public static final String COL_UPDATE_USER = "UPDATE_USER";
	public static final String COL_UPDATE_DATE = "UPDATE_DATE";
	public static final String COL_TYPE = "TYPE";

	private static final String TABLE_NAME = "NOTE_TYPE";

	public NoteTypeDao(SQLiteDatabase db) {
		this.tableName = TABLE_NAME;
		// Column list kept for BaseDao; SYN_STATE has no constant of its own.
		this.columns = new String[] { COL_NOTE_TYPE_ID, COL_SHOP_ID,
				COL_NOTE_TYPE_CODE, COL_NOTE_TYPE_NAME, COL_NAME_TEXT,
				COL_STATUS, COL_CREATE_USER, COL_CREATE_DATE, COL_UPDATE_USER,
				COL_UPDATE_DATE, COL_TYPE, "SYN_STATE" };
		createSql += tableName + ";";
		dropSql += tableName + ";";
		this.database = db;
	}

	@Override
	protected long insert(BaseDto dto) {
		return 0L;
	}

	@Override
	protected long update(BaseDto dto) {
		return 0L;
	}

	@Override
	protected long delete(BaseDto dto) {
		return 0L;
	}

	public ArrayList<ProblemTypeDto> getFeedbackTypes() {
		Cursor cursor = null;
		ArrayList<ProblemTypeDto> results = new ArrayList<ProblemTypeDto>();
		// Passing true makes the query SELECT DISTINCT, and the null column list selects every
		// column. LIKE without wildcards matches 'FEEDBACK_TYPE' exactly, except that SQLite
		// compares ASCII letters case-insensitively, so 'feedback_type' also matches.
		String sql = SQLiteQueryBuilder.buildQueryString(true, "note_type", null,
				" type like 'FEEDBACK_TYPE' and status = 1 ", null, null,
				COL_NOTE_TYPE_NAME, null);
		try {
			// The cast selects the String[] overload of rawQuery, because a bare null would be
			// ambiguous between it and the list overload used elsewhere.
			cursor = rawQuery(sql, (String[]) null);
			if (cursor != null) {
				// An empty result skips the loop and returns an empty list rather than null.
				if (cursor.moveToFirst()) {
					do {
						ProblemTypeDto dto = new ProblemTypeDto();
						dto.loadFromCursor(cursor);
						results.add(dto);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			// Rethrown unchanged after the finally block has closed the cursor; a failure during
			// close is only logged.
			throw ex;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception ex) {
				DebugLog.logStackTrace(ex);
			}
		}
		return results;
	}

	/**
	 * Lay vè danh sach loai phan anh
	 * 
	 * @return
	 */
	public ArrayList<ProblemTypeDto> getFeedbackTypeSummaries() {
		ArrayList<ProblemTypeDto> results = new ArrayList<ProblemTypeDto>();
		ArrayList<String> params = new ArrayList<String>();
		Cursor cursor = null;
		StringBuffer sqlQuery = new StringBuffer();
		sqlQuery.append(" SELECT \tnote_type_name as NOTE_TYPE_NAME, ");
		sqlQuery.append("       \tnote_type_code as NOTE_TYPE_CODE ");
		sqlQuery.append(" FROM   \tnote_type ");
		// Uses = rather than LIKE, so unlike getFeedbackTypes this type match is case-sensitive.
		sqlQuery.append(" WHERE  ( type = 'FEEDBACK_TYPE' ");
		sqlQuery.append("           ) ");
		sqlQuery.append("       AND status = 1 ");
		sqlQuery.append(" ORDER BY note_type_name ");
		try {
			// The params list is empty because this query has no ? placeholders to bind.
			cursor = rawQuery(sqlQuery.toString(), params);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						ProblemTypeDto dto = new ProblemTypeDto();
						dto.loadFromCursor(cursor);
						results.add(dto);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}
}
