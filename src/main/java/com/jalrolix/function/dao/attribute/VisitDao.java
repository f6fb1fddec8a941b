/*
 * Keeps one STAFF_CUSTOMER row per customer and staff pair. insert updates the pair's row if there
 * is one and otherwise adds a row, update changes only the exception order date by row id, and
 * delete removes a row by its id. toContentValues maps the object's link fields for the insert
 * path and stores an empty date as NULL.
 */
package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.function.dto.debit.StaffCustomer;
import com.jalrolix.utils.StringUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * STAFF_CUSTOMER: which staff member serves which customer, and the day an order outside the
 * visit plan is allowed (EXCEPTION_ORDER_DATE).
 */
public class VisitDao extends BaseDao {
	public static final String TABLE_NAME = "STAFF_CUSTOMER";

	public VisitDao(SQLiteDatabase db) {
		this.tableName = TABLE_NAME;
		this.columns = new String[] { "STAFF_CUSTOMER_ID", "STAFF_ID", "CUSTOMER_ID", "SHOP_ID", "ROUTING_ID",
				"EXCEPTION_ORDER_DATE", "STATUS", "SYN_STATE" };
		// Appends the table name to the createSql and dropSql texts inherited from BaseDao.
		createSql += tableName + ";";
		dropSql += tableName + ";";
		this.database = db;
	}

	/**
	 * Insert or update: the row of the same customer and staff is updated; without one a row is
	 * inserted, with a new id when the object has none.
	 */
	@Override
	public long insert(BaseDto dto) {
		StaffCustomer o = (StaffCustomer) dto;
		ContentValues values = toContentValues(o);
		// The values hold no STAFF_CUSTOMER_ID at this point, so an existing row keeps its id, and
		// the number of updated rows is returned.
		int n = updateRows(values, "CUSTOMER_ID = ? AND STAFF_ID = ?",
				new String[] { String.valueOf(o.customerId), String.valueOf(o.staffId) });
		if (n > 0) {
			return n;
		}
		// An id of 0 or below is replaced by a new one from IdGenerator, and the object keeps that
		// id.
		if (o.staffCustomerId <= 0) {
			o.staffCustomerId = new IdGenerator(database).generateId(TABLE_NAME);
		}
		values.put("STAFF_CUSTOMER_ID", o.staffCustomerId);
		return insertRow(null, values);
	}

	/**
	 * Writes the exception order date of the row with this STAFF_CUSTOMER_ID.
	 */
	@Override
	public long update(BaseDto dto) {
		StaffCustomer o = (StaffCustomer) dto;
		ContentValues values = new ContentValues();
		// Null or empty text writes NULL, which clears the date.
		if (StringUtils.isNullOrEmpty(o.exceptionOrderDate)) {
			values.putNull("EXCEPTION_ORDER_DATE");
		} else {
			values.put("EXCEPTION_ORDER_DATE", o.exceptionOrderDate);
		}
		return updateRows(values, "STAFF_CUSTOMER_ID = ?", new String[] { String.valueOf(o.staffCustomerId) });
	}

	@Override
	protected long delete(BaseDto dto) {
		StaffCustomer o = (StaffCustomer) dto;
		return deleteRows("STAFF_CUSTOMER_ID = ?", new String[] { String.valueOf(o.staffCustomerId) });
	}

	private ContentValues toContentValues(StaffCustomer o) {
		ContentValues values = new ContentValues();
		values.put("STAFF_ID", o.staffId);
		values.put("CUSTOMER_ID", o.customerId);
		values.put("SHOP_ID", o.shopId);
		values.put("ROUTING_ID", o.routingId);
		if (StringUtils.isNullOrEmpty(o.exceptionOrderDate)) {
			values.putNull("EXCEPTION_ORDER_DATE");
		} else {
			values.put("EXCEPTION_ORDER_DATE", o.exceptionOrderDate);
		}
		return values;
	}
}
