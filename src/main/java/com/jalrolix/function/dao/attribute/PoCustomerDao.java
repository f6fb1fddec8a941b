/*
 * Maps PoCustomer order objects to rows of the PO_CUSTOMER table through the inherited BaseDao
 * helpers updateRows, deleteRows, insertRow and rawQuery. The constructor fills the inherited
 * tableName, columns, dropSql, clearTableSql and database fields. Two private builders turn a
 * PoCustomer into ContentValues. initOrderDataRow writes most columns and serves insert,
 * updateOrder and updateBySaleOrderId. initOrderUpdateRow writes a smaller set that passes
 * positive or non-null checks and serves update. The update and delete overrides match on both
 * PO_CUSTOMER_ID and SYN_STATE, so a row changes only when the caller's synState equals the stored
 * one.
 */
package com.jalrolix.function.dao.attribute;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.function.dto.debit.PoCustomer;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

@SuppressLint("DefaultLocale")
public class PoCustomerDao extends BaseDao {
	/** Id po_customer */
	public static final String PO_CUSTOMER_ID = "PO_CUSTOMER_ID";
	public static final String SALE_ORDER_ID = "SALE_ORDER_ID";
	public static final String SHOP_ID = "SHOP_ID";
	public static final String ORDER_TYPE = "ORDER_TYPE";
	public static final String ORDER_NUMBER = "ORDER_NUMBER";
	public static final String TYPE = "TYPE";
	public static final String APPROVED = "APPROVED";
	public static final String APPROVE_DATE = "APPROVE_DATE";
	public static final String ORDER_DATE = "ORDER_DATE";
	public static final String CUSTOMER_ID = "CUSTOMER_ID";
	public static final String STAFF_ID = "STAFF_ID";
	public static final String DELIVERY_ID = "DELIVERY_ID";
	public static final String VAT = "VAT";
	/** Id Cashier */
	public static final String CASHIER_ID = "CASHIER_ID";
	/** Tien don hang (chua tinh VAT) */
	public static final String AMOUNT = "AMOUNT";
	/** Tong tien chiet khau */
	public static final String DISCOUNT = "DISCOUNT";
	
	/** Tong tien don hang (da tinh VAT) */
	public static final String TOTAL = "TOTAL";
	
	public static final String ORDER_SOURCE = "ORDER_SOURCE";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String FROM_SALE_ORDER_ID = "FROM_SALE_ORDER_ID";
	public static final String TOTAL_WEIGHT = "TOTAL_WEIGHT";
	public static final String CREATE_USER = "CREATE_USER";
	public static final String UPDATE_USER = "UPDATE_USER";
	public static final String CREATE_DATE = "CREATE_DATE";
	public static final String UPDATE_DATE = "UPDATE_DATE";
	public static final String IS_VISIT_PLAN = "IS_VISIT_PLAN";
	public static final String PRIORITY = "PRIORITY";
	public static final String DELIVERY_DATE = "DELIVERY_DATE";
	public static final String TIME_PRINT = "TIME_PRINT";
	public static final String DESTROY_CODE = "DESTROY_CODE";
	/** ID kenh ban hang */
	public static final String CHANNEL_ID = "CHANNEL_ID";
	/** Tong tien don hang chua tinh ck */
	public static final String ORIGINAL_AMOUNT = "ORIGINAL_AMOUNT";
	public static final String ROUTING_ID = "ROUTING_ID";
	public static final String VAT_PERCENT = "VAT_PERCENT";
	/** % chiet khau */
	public static final String DISCOUNT_PERCENT = "DISCOUNT_PERCENT";
	/** Kieu Chiet Khau & 0: % 1: Tien */
	public static final String DISCOUNT_TYPE = "DISCOUNT_TYPE";
	public static final String STAFF_OWNER_ID = "STAFF_OWNER_ID";
	// 0 binh thuong/1 tra khuyen
	public static final String TYPE_PROMOTION = "TYPE_PROMOTION";
	public static final String WAREHOUSE_ID = "WAREHOUSE_ID";
	public static final String PRINT_BATCH = "PRINT_BATCH";
	// Nhung nhom ban hang
	public static final String SALE_GROUP_ID = "SALE_GROUP_ID";
	public static final String STAFF_GROUP_ID = "STAFF_GROUP_ID";
	public static final String NOTE = "NOTE";
	public static final String DELIVERY_INFO = "DELIVERY_INFO";
	public static final String SKU = "SKU";
	
