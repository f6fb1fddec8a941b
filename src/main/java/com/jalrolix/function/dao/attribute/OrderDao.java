/*
 * Reads and writes SALE_ORDER rows through BaseDao's rawQuery, updateRows and insertRow. Writes go
 * through saveOrder, which copies every header field into ContentValues and updates or inserts by
 * SALE_ORDER_ID, and through the narrower updateState and updateApproved. Reads return
 * OrderSummary pages for one customer, or a full SaleConfig via readOrder. readOrder's helpers
 * turn absent or NULL columns into 0 or null instead of failing.
 */
package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.function.dto.debit.SaleConfig;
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
		// The table name is appended to the SQL text inherited from BaseDao.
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
		// Returns the number of rows changed, 0 when no order has that id.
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
			// Any failure is logged and counted as 0, so callers cannot tell an error from having
			// no returned orders.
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
			// Paging is LIMIT toIndex - fromIndex OFFSET fromIndex: fromIndex 10 and toIndex 20
			// give the 11th to 20th newest orders. Only rows with TYPE 1 are listed. Query errors
			// are not caught here; the finally block only closes the cursor.
			c = rawQuery("SELECT SALE_ORDER_ID, ORDER_DATE, ORDER_NUMBER, TOTAL, SKU FROM SALE_ORDER"
					+ " WHERE STAFF_ID = ? AND CUSTOMER_ID = ? AND TYPE = 1"
					+ " ORDER BY ORDER_DATE DESC LIMIT ? OFFSET ?",
					new String[] { staffId, customerId, String.valueOf(toIndex - fromIndex),
							String.valueOf(fromIndex) });
			// moveToFirst fails on an empty result, so no rows give an empty list, never null.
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

	/**
	 * The header of one sale order, or null when there is none.
	 */
	public SaleConfig getOrder(long saleOrderId) {
		SaleConfig order = null;
		Cursor c = null;
		try {
			// SELECT * lets readOrder find each column by name.
			c = rawQuery("SELECT * FROM SALE_ORDER WHERE SALE_ORDER_ID = ?",
					new String[] { String.valueOf(saleOrderId) });
			// Only the first matching row is read; no match leaves null.
			if (c != null && c.moveToFirst()) {
				order = readOrder(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return order;
	}

	/**
	 * Writes a sale order header (insert when its id is new, else update), with upload state
	 * synState.
	 */
	public long saveOrder(SaleConfig o, int synState) {
		ContentValues v = new ContentValues();
		v.put("SALE_ORDER_ID", o.saleOrderId);
		v.put("SHOP_ID", o.shopId);
		v.put("ORDER_TYPE", o.orderType);
		v.put("ORDER_NUMBER", o.orderNumber);
		v.put("ORDER_DATE", o.orderDate);
		v.put("CUSTOMER_ID", o.customerId);
		v.put("STAFF_ID", o.staffId);
		v.put("STAFF_OWNER_ID", o.staffOwnerId);
		v.put("ROUTING_ID", o.routingId);
		v.put("SALE_GROUP_ID", o.saleGroupId);
		v.put("STAFF_GROUP_ID", o.staffGroupId);
		v.put("WAREHOUSE_ID", o.warehouseId);
		v.put("AMOUNT", o.amount);
		v.put("DISCOUNT", o.discount);
		v.put("DISCOUNT_TYPE", o.discountType);
		v.put("DISCOUNT_PERCENT", o.discountPercent);
		v.put("TOTAL", o.total);
		v.put("TOTAL_WEIGHT", o.totalWeight);
		v.put("SKU", o.sku);
		v.put("TYPE", o.type);
		v.put("TYPE_PROMOTION", o.promotionType);
		v.put("ORDER_SOURCE", o.orderSource);
		v.put("IS_VISIT_PLAN", o.isVisitPlan);
		v.put("APPROVED", o.approved);
		v.put("DELIVERY_DATE", o.deliveryDate);
		v.put("DELIVERY_INFO", o.deliveryInfo);
		v.put("NOTE", o.note);
		v.put("DESCRIPTION", o.description);
		v.put("FROM_SALE_ORDER_ID", o.fromSaleOrderId);
		v.put("CREATE_USER", o.createUser);
		v.put("CREATE_DATE", o.createDate);
		v.put("UPDATE_USER", o.updateUser);
		v.put("UPDATE_DATE", o.updateDate);
		// The synState argument is stored, not o.synState.
		v.put("SYN_STATE", synState);
		// Update first. A count above 0 means the order existed and ends the call here, so the
		// result is a row count on update and insertRow's result on insert.
		int n = updateRows(v, "SALE_ORDER_ID = ?", new String[] { String.valueOf(o.saleOrderId) });
		if (n > 0) {
			return n;
		}
		// Reached only when no row has this id.
		return insertRow(null, v);
	}

	/**
	 * Sets the approval state of one order (3 cancelled).
	 */
	public int updateApproved(long saleOrderId, int approved) {
		ContentValues values = new ContentValues();
		values.put("APPROVED", approved);
		return updateRows(values, "SALE_ORDER_ID = ?", new String[] { String.valueOf(saleOrderId) });
	}

	/**
	 * Builds a SaleConfig from the cursor's current row; the caller must have moved the cursor
	 * onto a row and is still the one who closes it.
	 */
	private SaleConfig readOrder(Cursor c) {
		SaleConfig o = new SaleConfig();
		o.saleOrderId = getLong(c, "SALE_ORDER_ID");
		// Integer columns are read as long and narrowed to int.
		o.shopId = (int) getLong(c, "SHOP_ID");
		o.orderType = getString(c, "ORDER_TYPE");
		o.orderNumber = getString(c, "ORDER_NUMBER");
		o.orderDate = getString(c, "ORDER_DATE");
		o.approveDate = getString(c, "APPROVE_DATE");
		o.customerId = getLong(c, "CUSTOMER_ID");
		o.staffId = (int) getLong(c, "STAFF_ID");
		o.staffOwnerId = (int) getLong(c, "STAFF_OWNER_ID");
		o.routingId = getLong(c, "ROUTING_ID");
		o.saleGroupId = (int) getLong(c, "SALE_GROUP_ID");
		o.staffGroupId = (int) getLong(c, "STAFF_GROUP_ID");
		o.warehouseId = (int) getLong(c, "WAREHOUSE_ID");
		o.amount = getDouble(c, "AMOUNT");
		o.discount = getDouble(c, "DISCOUNT");
		o.discountType = (int) getLong(c, "DISCOUNT_TYPE");
		o.discountPercent = getDouble(c, "DISCOUNT_PERCENT");
		o.total = getDouble(c, "TOTAL");
		o.totalWeight = getDouble(c, "TOTAL_WEIGHT");
		o.sku = (int) getLong(c, "SKU");
		o.type = (int) getLong(c, "TYPE");
		o.promotionType = (int) getLong(c, "TYPE_PROMOTION");
		o.orderSource = (int) getLong(c, "ORDER_SOURCE");
		o.isVisitPlan = (int) getLong(c, "IS_VISIT_PLAN");
		o.approved = (int) getLong(c, "APPROVED");
		o.synState = (int) getLong(c, "SYN_STATE");
		o.deliveryDate = getString(c, "DELIVERY_DATE");
		o.deliveryInfo = getString(c, "DELIVERY_INFO");
		o.note = getString(c, "NOTE");
		o.description = getString(c, "DESCRIPTION");
		o.fromSaleOrderId = getLong(c, "FROM_SALE_ORDER_ID");
		o.createUser = getString(c, "CREATE_USER");
		o.createDate = getString(c, "CREATE_DATE");
		o.updateUser = getString(c, "UPDATE_USER");
		o.updateDate = getString(c, "UPDATE_DATE");
		return o;
	}

	private static long getLong(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// An absent column or a NULL value reads as 0 rather than throwing.
		return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
	}

	private static double getDouble(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 || c.isNull(i) ? 0 : c.getDouble(i);
	}

	private static String getString(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// An absent column reads as null; a present one is returned as the cursor gives it.
		return i < 0 ? null : c.getString(i);
	}
}
