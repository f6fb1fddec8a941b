/*
 * Maps PoCustomerDetail order lines to rows of PO_CUSTOMER_DETAIL through the inherited BaseDao
 * helpers. initDetailDataRow builds the row for insert, update and updateDetail, skipping product
 * columns when there is no product and skipping negative discount fields. initDetailUpdateRow
 * writes a fixed set of columns with no checks and feeds updateNotSynced. Updates and deletes by
 * model match on the detail id plus the model's synState; updateNotSynced matches only rows whose
 * SYN_STATE is 0. deleteDetailsByPoCustomerId removes all lines of one order at once.
 */
package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.function.dto.debit.PoCustomerDetail;
import com.jalrolix.utils.StringUtils;

public class PoCustomerDetailDao extends BaseDao {
	/** Id po_customer_detail */
	public static final String PO_CUSTOMER_DETAIL_ID = "PO_CUSTOMER_DETAIL_ID";
	/** Id sanpham */
	public static final String PRODUCT_ID = "PRODUCT_ID";
	public static final String FROM_PRODUCT_ID="FROM_PRODUCT_ID";
	public static final String CONVFACT = "CONVFACT";
	/** SL */
	public static final String QUANTITY = "QUANTITY";
	/** SL hang (qtth) */
	public static final String QUANTITY_PACKAGE = "QUANTITY_PACKAGE";
	/** PriceId */
	public static final String PRICE_ID = "PRICE_ID";
	/** % chiet khau */
	public static final String DISCOUNT_PERCENT = "DISCOUNT_PERCENT";
	/** Tien chiet khau */
	public static final String DISCOUNT = "DISCOUNT";
	/** Kieu Chiet Khau & 0: % 1: Tien */
	public static final String DISCOUNT_TYPE = "DISCOUNT_TYPE";
	/** 0: Mua 1: KM tu dong 2: KM do SP mua 3: KM Do NH mua */
	public static final String IS_FREE_ITEM = "IS_FREE_ITEM";
	/** Code Promotion */
	public static final String PROGRAM_CODE = "PROGRAM_CODE";
	/** Type Promotion */
	public static final String PROGRAM_TYPE = "PROGRAM_TYPE";
	/** Tien the hien */
	public static final String AMOUNT = "AMOUNT";
	/** Id po_customer */
	public static final String PO_CUSTOMER_ID = "PO_CUSTOMER_ID";
	/** Gia co VAT */
	public static final String PRICE = "PRICE";
	/** gia khong vat (gia don vi) (hang) */
	public static final String PRICE_PACKAGE = "PRICE_PACKAGE";
	public static final String CREATE_USER = "CREATE_USER";
	public static final String UPDATE_USER = "UPDATE_USER";
	public static final String CREATE_DATE = "CREATE_DATE";
	public static final String UPDATE_DATE = "UPDATE_DATE";
	/** Ngay order */
	public static final String ORDER_DATE = "ORDER_DATE";
	public static final String MAX_QUANTITY_FREE = "MAX_QUANTITY_FREE";
	public static final String SHOP_ID = "SHOP_ID";
	public static final String STAFF_ID = "STAFF_ID";
	public static final String VAT = "VAT";
	/** Trong luong quy doi */
	public static final String TOTAL_WEIGHT = "TOTAL_WEIGHT";
	public static final String INVOICE_ID = "INVOICE_ID";
	/** Gia khong VAT */
	public static final String PRICE_NOT_VAT = "PRICE_NOT_VAT";
	public static final String MAX_AMOUNT_FREE = "MAX_AMOUNT_FREE";
	public static final String PROGRAME_TYPE_CODE = "PROGRAME_TYPE_CODE";
	public static final String ORIGINAL_AMOUNT = "ORIGINAL_AMOUNT";
	
	public static final String MULTIPLE_VALUE = "MULTIPLE_VALUE";
	public static final String TABLE_NAME = "PO_CUSTOMER_DETAIL";
	public static final String TOTAL = "TOTAL";
	public static final String ROUTING_ID = "ROUTING_ID";
	
	
	
	/**
	 * tableName must be set before dropSql and clearTableSql, because both append it to their
	 * inherited prefixes.
	 */
	public PoCustomerDetailDao(SQLiteDatabase mDB) {
		columns = new String[] {PO_CUSTOMER_DETAIL_ID, SHOP_ID, STAFF_ID, ROUTING_ID, PO_CUSTOMER_ID, ORDER_DATE, PRODUCT_ID, IS_FREE_ITEM, QUANTITY,
				QUANTITY_PACKAGE, TOTAL_WEIGHT, PRICE_ID, PRICE, PRICE_PACKAGE, AMOUNT, DISCOUNT_PERCENT, DISCOUNT, DISCOUNT_TYPE, PROGRAM_TYPE, PROGRAM_CODE, CREATE_USER, UPDATE_USER, CREATE_DATE, UPDATE_DATE, CONVFACT, MAX_AMOUNT_FREE,
				MAX_QUANTITY_FREE, PROGRAME_TYPE_CODE, FROM_PRODUCT_ID, "SYN_STATE"};
		tableName = TABLE_NAME;
		dropSql = dropSql + tableName + ";";
		clearTableSql = clearTableSql + tableName + ";";

		database = mDB;
	}	
	