	/**
	 * Table that every query and update in this class targets.
	 */
	public static final String TABLE_NAME = "PO_CUSTOMER";
	/**
	 * An IN order lets initOrderDataRow write WAREHOUSE_ID; any other type drops it.
	 */
	public static final String ORDER_TYPE_IN = "IN";
	/**
	 * For an SO order, initOrderDataRow also copies orderDate into APPROVE_DATE.
	 */
	public static final String ORDER_TYPE_SO = "SO";
	
	/**
	 * Only DISCOUNT_TYPE_PERCENT (0) makes initOrderDataRow write DISCOUNT_PERCENT; with
	 * DISCOUNT_TYPE_MONEY (1) only DISCOUNT_TYPE and DISCOUNT are written.
	 */
	public static final int DISCOUNT_TYPE_PERCENT = 0;
	public static final int DISCOUNT_TYPE_MONEY = 1;

	/**
	 * Sets the inherited table fields; SYN_STATE is listed as a literal because no constant is
	 * declared for it.
	 */
	public PoCustomerDao(SQLiteDatabase mDB) {
		tableName = TABLE_NAME;

		columns = new String[] {PO_CUSTOMER_ID, SALE_ORDER_ID, SHOP_ID, WAREHOUSE_ID, ROUTING_ID, STAFF_OWNER_ID, STAFF_ID,
				CUSTOMER_ID, ORDER_DATE, ORDER_NUMBER, FROM_SALE_ORDER_ID, APPROVED, TYPE, ORDER_TYPE, ORDER_SOURCE, APPROVE_DATE, AMOUNT, DISCOUNT, VAT, VAT_PERCENT, TOTAL, DESCRIPTION, TOTAL_WEIGHT, IS_VISIT_PLAN, TYPE_PROMOTION,
				DESTROY_CODE, PRINT_BATCH, TIME_PRINT, CREATE_USER, UPDATE_USER, CREATE_DATE, UPDATE_DATE, DISCOUNT_PERCENT, DISCOUNT_TYPE, DELIVERY_DATE, SALE_GROUP_ID, STAFF_GROUP_ID, NOTE, SKU, "SYN_STATE"};

		// Appends the table name to the prefixes already held in dropSql and clearTableSql, so
		// tableName must be assigned first.
		dropSql = dropSql + tableName + ";";
		clearTableSql = clearTableSql + tableName + ";";

		database = mDB;
	}	
	
	/**
	 * Builds the full row, then drops ORDER_DATE so the stored order date is kept. The match is on
	 * PO_CUSTOMER_ID alone, whatever SYN_STATE holds. APPROVE_DATE is still filled from orderDate
	 * for SO orders, since that key is not removed.
	 */
	public long updateOrder(PoCustomer poCustomer) {
		ContentValues value = initOrderDataRow(poCustomer);
		value.remove(ORDER_DATE);
		return updateRows(value,
				"PO_CUSTOMER_ID = ? ", new String[] { ""
						+ poCustomer.poCustomerId });
	}
	
	/**
	 * Matches every row carrying this SALE_ORDER_ID, not only the first. Unlike updateOrder, a
	 * non-empty orderDate is written too.
	 */
	public long updateBySaleOrderId(PoCustomer poCustomer) {
		return updateRows(initOrderDataRow(poCustomer),
				"SALE_ORDER_ID = ? ",
				new String[] { "" + poCustomer.saleOrderId });
	}
	
	/**
	 * Uses the narrower update row with isUpdateSysState false, so the SYN_STATE written equals
	 * the one matched and the sync state is left as it was. Amounts, ids and visit flags that are
	 * zero or negative are not written, and the stored values stay.
	 */
	@Override
	public long update(BaseDto model) {
		PoCustomer priceShopPosition = (PoCustomer) model;
		return updateRows(
				initOrderUpdateRow(priceShopPosition, false),
				"PO_CUSTOMER_ID = ? AND SYN_STATE = ?",
				new String[] { "" + priceShopPosition.poCustomerId,
						"" + priceShopPosition.synState });
	}	
	
	/**
	 * Deletes only when the stored SYN_STATE equals the model's; with a mismatched synState,
	 * nothing is deleted.
	 */
	@Override
	public long delete(BaseDto model) {
		PoCustomer priceShopPosition = (PoCustomer) model;
		return deleteRows(
				"PO_CUSTOMER_ID = ? AND SYN_STATE = ?",
				new String[] { "" + priceShopPosition.poCustomerId,
						"" + priceShopPosition.synState });
	}
	
