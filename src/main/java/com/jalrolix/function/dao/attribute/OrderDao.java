package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.function.dto.view.OrderSummary;
import com.jalrolix.utils.DebugLog;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * SALE_ORDER headers: upload state, returned orders and a customer's last orders.
 */
public class OrderDao extends BaseDao {
	public static final String TABLE_NAME = "SALE_ORDER";

	public OrderDao(SQLiteDatabase db) {
		this.tableName = TABLE_NAME;
		this.columns = new String[] { "SALE_ORDER_ID", "SHOP_ID", "ORDER_TYPE", "ORDER_NUMBER", "ORDER_DATE",
				"CUSTOMER_ID", "STAFF_ID", "TOTAL", "SKU", "APPROVED", "TYPE", "SYN_STATE" };
		createSql += tableName + ";";
		dropSql += tableName + ";";
		this.database = db;
	}

	@Override
	protected long insert(BaseDto dto) {
		return 0;
	}

	@Override
	protected long update(BaseDto dto) {
		return 0;
	}

	@Override
	protected long delete(BaseDto dto) {
		return 0;
	}

	/**
	 * Sets the upload state (SYN_STATE) of one order.
	 */
	public int updateState(String saleOrderId, int state) {
		ContentValues values = new ContentValues();
		values.put("SYN_STATE", state);
		return updateRows(values, "SALE_ORDER_ID = ?", new String[] { saleOrderId });
	}

	/**
	 * Number of the staff's orders the back office sent back (APPROVED = 2).
	 */
	public int getStaffOrders(int staffId) {
		int count = 0;
		Cursor c = null;
		try {
			c = rawQuery("SELECT COUNT(*) FROM SALE_ORDER WHERE STAFF_ID = ? AND APPROVED = 2",
					new String[] { String.valueOf(staffId) });
			if (c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}

	/**
	 * A customer's sale orders, newest first, rows fromIndex (inclusive) to toIndex (exclusive).
	 */
	public ArrayList<OrderSummary> getOrders(String staffId, String customerId, int fromIndex, int toIndex) {
		ArrayList<OrderSummary> list = new ArrayList<OrderSummary>();
		Cursor c = null;
		try {
			c = rawQuery("SELECT SALE_ORDER_ID, ORDER_DATE, ORDER_NUMBER, TOTAL, SKU FROM SALE_ORDER"
					+ " WHERE STAFF_ID = ? AND CUSTOMER_ID = ? AND TYPE = 1"
					+ " ORDER BY ORDER_DATE DESC LIMIT ? OFFSET ?",
					new String[] { staffId, customerId, String.valueOf(toIndex - fromIndex),
							String.valueOf(fromIndex) });
			if (c != null && c.moveToFirst()) {
				do {
					list.add(OrderSummary.fromCursor(c));
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
}