	@Override
	public long insert(BaseDto model) {
		// The row comes from initDetailDataRow, so PO_CUSTOMER_DETAIL_ID is written as given, even
		// 0.
		PoCustomerDetail poCustomerDetail = (PoCustomerDetail) model;
		return insertRow(null, initDetailDataRow(poCustomerDetail));
	}
	
	
	/**
	 * Same row and filter as update; it differs only in returning an int.
	 */
	public int updateDetail(PoCustomerDetail poCustomerDetail) {
		String[] params = new String[] { "" + poCustomerDetail.poCustomerDetailId,	"" + poCustomerDetail.synState };
		return updateRows(initDetailDataRow(poCustomerDetail),
				"PO_CUSTOMER_DETAIL_ID = ? AND SYN_STATE = ? ", params);
	}
	
	
	/**
	 * Matches on detail id and the model's synState, so a line whose stored SYN_STATE differs is
	 * left unchanged.
	 */
	@Override
	public long update(BaseDto model) {
		PoCustomerDetail poCustomerDetail = (PoCustomerDetail) model;
		String[] params = new String[] { "" + poCustomerDetail.poCustomerDetailId,	"" + poCustomerDetail.synState };
		return updateRows(initDetailDataRow(poCustomerDetail),
				"PO_CUSTOMER_DETAIL_ID = ? AND SYN_STATE = ? ", params);
	}
	
	/**
	 * Matches only lines still at SYN_STATE 0, whatever the model's synState is. With
	 * isUpdateSynState true the row is marked 1, so a second call for the same id matches nothing.
	 */
	public int updateNotSynced(BaseDto model, boolean isUpdateSynState) {
		PoCustomerDetail poCustomerDetail = (PoCustomerDetail) model;
		String[] params = new String[] { "" + poCustomerDetail.poCustomerDetailId };
		return updateRows(
				initDetailUpdateRow(poCustomerDetail, isUpdateSynState),
				"PO_CUSTOMER_DETAIL_ID = ? AND SYN_STATE = 0 ",
				params);
	}
	
	
	/**
	 * Deletes only when both the id and the stored SYN_STATE equal the model's values.
	 */
	@Override
	public long delete(BaseDto model) {
		PoCustomerDetail poCustomerDetail =	(PoCustomerDetail) model;
		String[] params = new String[] { "" + poCustomerDetail.poCustomerDetailId,	"" + poCustomerDetail.synState };
		return deleteRows("PO_CUSTOMER_DETAIL_ID = ? AND SYN_STATE = ? ",	params);
	}
	
	
	/**
	 * Detail id and order id are always written. The product block needs productId above 0, so a
	 * line without a product keeps no quantity, price or weight columns.
	 */
	private ContentValues initDetailDataRow(PoCustomerDetail poCustomerDetail) {
		ContentValues value = new ContentValues();

		value.put(PO_CUSTOMER_DETAIL_ID, poCustomerDetail.poCustomerDetailId);
		value.put(PO_CUSTOMER_ID, poCustomerDetail.poCustomerId);
		if (poCustomerDetail.productId > 0) {
			value.put(PRODUCT_ID, poCustomerDetail.productId);
			value.put(CONVFACT, poCustomerDetail.convfact);
			value.put(QUANTITY, poCustomerDetail.quantity);
			value.put(QUANTITY_PACKAGE, poCustomerDetail.quantityPackage);
			value.put(PRICE_ID, poCustomerDetail.priceId);
			// AMOUNT is written only for isFreeItem 0; a line with isFreeItem 1 keeps no AMOUNT,
			// even with productId 12.
			if (poCustomerDetail.isFreeItem == 0) {
				value.put(AMOUNT, poCustomerDetail.amount);
			}
			value.put(PRICE, poCustomerDetail.price);
			value.put(PRICE_PACKAGE, poCustomerDetail.pricePackage);
			value.put(TOTAL_WEIGHT, poCustomerDetail.totalWeight);
			value.put(MAX_QUANTITY_FREE, poCustomerDetail.maxQuantityFree);
		}
		value.put(IS_FREE_ITEM, poCustomerDetail.isFreeItem);
		if (!StringUtils.isNullOrEmpty(poCustomerDetail.programCode)) {
			value.put(PROGRAM_CODE, poCustomerDetail.programCode);
		}
		// PROGRAM_TYPE needs both isFreeItem 1 and a programType of 0 or more; other free-item
		// values leave it out.
		if (poCustomerDetail.isFreeItem == 1 && poCustomerDetail.programType >= 0) {
			value.put(PROGRAM_TYPE, poCustomerDetail.programType);
		}
		value.put(MAX_AMOUNT_FREE, poCustomerDetail.maxAmountFree);
		if (!StringUtils.isNullOrEmpty(poCustomerDetail.programeTypeCode)) {
			value.put(PROGRAME_TYPE_CODE, poCustomerDetail.programeTypeCode);
		}
		// A negative discount percent, amount or type leaves that column out; 0 is still written.
		if (poCustomerDetail.discountPercent >= 0) {
			value.put(DISCOUNT_PERCENT, poCustomerDetail.discountPercent);
		}
		if (poCustomerDetail.discountAmount >= 0) {
			value.put(DISCOUNT, poCustomerDetail.discountAmount);
		}
		if (poCustomerDetail.discountType >= 0) {
			value.put(DISCOUNT_TYPE, poCustomerDetail.discountType);
		}
		// Users, dates, shop, staff and routing are copied as they are, including null or zero
		// values.
		value.put(CREATE_USER, poCustomerDetail.createUser);
		value.put(UPDATE_USER, poCustomerDetail.updateUser);
		value.put(CREATE_DATE, poCustomerDetail.createDate);
		value.put(UPDATE_DATE, poCustomerDetail.updateDate);
		value.put(ORDER_DATE, poCustomerDetail.orderDate);
		value.put("SYN_STATE", poCustomerDetail.synState);
		value.put(SHOP_ID, poCustomerDetail.shopId);
		value.put(STAFF_ID, poCustomerDetail.staffId);
		value.put(ROUTING_ID, poCustomerDetail.routingId);
		// FROM_PRODUCT_ID is written only when positive.
		if(poCustomerDetail.fromProductId > 0){
			value.put(FROM_PRODUCT_ID, poCustomerDetail.fromProductId);
		}

		return value;
	}
	