	/**
	 * Ids and strings are written only when set: an id of 0 or below, or a null or empty string,
	 * leaves that column out of the row. AMOUNT, TOTAL, DISCOUNT and the flag fields are always
	 * written, even when zero.
	 */
	private ContentValues initOrderDataRow(PoCustomer poCustor) {
		ContentValues value = new ContentValues();
		if (poCustor.poCustomerId > 0) {
			value.put(PO_CUSTOMER_ID, poCustor.poCustomerId);
		}
		if (poCustor.saleOrderId > 0) {
			value.put(SALE_ORDER_ID, poCustor.saleOrderId);
		}
		if (poCustor.shopId > 0) {
			value.put(SHOP_ID, poCustor.shopId);
		}
		if (!StringUtils.isNullOrEmpty(poCustor.orderNumber)) {
			value.put(ORDER_NUMBER, poCustor.orderNumber);
		}
		if (!StringUtils.isNullOrEmpty(poCustor.orderDate)) {
			value.put(ORDER_DATE, poCustor.orderDate);
		}
		if (poCustor.customerId > 0) {
			value.put(CUSTOMER_ID, poCustor.customerId);
		}
		if (poCustor.staffId > 0) {
			value.put(STAFF_ID, poCustor.staffId);
		}
		// WAREHOUSE_ID needs both an IN order and a positive warehouse; an SO order with
		// warehouseId 5 writes no warehouse.
		if (ORDER_TYPE_IN.equals(poCustor.orderType) && poCustor.warehouseId > 0) {
			value.put(WAREHOUSE_ID, poCustor.warehouseId);
		}
		if (!StringUtils.isNullOrEmpty(poCustor.deliveryId)) {
			value.put(DELIVERY_ID, poCustor.deliveryId);
		}
		value.put(AMOUNT, poCustor.amount);
		value.put(TOTAL, poCustor.total);
		if (!StringUtils.isNullOrEmpty(poCustor.createUser)) {
			value.put(CREATE_USER, poCustor.createUser);
		}
		if (!StringUtils.isNullOrEmpty(poCustor.createDate)) {
			value.put(CREATE_DATE, poCustor.createDate);
		}
		// A null orderType is stored as an empty string. For SO, APPROVE_DATE takes orderDate even
		// when it is null or empty, whereas ORDER_DATE above was skipped in that case.
		if (poCustor.orderType != null) {
			value.put(ORDER_TYPE, poCustor.orderType);
			if (poCustor.orderType.equals(ORDER_TYPE_SO)) {
				value.put(APPROVE_DATE, poCustor.orderDate);
			}
		} else {
			value.put(ORDER_TYPE, "");
		}
		// A null update user, update date or delivery date is written as an empty string instead
		// of being left out, so each update through this builder overwrites these columns.
		if (poCustor.updateUser != null) {
			value.put(UPDATE_USER, poCustor.updateUser);
		} else {
			value.put(UPDATE_USER, "");
		}
		if (poCustor.updateDate != null) {
			value.put(UPDATE_DATE, poCustor.updateDate);
		} else {
			value.put(UPDATE_DATE, "");
		}
		if (poCustor.deliveryDate != null) {
			value.put(DELIVERY_DATE, poCustor.deliveryDate);
		} else {
			value.put(DELIVERY_DATE, "");
		}
		value.put(TYPE, poCustor.type);
		value.put(IS_VISIT_PLAN, poCustor.isVisitPlan);
		value.put(ORDER_SOURCE, poCustor.orderSource);
		value.put(APPROVED, poCustor.approved);
		value.put("SYN_STATE", poCustor.synState);
		value.put(TOTAL_WEIGHT, poCustor.totalWeight);
		value.put(ROUTING_ID, poCustor.routingId);
		value.put(SALE_GROUP_ID, poCustor.saleGroupId);
		value.put(STAFF_GROUP_ID, poCustor.staffGroupId);
		value.put(STAFF_OWNER_ID, poCustor.staffOwnerId);
		// A negative typePromotion leaves TYPE_PROMOTION out of the row.
		if (poCustor.typePromotion >= 0) {
			value.put(TYPE_PROMOTION, poCustor.typePromotion);
		}

		// When typePromotion is 2, neither DISCOUNT_TYPE nor DISCOUNT_PERCENT is written.
		// Otherwise, typePromotion 0 with discountType 1 writes DISCOUNT_TYPE=1 and no percent,
		// while discountType 0 also writes DISCOUNT_PERCENT.
		if (poCustor.typePromotion != 2) {
			value.put(DISCOUNT_TYPE, poCustor.discountType);
			if (poCustor.discountType == DISCOUNT_TYPE_PERCENT) {
				value.put(DISCOUNT_PERCENT, poCustor.discountPercent);
			}
		}

		value.put(DISCOUNT, poCustor.discount);
		if (!StringUtils.isNullOrEmpty(poCustor.note)) {
			value.put(NOTE, poCustor.note);
		}

		return value;
	}
	
