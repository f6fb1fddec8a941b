/*
 * generateId takes the larger of two values: the highest key already in the table within the
 * staff's range, and the stored high-water mark. It adds 1 to that and writes it back, so each
 * call both reads and updates TABLE_ID.
 */
package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.common.global.GlobalInfo;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Hands out primary keys for rows created on the device. Ids come from the logged-in staff's own
 * range (staffId * 10^8 + n), so rows made on two devices never collide on the server. The highest
 * id handed out per table is kept in TABLE_ID.MAX_ID, so a deleted row's id is not given again.
 */
public class IdGenerator {
	private static final long RANGE = 100000000L;
	private static final String TABLE_ID = "TABLE_ID";

	private SQLiteDatabase database;

	public IdGenerator(SQLiteDatabase db) {
		this.database = db;
	}

	/**
	 * Next id for tableName, whose key column is tableName + "_ID".
	 */
	public synchronized long generateId(String tableName) {
		// RANGE is a long, so the product is computed in long: staffId 12 gives base 1,200,000,000
		// and ids strictly between that and 1,300,000,000.
		long base = GlobalInfo.getInstance().getProfile().getUserInfo().staffId * RANGE;
		String[] range = new String[] { String.valueOf(base), String.valueOf(base + RANGE) };
		// Starting at base makes base + 1 the first id for an empty range, since queryLong's 0
		// never wins.
		long max = base;
		max = Math.max(max, queryLong("SELECT MAX(" + tableName + "_ID) FROM " + tableName + " WHERE "
				+ tableName + "_ID > ? AND " + tableName + "_ID < ?", range));
		max = Math.max(max, queryLong("SELECT MAX(MAX_ID) FROM " + TABLE_ID
				+ " WHERE TABLE_NAME = ? AND MAX_ID > ? AND MAX_ID < ?",
				new String[] { tableName, range[0], range[1] }));
		// E.g. table maximum 1,200,000,005 and stored MAX_ID 1,200,000,009 give 1,200,000,010.
		long id = max + 1;
		ContentValues values = new ContentValues();
		values.put("MAX_ID", id);
		// Updates the table's existing mark; a TABLE_ID row is inserted only when none exists yet.
		int n = database.update(TABLE_ID, values, "TABLE_NAME = ?", new String[] { tableName });
		if (n <= 0) {
			values.put("TABLE_NAME", tableName);
			database.insert(TABLE_ID, null, values);
		}
		return id;
	}

	private long queryLong(String sql, String[] args) {
		Cursor c = null;
		try {
			c = database.rawQuery(sql, args);
			// No row, or a NULL MAX as on an empty table, returns 0.
			if (c != null && c.moveToFirst() && !c.isNull(0)) {
				return c.getLong(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}
}
