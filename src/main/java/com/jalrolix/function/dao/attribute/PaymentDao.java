/*
 * Writes PAYMENT rows from OrderDeliveryList objects through BaseDao's insertRow, updateRows and
 * deleteRows. Every write builds its values in initDataRow, which takes SHOP_ID from the logged-in
 * user's profile in GlobalInfo rather than from the object. insertPayment first gets a new id from
 * IdGenerator, stores it on the object and then inserts. update and delete find their row by that
 * PAYMENT_ID. The database comes either from the DatabaseManager singleton or from the caller.
 */
package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;

import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.function.dto.debit.OrderDeliveryList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * PAYMENT
 */
public class PaymentDao extends BaseDao {
	public static final String COL_SHOP_ID = "SHOP_ID";
	public static final int VALUE_ONE_A = 1;
	public static final int VALUE_ONE_B = 1;
	public static final int VALUE_TWO_A = 2;
	public static final int VALUE_TWO_B = 2;
	public static final String CODE_TN = "TN";
	public static final String CODE_XN = "XN";
	public static final String CODE_HT = "HT";
	public static final int VALUE_ZERO = 0;
	public static final int VALUE_ONE_C = 1;

	public static final String TABLE_NAME = "PAYMENT";
	public static final String COL_PAYMENT_ID = "PAYMENT_ID";

	public static final String COL_PAYMENT_NUMBER = "PAYMENT_NUMBER";

	public static final String COL_TOTAL_PAYMENT_AMOUNT = "TOTAL_PAYMENT_AMOUNT";

	public static final String COL_TOTAL_DISCOUNT = "TOTAL_DISCOUNT";

	public static final String COL_NOTE = "NOTE";

	public static final String COL_OBJECT_TYPE = "OBJECT_TYPE";

	public static final String COL_PAYMENT_TYPE = "PAYMENT_TYPE";

	public static final String COL_PAYMENT_DATE = "PAYMENT_DATE";

	public static final String COL_PAYMENT_METHOD = "PAYMENT_METHOD";

	public static final String COL_IS_AUTO = "IS_AUTO";

	public static final String COL_CREATE_USER = "CREATE_USER";

	public static final String COL_UPDATE_USER = "UPDATE_USER";

	public static final String COL_CREATE_DATE = "CREATE_DATE";

	public static final String COL_UPDATE_DATE = "UPDATE_DATE";

	public static final String COL_SALE_GROUP_ID = "SALE_GROUP_ID";

	/**
	 * Uses the shared database from DatabaseManager; the second constructor instead writes to a
	 * handle the caller passes in.
	 */
	public PaymentDao() {
		this.tableName = TABLE_NAME;
		// Column list kept for BaseDao; SYN_STATE has no constant of its own.
		this.columns = new String[] { COL_PAYMENT_ID, COL_PAYMENT_NUMBER,
				COL_TOTAL_PAYMENT_AMOUNT, COL_TOTAL_DISCOUNT, COL_NOTE,
				COL_PAYMENT_TYPE, COL_OBJECT_TYPE, COL_PAYMENT_DATE,
				COL_PAYMENT_METHOD, COL_IS_AUTO, COL_CREATE_DATE,
				COL_UPDATE_DATE, COL_CREATE_USER, COL_UPDATE_USER,
				COL_SALE_GROUP_ID, COL_SHOP_ID, "SYN_STATE" };
		createSql += tableName + ";";
		dropSql += tableName + ";";
		this.database = DatabaseManager.getInstance().getDatabase();
	}
	
	public PaymentDao(SQLiteDatabase db) {
		this.tableName = TABLE_NAME;
		this.columns = new String[] { COL_PAYMENT_ID, COL_PAYMENT_NUMBER,
				COL_TOTAL_PAYMENT_AMOUNT, COL_TOTAL_DISCOUNT, COL_NOTE,
				COL_PAYMENT_TYPE, COL_OBJECT_TYPE, COL_PAYMENT_DATE,
				COL_PAYMENT_METHOD, COL_IS_AUTO, COL_CREATE_DATE,
				COL_UPDATE_DATE, COL_CREATE_USER, COL_UPDATE_USER,
				COL_SALE_GROUP_ID, COL_SHOP_ID, "SYN_STATE" };
		createSql += tableName + ";";
		dropSql += tableName + ";";
		this.database = db;
	}

	@Override
	protected long insert(BaseDto dto) {
		// The cast throws ClassCastException unless the object is an OrderDeliveryList.
		OrderDeliveryList payment = (OrderDeliveryList) dto;
		ContentValues value = initDataRow(payment);
		return insertRow(null, value);
	}

	@Override
	public long update(BaseDto dto) {
		OrderDeliveryList payment = (OrderDeliveryList) dto;
		// Every column is rewritten, including SHOP_ID, which is taken from the current profile,
		// and PAYMENT_ID, which is set to its own value.
		ContentValues value = initDataRow(payment);
		// String concatenation turns the id into the bound text. For example, id 42 gives params
		// {"42"} for "PAYMENT_ID = ?".
		String[] params = { "" + payment.getPaymentId() };
		return updateRows(value, COL_PAYMENT_ID + " = ?", params);
	}

	@Override
	public long delete(BaseDto dto) {
		OrderDeliveryList payment = (OrderDeliveryList) dto;
		String[] params = { "" + payment.getPaymentId() };
		// Only the object's payment id selects the rows to remove; its other fields are ignored.
		return deleteRows(COL_PAYMENT_ID + " = ?", params);
	}
	
	private ContentValues initDataRow(OrderDeliveryList dto) {
		ContentValues editedValues = new ContentValues();
		editedValues.put(COL_PAYMENT_ID, dto.getPaymentId());
		editedValues.put(COL_PAYMENT_NUMBER, dto.getPaymentNumber());
		editedValues.put(COL_TOTAL_PAYMENT_AMOUNT,
				dto.getTotalPaymentAmount());
		editedValues.put(COL_TOTAL_DISCOUNT, dto.getTotalDiscount());
		editedValues.put(COL_NOTE, dto.getNote());
		editedValues.put(COL_OBJECT_TYPE, dto.getObjectType());
		editedValues.put(COL_PAYMENT_TYPE, dto.getPaymentType());
		editedValues.put(COL_PAYMENT_DATE, dto.getPaymentDate());
		editedValues.put(COL_PAYMENT_METHOD, dto.getPaymentMethod());
		editedValues.put(COL_IS_AUTO, dto.getIsAuto());
		editedValues.put(COL_CREATE_USER, dto.getCreateUser());
		editedValues.put(COL_UPDATE_USER, dto.getUpdateUser());
		editedValues.put(COL_CREATE_DATE, dto.getCreateDate());
		editedValues.put(COL_UPDATE_DATE, dto.getUpdateDate());
		editedValues.put(COL_SALE_GROUP_ID, dto.getSaleGroupId());
		// GlobalInfo must hold a profile with user info, because each link of this chain is
		// dereferenced without a check.
		editedValues.put(COL_SHOP_ID, GlobalInfo.getInstance().getProfile()
				.getUserInfo().shopId);
		return editedValues;
	}

	public long insertPayment(OrderDeliveryList dto) {
		// Asks IdGenerator for the next id of the PAYMENT table, using this DAO's database.
		long orderDetailId = new IdGenerator(database)
				.generateId(PaymentDao.TABLE_NAME);
		// The id is set on the caller's object before insert, so initDataRow writes it and the
		// caller can read it afterwards.
		dto.setPaymentId(orderDetailId);
		// Returns whatever insertRow returns, not the generated id.
		return insert(dto);
	}
}
