/*
 * Writes PAYMENT_DETAIL rows from OrderTaxList objects through BaseDao's insertRow, updateRows and
 * deleteRows. Each row links a PAYMENT_ID and a DEBIT_VOUCHER_ID to an amount and a discount.
 * initDataRow builds every row and fills SHOP_ID from the logged-in user's profile in GlobalInfo.
 * insertPaymentDetail takes a new id from IdGenerator, stores it on the object and inserts it,
 * while update and delete match rows by PAYMENT_DETAIL_ID.
 */
package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;

import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.function.dto.debit.OrderTaxList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * PAYMENT DETAIL
 */
public class PaymentDetailDao extends BaseDao {
	public static final String COL_PAYMENT_DETAIL_ID = "PAYMENT_DETAIL_ID";

	public static final String COL_PAYMENT_ID = "PAYMENT_ID";

	public static final String COL_DEBIT_VOUCHER_ID = "DEBIT_VOUCHER_ID";

	public static final String COL_PAYMENT_AMOUNT = "PAYMENT_AMOUNT";

	public static final String COL_DISCOUNT = "DISCOUNT";

	public static final String COL_PAYMENT_DATE = "PAYMENT_DATE";

	public static final String COL_CREATE_USER = "CREATE_USER";

	public static final String COL_UPDATE_USER = "UPDATE_USER";

	public static final String COL_CREATE_DATE = "CREATE_DATE";

	public static final String COL_UPDATE_DATE = "UPDATE_DATE";

	public static final String COL_SALE_GROUP_ID = "SALE_GROUP_ID";

	public static final String COL_SHOP_ID = "SHOP_ID";

	public static final String TABLE_NAME = "PAYMENT_DETAIL";

	/**
	 * Uses DatabaseManager's shared database; the second constructor takes the handle from the
	 * caller.
	 */
	public PaymentDetailDao() {
		this.tableName = TABLE_NAME;
		// Column list kept for BaseDao; SYN_STATE has no constant of its own.
		this.columns = new String[] { COL_PAYMENT_DETAIL_ID, COL_PAYMENT_ID,
				COL_DEBIT_VOUCHER_ID, COL_PAYMENT_AMOUNT, COL_DISCOUNT,
				COL_PAYMENT_DATE, COL_CREATE_DATE, COL_UPDATE_DATE,
				COL_CREATE_USER,
				COL_UPDATE_USER, COL_SALE_GROUP_ID, COL_SHOP_ID,
				"SYN_STATE" };
		createSql += tableName + ";";
		dropSql += tableName + ";";
		this.database = DatabaseManager.getInstance().getDatabase();
	}
	
	public PaymentDetailDao(SQLiteDatabase db) {
		this.tableName = TABLE_NAME;
		this.columns = new String[] { COL_PAYMENT_DETAIL_ID, COL_PAYMENT_ID,
				COL_DEBIT_VOUCHER_ID, COL_PAYMENT_AMOUNT, COL_DISCOUNT,
				COL_PAYMENT_DATE, COL_CREATE_DATE, COL_UPDATE_DATE,
				COL_CREATE_USER,
				COL_UPDATE_USER, COL_SALE_GROUP_ID, COL_SHOP_ID,
				"SYN_STATE" };
		createSql += tableName + ";";
		dropSql += tableName + ";";
		this.database = db;
	}

	@Override
	protected long insert(BaseDto dto) {
		// The cast throws ClassCastException unless the object is an OrderTaxList.
		OrderTaxList payment = (OrderTaxList) dto;
		ContentValues value = initDataRow(payment);
		return insertRow(null, value);
	}

	@Override
	public long update(BaseDto dto) {
		OrderTaxList payment = (OrderTaxList) dto;
		// All columns are rewritten, so SHOP_ID becomes the current user's shop even if the row
		// held another value.
		ContentValues value = initDataRow(payment);
		// Concatenation gives the bound text. For example, id 7 gives {"7"} for "PAYMENT_DETAIL_ID
		// = ?".
		String[] params = { "" + payment.getPaymentDetailId() };
		return updateRows(value, COL_PAYMENT_DETAIL_ID + " = ?", params);
	}
	
	@Override
	public long delete(BaseDto dto) {
		OrderTaxList payment = (OrderTaxList) dto;
		String[] params = { "" + payment.getPaymentDetailId() };
		// Only PAYMENT_DETAIL_ID chooses the rows to delete.
		return deleteRows(COL_PAYMENT_DETAIL_ID + " = ?", params);
	}
	
	
	private ContentValues initDataRow(OrderTaxList dto) {
		ContentValues editedValues = new ContentValues();
		editedValues.put(COL_PAYMENT_DETAIL_ID, dto.getPaymentDetailId());
		editedValues.put(COL_PAYMENT_ID, dto.getPaymentId());
		editedValues.put(COL_DEBIT_VOUCHER_ID, dto.getDebitVoucherId());
		editedValues.put(COL_PAYMENT_AMOUNT, dto.getPaymentAmount());
		editedValues.put(COL_DISCOUNT, dto.getDiscount());
		editedValues.put(COL_PAYMENT_DATE, dto.getPaymentDate());
		editedValues.put(COL_CREATE_USER, dto.getCreateUserId());
		editedValues.put(COL_UPDATE_USER, dto.getUpdateUserId());
		editedValues.put(COL_CREATE_DATE, dto.getCreateDate());
		editedValues.put(COL_UPDATE_DATE, dto.getUpdateDate());
		editedValues.put(COL_SALE_GROUP_ID, dto.getSaleGroupId());
		// A profile with user info must be loaded in GlobalInfo, because each link of this chain
		// is dereferenced without a check.
		editedValues.put(COL_SHOP_ID, GlobalInfo.getInstance().getProfile()
				.getUserInfo().shopId);
		return editedValues;
	}

	public long insertPaymentDetail(OrderTaxList dto) {
		// Holds the new id generated for the PAYMENT_DETAIL table, using this DAO's database.
		long orderDetailId = new IdGenerator(database)
				.generateId(PaymentDetailDao.TABLE_NAME);
		// The id is stored on the caller's object before insert, so initDataRow writes it and the
		// caller sees it afterwards.
		dto.setPaymentDetailId(orderDetailId);
		return insert(dto);
	}
}
