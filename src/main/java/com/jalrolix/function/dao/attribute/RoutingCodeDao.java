/*
 * Looks up which routing a staff member currently visits a customer on, by joining that staff
 * member's visit plans in force today with the routing's active customer list. findRouting runs
 * the query and always returns a RoutingInfo that carries the customer id. resolveRouting feeds it
 * the shop, staff and customer of an order and keeps only the code. The DAO only reads.
 */
package com.jalrolix.function.dao.attribute;

import android.database.Cursor;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.function.dto.debit.RoutingInfo;
import com.jalrolix.function.dto.view.OrderItem;
import com.jalrolix.function.util.DateUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The routing a salesman visits a customer on today: his active visit plan (VISIT_PLAN) whose
 * routing holds the customer (ROUTING_CUSTOMER).
 */
public class RoutingCodeDao extends BaseDao {

	public RoutingCodeDao(SQLiteDatabase db) {
		this.tableName = "ROUTING";
		this.database = db;
	}

	/**
	 * Nothing is written through this DAO: insert, update and delete each return 0.
	 */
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
	 * The routing of the customer for the staff in the shop (id and code); both empty when there is
	 * none.
	 */
	public RoutingInfo findRouting(String shopId, String staffId, String customerId) {
		RoutingInfo routing = new RoutingInfo();
		// Plan dates are compared by their first 10 characters against this yyyy-MM-dd text, so
		// string order matches date order.
		String today = DateUtils.getCurrentDate("yyyy-MM-dd");
		Cursor c = null;
		try {
			// A plan counts when its status is 0 or 1, it has started (or has no start), and it
			// has not ended (no end, or an empty end). When several match, the latest FROM_DATE
			// wins, because SQLite sorts NULL last in DESC order.
			c = rawQuery("SELECT r.ROUTING_ID, r.ROUTING_CODE FROM VISIT_PLAN vp"
					+ " JOIN ROUTING r ON r.ROUTING_ID = vp.ROUTING_ID"
					+ " JOIN ROUTING_CUSTOMER rc ON rc.ROUTING_ID = vp.ROUTING_ID AND rc.STATUS = 1"
					+ " WHERE vp.STAFF_ID = ? AND vp.SHOP_ID = ? AND rc.CUSTOMER_ID = ? AND vp.STATUS IN (0, 1)"
					+ " AND (vp.FROM_DATE IS NULL OR substr(vp.FROM_DATE, 1, 10) <= ?)"
					+ " AND (vp.TO_DATE IS NULL OR vp.TO_DATE = '' OR substr(vp.TO_DATE, 1, 10) >= ?)"
					+ " ORDER BY vp.FROM_DATE DESC LIMIT 1",
					new String[] { staffId, shopId, customerId, today, today });
			if (c != null && c.moveToFirst()) {
				routing.routingId = c.getLong(0);
				routing.routingCode = c.getString(1);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// This is set even when no routing matched, and it throws NumberFormatException when
		// customerId is not a number.
		routing.customerId = Long.parseLong(customerId);
		return routing;
	}

	/**
	 * The code of the routing the order's customer is on now for the order's staff, or null.
	 */
	public String resolveRouting(OrderItem order) {
		return findRouting(String.valueOf(order.saleOrder.shopId), String.valueOf(order.saleOrder.staffId),
				String.valueOf(order.saleOrder.customerId)).routingCode;
	}
}