	/**
	 * Writes a field only when it is positive or non-null, so this path cannot set AMOUNT, TOTAL
	 * or DISCOUNT to zero. UPDATE_DATE and SYN_STATE are always written.
	 */
	private ContentValues initOrderUpdateRow(PoCustomer poCustomer, boolean isUpdateSysState) {
		ContentValues value = new ContentValues();

		if (!StringUtils.isNullOrEmpty(poCustomer.deliveryId)) {
			value.put(DELIVERY_ID, poCustomer.deliveryId);
		}

		if (poCustomer.amount > 0) {
			value.put(AMOUNT, poCustomer.amount);
		}

		if (poCustomer.total > 0) {
			value.put(TOTAL, poCustomer.total);
		}

		if (poCustomer.warehouseId > 0) {
			value.put(WAREHOUSE_ID, poCustomer.warehouseId);
		}
		
		if (poCustomer.invoiceNumber != null) {
		}
		
		if (poCustomer.updateUser != null) {
			value.put(UPDATE_USER, poCustomer.updateUser);
		}

		// A null updateDate becomes an empty string, while a null updateUser is simply omitted.
		if (poCustomer.updateDate != null) {
			value.put(UPDATE_DATE, poCustomer.updateDate);
		} else {
			value.put(UPDATE_DATE, "");
		}

		if (poCustomer.discount > 0) {
			value.put(DISCOUNT, poCustomer.discount);
		}

		if (poCustomer.isVisitPlan > 0) {
			value.put(IS_VISIT_PLAN, poCustomer.isVisitPlan);
		}

		// When the flag is true, SYN_STATE is forced to 1 regardless of the model; the only caller
		// here, update, passes false.
		if (isUpdateSysState) {
			value.put("SYN_STATE", 1);
		} else {
			value.put("SYN_STATE", poCustomer.synState);
		}

		if (poCustomer.staffOwnerId > 0) {
			value.put(STAFF_OWNER_ID, poCustomer.staffOwnerId);
		}

		return value;
	}

	/**
	 * Inserts the full row from initOrderDataRow, so ids of 0 or below are not written into the
	 * new row.
	 */
	@Override
	public long insert(BaseDto model) {
		PoCustomer priceShopPosition = (PoCustomer) model;
		return insertRow(null,initOrderDataRow(priceShopPosition));
	}
	
	/**
	 * Changes only APPROVED; every other column of the matching row is kept, and SYN_STATE is not
	 * part of the match.
	 */
	public long updateApproved(String poCustomerID, int state) {
		ContentValues value = new ContentValues();
		value.put(APPROVED, state);

		return updateRows(value,
				"PO_CUSTOMER_ID = ? ", new String[] { ""
						+ poCustomerID });
	}
	
	/**
	 * Returns -1 when no row matches or the query throws, since the exception is logged rather
	 * than rethrown. If several rows share the sale order, the first row the cursor returns is
	 * used.
	 */
	public long getPoCustomerIdBySaleOrderId(long saleOrderId) {
		long poCustomerId = -1;

		Cursor c = null;

		StringBuffer requestSql = new StringBuffer();

		ArrayList<String> params = new ArrayList<String>();

		requestSql.append(" SELECT PO_CUSTOMER_ID ");
		requestSql.append(" FROM PO_CUSTOMER ");
		requestSql.append(" WHERE SALE_ORDER_ID = ? ");

		params.add("" + saleOrderId);

		try {
			c = rawQuery(requestSql.toString(), params);
			if (c != null && c.moveToFirst()) {
				poCustomerId = c.getLong(c.getColumnIndex(PO_CUSTOMER_ID));
			}

		} catch (Exception ex) {
			DebugLog.logStackTrace(ex);
		} finally {
			// Closes the cursor on every path; a failure while closing is logged, and the id found
			// so far is still returned.
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}

		return poCustomerId;
	}
}
