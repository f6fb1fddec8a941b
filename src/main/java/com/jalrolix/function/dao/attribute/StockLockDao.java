/*
 * Maps rows of the STOCK_LOCK table to StockLockDTO objects and back, on the SQLCipher database
 * passed to the constructor. Writes build their values in toContentValues and reads go through
 * mapCursor, so these two methods must keep the same twelve named columns. findCurrentLock runs a
 * raw query for the active lock of one shop and staff member and keeps the result in a field.
 * insertWithNewId gets an id from IdGenerator and then takes the normal insert path.
 */
package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.function.dto.view.StockLockDTO;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;

import java.util.ArrayList;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class StockLockDao extends BaseDao {
	public static final String COL_STOCK_LOCK_ID = "STOCK_LOCK_ID";
	public static final String COL_SHOP_ID = "SHOP_ID";
	public static final String COL_OBJECT_ID = "OBJECT_ID";
	public static final String COL_OBJECT_TYPE = "OBJECT_TYPE";
	public static final String COL_VANLOCK = "VANLOCK";
	public static final String COL_STATUS = "STATUS";
	public static final String COL_APPROVED_DATE = "APPROVED_DATE";
	public static final String COL_ACTIVE = "ACTIVE";
	public static final String COL_CREATE_USER = "CREATE_USER";
	public static final String COL_UPDATE_USER = "UPDATE_USER";
	public static final String COL_CREATE_DATE = "CREATE_DATE";
	public static final String COL_UPDATE_DATE = "UPDATE_DATE";
	public static final String TABLE_STOCK_LOCK = "STOCK_LOCK";
	/**
	 * Replaced on each findCurrentLock call; it holds an empty new DTO when no row matches.
	 */
	private StockLockDTO currentLock;

	public StockLockDao(SQLiteDatabase database) {
		this.tableName = TABLE_STOCK_LOCK;
		// Thirteen names: the twelve column constants plus SYN_STATE, which toContentValues never
		// sets and mapCursor never reads.
		String[] columnNames = new String[13];
		columnNames[0] = COL_STOCK_LOCK_ID;
		columnNames[1] = COL_SHOP_ID;
		columnNames[2] = COL_OBJECT_ID;
		columnNames[3] = COL_OBJECT_TYPE;
		columnNames[4] = COL_VANLOCK;
		columnNames[5] = COL_STATUS;
		columnNames[6] = COL_APPROVED_DATE;
		columnNames[7] = COL_ACTIVE;
		columnNames[8] = COL_CREATE_USER;
		columnNames[9] = COL_UPDATE_USER;
		columnNames[10] = COL_CREATE_DATE;
		columnNames[11] = COL_UPDATE_DATE;
		columnNames[12] = "SYN_STATE";
		this.columns = columnNames;
		// Appends the table name and a semicolon to whatever statement text BaseDao already holds
		// in createSql and dropSql.
		this.createSql += (this.tableName + ";");
		this.dropSql += (this.tableName + ";");
		this.database = database;
	}

	@Override
	public long insert(BaseDto dto) {
		// The cast throws ClassCastException for any other BaseDto subtype, and the same holds in
		// update, deactivate and delete.
		return insertRow(null, toContentValues((StockLockDTO) dto));
	}

	public long insert(StockLockDTO stockLock) {
		return insertRow(null, toContentValues(stockLock));
	}

	@Override
	public long update(BaseDto dto) {
		StockLockDTO stockLock = (StockLockDTO) dto;
		ContentValues values = toContentValues(stockLock);
		String[] args = new String[1];
		// The id is turned into text for the bind argument, for example 42 becomes "42". All
		// twelve columns are written, so STOCK_LOCK_ID is rewritten with its own value.
		args[0] = ("" + stockLock.stockLockId);
		return updateRows(values, "STOCK_LOCK_ID = ?", args);
	}

	// Marks the stock lock currently held in GlobalInfo as inactive
	public long deactivate(BaseDto dto) {
		StockLockDTO stockLock = (StockLockDTO) dto;
		ContentValues values = deactivateValues(stockLock);
		String[] args = new String[1];
		// The row is chosen from the lock held in GlobalInfo, not from the argument's id. This
		// line throws NullPointerException if GlobalInfo holds no lock.
		args[0] = ("" + GlobalInfo.getInstance().getStockLock().stockLockId);
		return updateRows(values, "STOCK_LOCK_ID = ? ", args);
	}

	public int deleteById(String lockId) {
		String[] args = new String[1];
		args[0] = lockId;
		return deleteRows("STOCK_LOCK_ID = ?", args);
	}

	@Override
	public long delete(BaseDto dto) {
		StockLockDTO stockLock = (StockLockDTO) dto;
		String selection = COL_STOCK_LOCK_ID + " = ?";
		String[] args = new String[1];
		args[0] = String.valueOf(stockLock.stockLockId);
		return deleteRows(selection, args);
	}

	public StockLockDTO findById(String lockId) {
		String[] args = new String[1];
		args[0] = lockId;
		StockLockDTO result = null;
		Cursor cursor = null;
		try {
			// Only the first matching row is mapped, and the method returns null when no row
			// matches.
			cursor = query("STOCK_LOCK_ID = ?", args, null, null, null);
			if ((cursor != null) && (cursor.moveToFirst()))
				result = mapCursor(cursor);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Columns are read by name, so the column order of the SELECT does not matter. The extra
	 * aliases from findCurrentLock are read there, not here.
	 */
	private StockLockDTO mapCursor(Cursor cursor) {
		StockLockDTO stockLock = new StockLockDTO();
		stockLock.stockLockId = cursor.getLong(cursor
				.getColumnIndex(COL_STOCK_LOCK_ID));
		stockLock.shopId = cursor.getInt(cursor.getColumnIndex(COL_SHOP_ID));
		stockLock.objectId = cursor.getInt(cursor.getColumnIndex(COL_OBJECT_ID));
		stockLock.objectType = cursor.getInt(cursor
				.getColumnIndex(COL_OBJECT_TYPE));
		stockLock.vanLock = cursor.getInt(cursor.getColumnIndex(COL_VANLOCK));
		stockLock.status = cursor.getInt(cursor.getColumnIndex(COL_STATUS));
		stockLock.active = cursor.getInt(cursor.getColumnIndex(COL_ACTIVE));
		stockLock.approvedDate = cursor.getString(cursor
				.getColumnIndex(COL_APPROVED_DATE));
		stockLock.createUser = cursor.getString(cursor
				.getColumnIndex(COL_CREATE_USER));
		stockLock.updateUser = cursor.getString(cursor
				.getColumnIndex(COL_UPDATE_USER));
		stockLock.createDate = cursor.getString(cursor
				.getColumnIndex(COL_CREATE_DATE));
		stockLock.updateDate = cursor.getString(cursor
				.getColumnIndex(COL_UPDATE_DATE));
		return stockLock;
	}

	public Vector<StockLockDTO> findAll() {
		Vector<StockLockDTO> result = new Vector<StockLockDTO>();
		Cursor cursor = null;
		try {
			cursor = query(null, null, null, null, null);
			// A do-while is used because moveToFirst already places the cursor on row one. An
			// empty table gives an empty Vector.
			if ((cursor != null) && (cursor.moveToFirst()))
				do
					result.addElement(mapCursor(cursor));
				while (cursor.moveToNext());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	private ContentValues toContentValues(StockLockDTO stockLock) {
		ContentValues values = new ContentValues();
		values.put(COL_STOCK_LOCK_ID, stockLock.stockLockId);
		values.put(COL_SHOP_ID, stockLock.shopId);
		values.put(COL_OBJECT_ID, stockLock.objectId);
		values.put(COL_OBJECT_TYPE, stockLock.objectType);
		values.put(COL_VANLOCK, stockLock.vanLock);
		values.put(COL_STATUS, stockLock.status);
		values.put(COL_APPROVED_DATE, stockLock.approvedDate);
		values.put(COL_ACTIVE, stockLock.active);
		values.put(COL_CREATE_USER, stockLock.createUser);
		values.put(COL_UPDATE_USER, stockLock.updateUser);
		values.put(COL_CREATE_DATE, stockLock.createDate);
		values.put(COL_UPDATE_DATE, stockLock.updateDate);
		return values;
	}

	private ContentValues deactivateValues(StockLockDTO stockLock) {
		ContentValues values = new ContentValues();
		// Only ACTIVE, UPDATE_DATE and UPDATE_USER change, so the other columns keep their stored
		// values.
		values.put(COL_ACTIVE, 0);
		values.put(COL_UPDATE_DATE, DateUtils.getCurrentDateTime());
		values.put(COL_UPDATE_USER,
				GlobalInfo.getInstance().getProfile().getUserInfo().userCode);
		return values;
	}

	public StockLockDTO findCurrentLock(Bundle bundle) {
		this.currentLock = new StockLockDTO();
		// Both values are bound as text. A missing key gives null, and a null bundle throws.
		String shopId = bundle.getString("shopId");
		String staffId = bundle.getString("staffId");
		// isLocked is 0 only for an approved, active van lock
		StringBuffer sqlBuffer = new StringBuffer()
				.append("\tSELECT sl.*, ")
				.append("\t    sl.create_date lastLockedDate,\t")
				.append("\t    sl.approved_date approvedDate,\t")
				.append("\t    (case\t").append("\t        WHEN sl.status = 1\t")
				.append("\t        AND sl.vanlock = 1\t")
				.append("\t        AND sl.approved_date is not null ")
				.append("\t        THEN 0\t").append("\t        ELSE 1\t")
				.append("\t    END) isLocked\t").append("\tFROM\t")
				.append("\t    stock_lock sl\t").append("\tWHERE\t")
				.append("\t    1 = 1\t").append("\t    AND sl.active = 1\t")
				.append("\t    AND sl.shop_id = ?\t");

		// The parameters must be added in the same order as the placeholders: shop first, then the
		// staff id as OBJECT_ID, with OBJECT_TYPE fixed at 2.
		ArrayList<String> params = new ArrayList<String>();
		params.add(shopId);
		sqlBuffer.append("\t    AND sl.object_id = ?\t");
		params.add(staffId);
		sqlBuffer.append("\t    AND sl.object_type = 2\t");
		String sql = sqlBuffer.toString();
		Cursor cursor = null;
		try {
			cursor = rawQuery(sql, params);
			// The query has no ORDER BY, so when several active rows match, the row that comes
			// first is the one used.
			if ((cursor != null) && (cursor.moveToFirst())) {
				this.currentLock = mapCursor(cursor);
				if (cursor.getColumnIndex("lastLockedDate") > -1) {
					// The sql variable is reused to hold the raw create date. It is reformatted
					// from yyyy-MM-dd HH:mm:ss to dd/MM/yyyy HH:mm:ss.
					sql = cursor.getString(cursor
							.getColumnIndex("lastLockedDate"));
					this.currentLock.lastLockedDate = DateUtils.convertDateFormat(
							sql, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss");
				}
				// This overwrites the approvedDate that mapCursor already set, using the aliased
				// copy of the same column.
				if (cursor.getColumnIndex("approvedDate") > -1)
					this.currentLock.approvedDate = cursor.getString(cursor
							.getColumnIndex("approvedDate"));
				// Example: status 1, vanlock 1 and an approved date give 0 and so false. Status 0
				// gives 1 and so true.
				if (cursor.getColumnIndex("isLocked") > -1)
					this.currentLock.isLocked = (cursor
							.getInt(cursor.getColumnIndex("isLocked")) != 0);
			}
		} catch (Exception e) {
			// The exception is rethrown unchanged, and the finally block still closes the cursor.
			// A failure in close is only logged, so it cannot hide the first exception.
			throw e;
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception closeException) {
					try {
						DebugLog.logStackTrace(closeException);
					} catch (Exception logException) {
						DebugLog.logStackTrace(logException);
					}
				}
		}
		return this.currentLock;
	}

	// Assigns the next STOCK_LOCK id before inserting
	public long insertWithNewId(StockLockDTO stockLock) {
		try {
			// The generated id replaces any id already on the DTO. The caller's object therefore
			// carries the new id after the call, and the return value is the result of insertRow.
			IdGenerator idDao = new IdGenerator(this.database);
			Long newId = idDao.generateId("STOCK_LOCK");
			stockLock.stockLockId = newId;
			return insert(stockLock);
		} catch (Exception e) {
			throw e;
		}
	}
}