	/**
	 * Writes every listed column with no checks, so zero and null values overwrite stored ones.
	 * QUANTITY comes from orderQuantity, not quantity, and VAT and PRICE_NOT_VAT are written here
	 * but not by initDetailDataRow.
	 */
	public ContentValues initDetailUpdateRow(
			PoCustomerDetail poCustomerDetail, boolean isUpdateSysState) {
		ContentValues value = new ContentValues();

		value.put(PO_CUSTOMER_DETAIL_ID, poCustomerDetail.poCustomerDetailId);
		value.put(PRODUCT_ID, poCustomerDetail.productId);
		value.put(QUANTITY, poCustomerDetail.orderQuantity);
		value.put(PRICE_ID, poCustomerDetail.priceId);
		value.put(DISCOUNT_PERCENT, poCustomerDetail.discountPercent);
		value.put(DISCOUNT, poCustomerDetail.discountAmount);
		value.put(IS_FREE_ITEM, poCustomerDetail.isFreeItem);
		value.put(PROGRAM_CODE, poCustomerDetail.programCode);
		value.put(AMOUNT, poCustomerDetail.amount);
		value.put(PO_CUSTOMER_ID, poCustomerDetail.poCustomerId);
		value.put(PRICE, poCustomerDetail.price);
		value.put(CREATE_USER, poCustomerDetail.createUser);
		value.put(UPDATE_USER, poCustomerDetail.updateUser);
		value.put(CREATE_DATE, poCustomerDetail.createDate);
		value.put(UPDATE_DATE, poCustomerDetail.updateDate);
		value.put(ORDER_DATE, poCustomerDetail.orderDate);
		value.put(SHOP_ID, poCustomerDetail.shopId);
		value.put(STAFF_ID, poCustomerDetail.staffId);
		value.put(MAX_QUANTITY_FREE, poCustomerDetail.maxQuantityFree);
		value.put(VAT, poCustomerDetail.vat);
		value.put(PRICE_NOT_VAT, poCustomerDetail.priceNotVat);
		value.put(TOTAL_WEIGHT, poCustomerDetail.totalWeight);
		value.put(MAX_AMOUNT_FREE, poCustomerDetail.maxAmountFree);
		value.put(PROGRAME_TYPE_CODE, poCustomerDetail.programeTypeCode);

		// A true flag sets SYN_STATE to 1; otherwise the model's value is kept.
		if (isUpdateSysState) {
			value.put("SYN_STATE", 1);
		} else {
			value.put("SYN_STATE", poCustomerDetail.synState);
		}

		return value;
	}
	
	/**
	 * Deletes every detail line of the given PO_CUSTOMER_ID, whatever its SYN_STATE, and returns
	 * what deleteRows returns.
	 */
	public int deleteDetailsByPoCustomerId(long soID) {
		ArrayList<String> params = new ArrayList<String>();
		params.add(String.valueOf(soID));
		return deleteRows("PO_CUSTOMER_ID = ? ", params
				.toArray(new String[params.size()]));
	}
	
}
