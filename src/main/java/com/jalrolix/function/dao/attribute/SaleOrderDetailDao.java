/*
 * Stores sale-order detail lines and runs the product, price, stock, promotion and sales-history
 * queries that order screens ask for through Bundles. Writes turn a PriceDto into ContentValues,
 * either selectively in toContentValues or column by column in toSyncContentValues, and match rows
 * by detail id plus SYN_STATE. Each search appends SQL text and its bind values in lockstep, so a
 * clause that moves must take its params.add with it. The paged product searches first fetch a
 * page of priced products, then run a second query over that page's ids to attach promotion and
 * unit data to the matching items.
 */
package com.jalrolix.function.dao.attribute;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.Stopwatch2;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.dms.lite.R;
import com.jalrolix.function.dto.debit.PriceDto;
import com.jalrolix.function.dto.view.ItemPair;
import com.jalrolix.function.dto.view.OrderProductItem;
import com.jalrolix.function.dto.view.ProductListResult;
import com.jalrolix.function.dto.view.ProductPriceStock;
import com.jalrolix.function.dto.view.ProductStockView;
import com.jalrolix.function.dto.view.ReportData;
import com.jalrolix.function.dto.view.SalesHistory;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The column constants below serve two roles: they are the ContentValues keys in the writers, and
 * they are the exact aliases the cursor readers look up with getColumnIndex. Any query that feeds
 * readOrderItem, readPromotionItem or readOrderDetail must alias its columns with these same
 * spellings.
 */
@SuppressLint("SimpleDateFormat")
public class SaleOrderDetailDao extends BaseDao {
	// price package
	public static final String PRICE_PACKAGE = "PRICE_PACKAGE";
	public static final String CREATE_USER = "CREATE_USER";
	public static final String UPDATE_USER = "UPDATE_USER";
	public static final String CREATE_DATE = "CREATE_DATE";
	public static final String UPDATE_DATE = "UPDATE_DATE";
	public static final String ORDER_DATE = "ORDER_DATE";
	public static final String MAX_QUANTITY_FREE = "MAX_QUANTITY_FREE";
	public static final String SHOP_ID = "SHOP_ID";
	public static final String STAFF_ID = "STAFF_ID";
	/**
	 * VAT and PRICE_NOT_VAT are written only by toSyncContentValues. They are not in the columns
	 * array built by the constructor, and toContentValues never sets them.
	 */
	public static final String VAT = "VAT";
	public static final String TOTAL_WEIGHT = "TOTAL_WEIGHT";
	public static final String INVOICE_ID = "INVOICE_ID";
	public static final String PRICE_NOT_VAT = "PRICE_NOT_VAT";
	public static final String MAX_AMOUNT_FREE = "MAX_AMOUNT_FREE";
	/**
	 * Every mapper and query in this class uses this exact spelling, including the loadFreeItems
	 * sort expression, so the constant and the SQL literals must change together.
	 */
	public static final String PROGRAME_TYPE_CODE = "PROGRAME_TYPE_CODE";
	public static final String ORIGINAL_AMOUNT = "ORIGINAL_AMOUNT";
	public static final String MULTIPLE_VALUE = "MULTIPLE_VALUE";
	/**
	 * Becomes the inherited tableName in the constructor and is appended to createSql and dropSql.
	 * The raw SQL in the search methods names sale_order_detail literally rather than through this
	 * constant.
	 */
	public static final String TABLE_NAME = "SALE_ORDER_DETAIL";
	public static final String TOTAL = "TOTAL";
	public static final String ROUTING_ID = "ROUTING_ID";
	public static final String SALE_ORDER_DETAIL_ID = "SALE_ORDER_DETAIL_ID";
	public static final String PRODUCT_ID = "PRODUCT_ID";
	public static final String FROM_PRODUCT_ID = "FROM_PRODUCT_ID";
	/**
	 * Number of base units in one package. The readers compute a total as QUANTITY plus
	 * QUANTITY_PACKAGE times this value, and they use 1 when the cell is null or empty.
	 */
	public static final String CONVFACT = "CONVFACT";
	public static final String QUANTITY = "QUANTITY";
	public static final String QUANTITY_PACKAGE = "QUANTITY_PACKAGE";
	public static final String PRICE_ID = "PRICE_ID";
	/**
	 * DISCOUNT_PERCENT, DISCOUNT and DISCOUNT_TYPE use -1 in PriceDto to mean no value. The
	 * readers store -1 for an empty cell, and toContentValues only writes values of 0 or more.
	 */
	public static final String DISCOUNT_PERCENT = "DISCOUNT_PERCENT";
	public static final String DISCOUNT = "DISCOUNT";
	public static final String DISCOUNT_TYPE = "DISCOUNT_TYPE";
	/** 1: la hang khuyen mai */
	public static final String IS_FREE_ITEM = "IS_FREE_ITEM";
	public static final String PROGRAM_CODE = "PROGRAM_CODE";
	/**
	 * PROGRAM_TYPE is written by toContentValues only for free lines, so a regular line never sets
	 * it on that path.
	 */
	public static final String PROGRAM_TYPE = "PROGRAM_TYPE";
	public static final String AMOUNT = "AMOUNT";
	public static final String SALE_ORDER_ID = "SALE_ORDER_ID";
	public static final String PRICE = "PRICE";
	

	public SaleOrderDetailDao(SQLiteDatabase mDB) {

		// Registers the table's column names with the base DAO. SYN_STATE has no constant and is
		// spelled as a literal here, in every filter and in both ContentValues builders, so
		// renaming it means changing every literal.
		this.columns = new String[] { SALE_ORDER_DETAIL_ID, SHOP_ID, STAFF_ID,
				ROUTING_ID, SALE_ORDER_ID, ORDER_DATE, PRODUCT_ID,
				IS_FREE_ITEM, QUANTITY, QUANTITY_PACKAGE, TOTAL_WEIGHT,
				PRICE_ID, PRICE, PRICE_PACKAGE, AMOUNT, DISCOUNT_PERCENT,
				DISCOUNT, DISCOUNT_TYPE, PROGRAM_TYPE, PROGRAM_CODE,
				CREATE_USER, UPDATE_USER, CREATE_DATE, UPDATE_DATE, CONVFACT,
				MAX_AMOUNT_FREE, MAX_QUANTITY_FREE,PROGRAME_TYPE_CODE,
				FROM_PRODUCT_ID, "SYN_STATE" };
		this.tableName = TABLE_NAME;
		// createSql and dropSql come from BaseDao. Appending the table name and a semicolon
		// completes them for SALE_ORDER_DETAIL.
		createSql += tableName + ";";
		dropSql += tableName + ";";

		// The SQLCipher handle is kept for the inherited helpers. This class opens no connection
		// of its own.
		this.database = mDB;
	}

	/**
	 * Only a PriceDto is accepted; any other BaseDto fails the cast with ClassCastException before
	 * anything is written. Columns are chosen by toContentValues, so fields that hold sentinels,
	 * such as productId 0 or discount -1, are left out of the insert.
	 */
	@Override
	public long insert(BaseDto dto) {
		ContentValues value = toContentValues((PriceDto) dto);
		// The result of insertRow is passed back unchanged, with no check added here.
		return insertRow(null, value);
	}
	
	/**
	 * Update theo SALE_ORDER_DETAIL_ID va SYN_STATE
	 * @param priceDto
	 * @return
	 */
	public int updateDetail(PriceDto priceDto) {
		// Rewrites one detail row, but only while its SYN_STATE still equals the DTO's synState.
		// The same value is written back, so the state does not change. For example, a DTO with id
		// 15 and synState 0 updates row 15 only if that row is still 0. If the row has moved to 2,
		// nothing matches and 0 is returned. Fields that toContentValues skips keep their stored
		// values.
		ContentValues editedValues = toContentValues(priceDto);
		String filter = SALE_ORDER_DETAIL_ID + " = ? AND SYN_STATE = ? ";
		// Concatenating with "" turns the long id and the int state into the strings that
		// selection arguments require.
		String[] filterArgs = { "" + priceDto.saleOrderDetailId,
				"" + priceDto.synState };
		// The returned count is 0 when the id is unknown or the state has changed since the DTO
		// was read.
		return updateRows(editedValues, filter, filterArgs);
	}

	@Override
	public long update(BaseDto dto) {
		// Uses the same id-and-state match as updateDetail, exposed through the BaseDao signature.
		// The int row count from updateRows is widened to long.
		PriceDto priceDto = (PriceDto) dto;
		ContentValues editedValues = toContentValues(priceDto);
		String filter = SALE_ORDER_DETAIL_ID + " = ? AND SYN_STATE = ? ";
		String[] filterArgs = { "" + priceDto.saleOrderDetailId, "" + priceDto.synState };
		return updateRows(editedValues, filter, filterArgs);
	}
	
	/**
	 * Update dong chi tiet chua dong bo (SYN_STATE = 0)
	 * @param dto
	 * @return
	 */
	public int updateDetailWithSync(BaseDto dto, boolean newSyncState) {
		// Touches only rows still marked unsynced (SYN_STATE 0), whatever synState the DTO
		// carries. With newSyncState true the row is rewritten with SYN_STATE 1, so a second call
		// for the same id matches nothing and returns 0. With false, the DTO's own synState is
		// written. All columns come from toSyncContentValues, so null or -1 fields overwrite the
		// stored values.
		PriceDto priceDto = (PriceDto) dto;
		ContentValues value = toSyncContentValues(priceDto,newSyncState);
		// The state is fixed at 0 in the SQL text rather than bound, which is why only one
		// selection argument follows.
		String filter = SALE_ORDER_DETAIL_ID + " = ? AND SYN_STATE = 0 ";
		String[] filterArgs = { "" + priceDto.saleOrderDetailId };
		// Returns the count from updateRows; 0 means the row was missing or was already past state
		// 0.
		return updateRows(value, filter, filterArgs);
	}

	@Override
	public long delete(BaseDto dto) {
		// Deletes only rows that have both this detail id and the DTO's current SYN_STATE. A row
		// whose state changed after the DTO was read is kept, and the count is 0.
		PriceDto priceDto = (PriceDto) dto;
		String filter = SALE_ORDER_DETAIL_ID + " = ? AND SYN_STATE = ? ";
		String[] filterArgs = { "" + priceDto.saleOrderDetailId,
				"" + priceDto.synState };
		return deleteRows(filter, filterArgs);
	}

	/**
	 * @param priceDto
	 *            : one product info
	 * @return
	 */
	private ContentValues toContentValues(PriceDto priceDto) {
		// Builds the values for insert and update, leaving a column out whenever the DTO holds a
		// sentinel, so that an update keeps the stored value. The order id, detail id,
		// IS_FREE_ITEM, MAX_AMOUNT_FREE, the audit users and dates, ORDER_DATE, SYN_STATE,
		// SHOP_ID, STAFF_ID and ROUTING_ID are written on every call.
		ContentValues values = new ContentValues();
		values.put(SALE_ORDER_ID, priceDto.saleOrderId);
		// The detail id is written even on update, where it equals the value in the filter, so the
		// key is rewritten with itself.
		values.put(SALE_ORDER_DETAIL_ID, priceDto.saleOrderDetailId);

		// chi ghi thong tin san pham khi co productId
		if (priceDto.productId > 0) {
			// The product, quantity, price and weight columns in this block are written only when
			// productId is positive. A DTO with productId 0 writes none of them, so on update the
			// row keeps its stored product data.
			values.put(PRODUCT_ID, priceDto.productId);
			values.put(CONVFACT, priceDto.convfact);
			// QUANTITY here comes from the loose-unit quantity field, whereas toSyncContentValues
			// fills the same column from totalQuantity.
			values.put(QUANTITY, priceDto.quantity);
			values.put(QUANTITY_PACKAGE, priceDto.quantityPackage);
			values.put(PRICE_ID, priceDto.priceId);
			if (priceDto.isFreeItem == 0) {
				// AMOUNT is written only for non-free lines (isFreeItem 0). For a free line the
				// stored amount is left as it is.
				values.put(AMOUNT, priceDto.amount);
			}
			// Unit price and package price are written side by side, so readers can use either
			// with QUANTITY and QUANTITY_PACKAGE.
			values.put(PRICE, priceDto.price);
			values.put(PRICE_PACKAGE, priceDto.pricePackage);
			values.put(TOTAL_WEIGHT, priceDto.totalWeight);

			values.put(MAX_QUANTITY_FREE, priceDto.maxQuantityFree);
		}
		values.put(IS_FREE_ITEM, priceDto.isFreeItem);
		// orther info
		if (!StringUtils.isNullOrEmpty(priceDto.programCode)) {
			// A null or empty program code is not written, so updating with a blank code never
			// clears a stored one.
			values.put(PROGRAM_CODE, priceDto.programCode);
		}
		// PROGRAM_TYPE is written only for a free line with a non-negative type. A regular line,
		// or a type of -1, leaves the column untouched.
		if (priceDto.isFreeItem == 1 && priceDto.programType >= 0) {
			values.put(PROGRAM_TYPE, priceDto.programType);
		}
		// MAX_AMOUNT_FREE is written on every call, unlike the neighbouring promotion fields, so a
		// DTO holding 0 overwrites a stored amount.
		values.put(MAX_AMOUNT_FREE, priceDto.maxAmountFree);

		if (!StringUtils.isNullOrEmpty(priceDto.programeTypeCode)) {
			// The program type code follows the same rule as the program code: it is written only
			// when non-empty.
			values.put(PROGRAME_TYPE_CODE, priceDto.programeTypeCode);
		}
		// The three discount fields treat any negative value as absent. readOrderItem and
		// readPromotionItem store -1 for an empty cell, so a DTO that is read and written back
		// keeps the column empty instead of writing -1. A discount of exactly 0 is written.
		if (priceDto.discountPercent >= 0) {
			values.put(DISCOUNT_PERCENT, priceDto.discountPercent);
		}
		if (priceDto.discount >= 0) {
			values.put(DISCOUNT, priceDto.discount);
		}
		if (priceDto.discountType >= 0) {
			values.put(DISCOUNT_TYPE, priceDto.discountType);
		}

		// Audit and routing columns are copied as they are, including nulls, on every insert and
		// update.
		values.put(CREATE_USER, priceDto.createUser);
		values.put(UPDATE_USER, priceDto.updateUser);
		values.put(CREATE_DATE, priceDto.createDate);
		values.put(UPDATE_DATE, priceDto.updateDate);
		values.put(ORDER_DATE, priceDto.orderDate);
		// SYN_STATE comes from the DTO. Because updateDetail, update and delete filter on the same
		// value, writes through those methods leave the state unchanged.
		values.put("SYN_STATE", priceDto.synState);
		values.put(SHOP_ID, priceDto.shopId);
		values.put(STAFF_ID, priceDto.staffId);
		values.put(ROUTING_ID, priceDto.routingId);
		// FROM_PRODUCT_ID is set only for a positive id. A value of 0 means no source product and
		// leaves the column out.
		if (priceDto.fromProductId > 0) {
			values.put(FROM_PRODUCT_ID, priceDto.fromProductId);
		}
		return values;
	}
	
	/**
	 * Builds values for the sync path. Unlike toContentValues, it writes every listed column
	 * unconditionally, including -1 discounts, null codes and zero ids, and it adds VAT and
	 * PRICE_NOT_VAT. updateDetailWithSync uses it, filtered to unsynced rows.
	 */
	public ContentValues toSyncContentValues(PriceDto priceDto, boolean newSyncState){
		ContentValues values = new ContentValues();
		values.put(SALE_ORDER_DETAIL_ID, priceDto.saleOrderDetailId);
		values.put(PRODUCT_ID, priceDto.productId);
		// QUANTITY is filled from totalQuantity, the base-unit count, and readOrderDetail reads
		// the column back into totalQuantity, so the value round-trips between that reader and
		// this writer. For example, totalQuantity 29 (5 loose plus 2 packages of 12) is stored as
		// 29.
		values.put(QUANTITY, priceDto.totalQuantity);
		values.put(PRICE_ID, priceDto.priceId);
		values.put(DISCOUNT_PERCENT, priceDto.discountPercent);
		values.put(DISCOUNT, priceDto.discount);
		values.put(IS_FREE_ITEM, priceDto.isFreeItem);
		values.put(PROGRAM_CODE, priceDto.programCode);
		// AMOUNT is written for free lines too, unlike toContentValues, which skips it when
		// isFreeItem is not 0.
		values.put(AMOUNT, priceDto.amount);
		values.put(SALE_ORDER_ID, priceDto.saleOrderId);
		
		// Bo sung them cac cot sync cho mobile
		values.put(PRICE, priceDto.price);
		values.put(CREATE_USER, priceDto.createUser);
		values.put(UPDATE_USER, priceDto.updateUser);
		values.put(CREATE_DATE, priceDto.createDate);
		values.put(UPDATE_DATE, priceDto.updateDate);
		values.put(ORDER_DATE, priceDto.orderDate);
		values.put(SHOP_ID, priceDto.shopId);
		values.put(STAFF_ID, priceDto.staffId);
		values.put(MAX_QUANTITY_FREE, priceDto.maxQuantityFree);
		values.put(VAT, priceDto.vat);
		values.put(PRICE_NOT_VAT, priceDto.priceNotVat);
		values.put(TOTAL_WEIGHT, priceDto.totalWeight);
		values.put(MAX_AMOUNT_FREE, priceDto.maxAmountFree);
		values.put(PROGRAME_TYPE_CODE, priceDto.programeTypeCode);
		
		// newSyncState true forces SYN_STATE to 1 regardless of the DTO. This also takes the row
		// out of the SYN_STATE = 0 filter that updateDetailWithSync applies.
		if(newSyncState){
			values.put("SYN_STATE", 1);
		}else{
			values.put("SYN_STATE", priceDto.synState);
		}
		return values;
	}

	/**
	 * Xoa chi tiet theo don hang
	 *
	 * @param orderId
	 * @return
	 */
	public int deleteByOrderId(long orderId) {
		// Removes every detail line of the order whatever its SYN_STATE, unlike delete, which also
		// matches the state. The count from deleteRows is returned.
		ArrayList<String> param = new ArrayList<String>();
		String filter = SALE_ORDER_ID + " = ? ";
		param.add(String.valueOf(orderId));
		// The single id goes through a list and toArray only to produce the String[] that
		// deleteRows takes.
		String[] filterArgs = (String[]) param.toArray(new String[param.size()]);
		return this.deleteRows(filter, filterArgs);
	}

	/**
	 * lay cac san pham thuoc cua hang, nganh hang, co gia, c a dong visit trong Visit
	 * dung cho add don hang, create order
	 * @param data
	 * @return
	 */
	public ProductStockView searchStockProducts(Bundle data) {
		// Lists the code and names of the shop's active products that have a current price,
		// optionally limited by stock, and folds every row into one ProductStockView. The Bundle's
		// shopId is held in visitId and bound wherever the query needs the shop.
		String visitId = data.getString("shopId");
		String staffId = data.getString("staffId");
		String orderType = data.getString("orderType");
		String objectId = data.getString("warehouseId");
		// Today as yyyy-MM-dd. The price validity tests compare it with the first ten characters
		// of from_date and to_date; this works as a date comparison because both sides use
		// year-month-day order.
		String currentDate = DateUtils.getCurrentDate("yyyy-MM-dd");
		//custom level
		int custType = data.getInt("INTENT_CUSTOMER_TYPE_ID");
		// typePromotion 1 together with the INTENT_PROMOTION flag switches off two filters further
		// down: the equipment-category exclusion and the positive-price requirement. If either is
		// missing (getInt gives 0, getBoolean false), the normal filters apply.
		int typePromotion = data.getInt("typePromotion");
		boolean isFromPromotion = data.getBoolean("INTENT_PROMOTION");

		int objectType;
		// orderType must not be null, since equals is called on it. The mapping picks which
		// stock_total rows are joined. IN uses object type 1 with the Bundle's warehouseId. SO
		// uses type 2 with the staff id as the object. Anything else uses type 3 with object id 0.
		if(orderType.equals("IN")){
			objectType = 1;
		}else if(orderType.equals("SO")){
			objectId = staffId;
			objectType = 2;
		}else{
			//khong lay ton kho
			objectId = "0";
			objectType = 3;
		}
		// paramsObject
		ArrayList<String> params = new ArrayList<String>();
		// Each '?' appended below has its value added to params right after it. params therefore
		// ends in the same order as the placeholders, and the counts must match when rawQuery
		// binds them.
		StringBuffer sqlObject = new StringBuffer();

		
		//chi chon ten va ma
		sqlObject.append("SELECT DISTINCT p.product_code      PRODUCT_CODE, ");
		sqlObject.append("                p.product_name      PRODUCT_NAME, ");
		sqlObject.append("                p.product_name_text PRODUCT_NAME_TEXT ");
		
		// Subquery P holds the shop's active products. PRODUCT_INFO is left-joined, so a product
		// whose CAT_ID has no active type-1 category row for this shop is still kept, with the pi
		// columns null.
		sqlObject.append("FROM   (SELECT p.product_id   product_id, ");
		sqlObject.append("               p.product_code product_code, ");
		sqlObject.append("               p.product_name product_name, ");
		sqlObject.append("               p.product_name_text    product_name_text, ");
		sqlObject.append("               p.cat_id       cat_id, ");
		sqlObject.append("               p.shop_id      shop_id ");
		sqlObject.append("        FROM   product p ");
		sqlObject.append("               LEFT JOIN PRODUCT_INFO pi ");
		sqlObject.append("               ON pi.PRODUCT_INFO_ID = p.CAT_ID ");
		sqlObject.append("               AND pi.shop_id = ? ");
		params.add(visitId);
		sqlObject.append("               AND pi.STATUS = 1 ");
		sqlObject.append("               AND pi.TYPE = 1 ");
		sqlObject.append("        WHERE  p.STATUS = 1 ");
		if(!isFromPromotion || typePromotion != 1){
			//trong truong hop ban ko phai hang KM
			sqlObject.append("       AND (pi.product_info_code is null ");
			// Excludes products whose category code equals the code of the active ap_param row of
			// type EQUIPMENT_CAT. If no such row exists, the subquery yields null and the != test
			// is not true, so only products without a category row pass.
			sqlObject.append("       OR pi.product_info_code != (select ap.ap_param_code ");
			sqlObject.append("       from ap_param ap ");
			sqlObject.append("       where 1 = 1 ");
			sqlObject.append("         and ap.status = 1 ");
			sqlObject.append("         and ap.type = ? )) ");
			params.add("EQUIPMENT_CAT");
		}
		// The shop is bound again here, separately from the PRODUCT_INFO join, because each
		// placeholder takes its own params entry.
		sqlObject.append("               AND p.shop_id = ?) P ");
		params.add(visitId);
		
		// This is an inner join, so a product with no current price row is dropped here, before
		// the positive-price filter is even reached.
		sqlObject.append("        INNER JOIN ( ");
		sqlObject.append("	SELECT	");
		sqlObject.append("	    pr.*	");
		sqlObject.append("	FROM	");
		sqlObject.append("	    (SELECT	");
		// For each product, the grouped subquery keeps two candidates among the currently valid
		// prices: the highest price_id tied to this customer type, and the highest price_id with
		// no customer type. The outer Ifnull then prefers the customer-type price. Example:
		// product 7 with a general price 101 and a type-3 price 105 resolves to 105 for custType 3
		// and to 101 for custType 4.
		sqlObject.append("	        max(case	");
		sqlObject.append("	            WHEN pr.customer_type_id = ? then pr.price_id	");
		params.add(String.valueOf(custType));
		sqlObject.append("	        END) priceType,	");
		sqlObject.append("	        max(case	");
		sqlObject.append("	            WHEN pr.customer_type_id is null then pr.price_id	");
		sqlObject.append("	        END) price	");
		sqlObject.append("	    FROM	");
		sqlObject.append("	        price pr	");
		sqlObject.append("	    WHERE	");
		sqlObject.append("	        pr.status = 1	");
		sqlObject.append("	        AND pr.shop_id = ? ");
		params.add(visitId);
		sqlObject.append("	        AND (	");
		sqlObject.append("	            CASE	");
		// A price whose from_date is null or 0 evaluates to 0 here and is not selected. A price is
		// chosen only when its from_date is present and on or before today.
		sqlObject.append("	                WHEN Ifnull(pr.from_date, 0) = 0 THEN 0	");
		sqlObject.append("	                ELSE substr(pr.from_date, 1, 10) <= substr(?, 1, 10)	");
		params.add(currentDate);
		sqlObject.append("	            END	");
		sqlObject.append("	        )	");
		sqlObject.append("	        AND (	");
		sqlObject.append("	            CASE	");
		// A null or 0 to_date evaluates to 1, so such a price stays valid with no end. Otherwise
		// to_date must be today or later.
		sqlObject.append("	                WHEN Ifnull(pr.to_date, 0) = 0 THEN 1	");
		sqlObject.append("	                ELSE substr(pr.to_date, 1, 10) >= substr(?, 1, 10)	");
		params.add(currentDate);
		sqlObject.append("	            END	");
		sqlObject.append("	        )	");
		sqlObject.append("	    GROUP BY	");
		sqlObject.append("	        pr.product_id) prType,	");
		sqlObject.append("	    price pr	");
		sqlObject.append("	WHERE	");
		sqlObject.append("	    1 = 1	");
		// prType has one row per product and is cross-joined with price. This test picks the
		// complete price row (price, price_package and the rest) of the chosen price_id.
		sqlObject.append("	    AND Ifnull(prType.priceType, prType.price) = pr.price_id	");
		sqlObject.append("                                                          ) pr_ ");
		sqlObject.append("               ON p.product_id = pr_.product_id ");


		// For IN orders the stock join is LEFT, so products without a stock_total row for the
		// warehouse still appear. For every other type it is an inner join, and such products drop
		// out.
		if(orderType.equals("IN")){
			// don IN: lay ca san pham khong co ton kho
			sqlObject.append("       LEFT ");
		}

		// The stock subquery is limited to the shop and the object chosen above. For the default
		// order type it matches object type 3 with object id 0.
		sqlObject.append("	  JOIN (SELECT   st.product_id, ");
    	sqlObject.append("	    		     st.object_id, ");
    	sqlObject.append("	    			 st.quantity, ");
    	sqlObject.append("	    			 st.available_quantity ");
		sqlObject.append("			    FROM stock_total st ");
		sqlObject.append("			   WHERE st.shop_id = ?	");
		params.add(visitId);
		sqlObject.append("	    	 AND st.object_type = ?	");
		params.add(String.valueOf(objectType));
		sqlObject.append("	    	 AND st.object_id = ? ");
		params.add(objectId);
		sqlObject.append(" ) AS st ");
		sqlObject.append(" ON p.product_id = st.product_id ");
		sqlObject.append("WHERE  1 = 1 ");

		sqlObject.append("       AND p.shop_id = ? ");
		params.add(visitId);

		// Outside the promotion case, both unit price and package price must be positive, which
		// also drops rows whose price columns are null.
		if(!isFromPromotion || typePromotion != 1){
			sqlObject.append("       AND PR_.price > 0 ");
			sqlObject.append("       AND PR_.price_package > 0 ");
		}
		
		// SO orders also require positive on-hand and available quantity in the staff's stock.
		if (orderType.equals("SO")) {
			//lay tat ca mat hang con ton kho
			sqlObject.append("            AND    ST.quantity > 0 ");
			sqlObject.append("            AND    ST.available_quantity > 0 ");
		}
		
		// Sorted by code with no paging, so the whole matching list is read.
		sqlObject.append("ORDER  BY product_code ASC");

		// The ArrayList is turned into the String[] that this rawQuery call takes.
		String[] paramsObject = (String[]) params.toArray(new String[params
				.size()]);
		Cursor c = null;
		ProductStockView productList = new ProductStockView();
		try {
			// readFromCursor is called once per row on the same ProductStockView, which gathers
			// the rows. An empty result returns an empty view, not null.
			c = this.rawQuery(sqlObject.toString(), paramsObject);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						productList.readFromCursor(c);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			// The exception is rethrown once the finally block has closed the cursor. Only a
			// failure while closing is swallowed and logged.
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}
		return productList;
	}
	
	/**
	 * lay cac san pham thuoc cua hang, nganh hang, co gia, c a dong visit trong Visit
	 * @param data
	 * @return
	 */
	public ProductListResult searchOrderProducts(Bundle data) {
		// Returns one page of 20 priced products for an order screen, with the total count on page
		// 1, then enriches those items with unit names and promotion data in a second query. The
		// first phase throws on error. The second only logs, so items are returned even if
		// enrichment fails.
		ProductListResult listProductOrder = new ProductListResult();
		String currentDateTmp = DateUtils.getCurrentDateTime();
		// The yyyy-MM-dd part is used for price validity, while the promotion query later passes
		// the full currentDateTmp to Date(). This assumes getCurrentDateTime returns at least ten
		// characters and starts with the date.
		String currentDate = currentDateTmp.substring(0, 10);
		// page comes from getInt, so a missing value is 0. Page 0 skips the count, the ORDER BY
		// and the LIMIT, and reads every matching row. Page 1 additionally fills total.
		int page = data.getInt("page");
		String productCodeOrName = data.getString("intentSearchProductInfo");
		String customerId = data.getString("INTENT_CUSTOMER_ID");
		String shopId = data.getString("shopId");
		String staffId = data.getString("staffId");
		String orderType = data.getString("orderType");
		String objectId = data.getString("warehouseId");
		// add staff gr, sale in session
		String staffGroupId = data.getString("staffGroupId");
		// staffSaleId and staffGroupId are bound only in the promotion query's group filter, as
		// the group ids for group types 2 and 3.
		String staffSaleId = data.getString("staffSaleId");
		// Product codes to leave out, in the quoted or unquoted comma form that parseValueList
		// reads.
		String listProductNotIn = data.getString("INTENT_LIST_PRODUCT_NOT_IN");
		// Only CODE and STOCK change the order. Any other value leaves the page order to SQLite.
		String sortString = data.getString("INTENT_SORT");
		int typePromotion = data.getInt("typePromotion");
		boolean isFromPromotion = data.getBoolean("INTENT_PROMOTION");
		// custom level
		String custType = data.getString("INTENT_CUSTOMER_TYPE_ID");

		boolean isSearchProduct = false;
		boolean isFilterProduct = false;
		if (!StringUtils.isNullOrEmpty(productCodeOrName)) {
			isSearchProduct = true;
		}
		if (!StringUtils.isNullOrEmpty(listProductNotIn)) {
			isFilterProduct = true;
		}
		int objectType;
		if (orderType.equals("IN")) {
			objectType = 1;
		} else if (orderType.equals("SO")) {
			objectType = 2;
			// For SO orders the stock object becomes the staff, overriding whatever warehouseId
			// the Bundle carried.
			objectId = staffId;
		} else {
			objectType = 3;
			// khong lay ton kho
			objectId = "0";
		}

		if (!StringUtils.isNullOrEmpty(productCodeOrName)) {
			// The search text is normalized, LIKE-escaped and wrapped in % for a contains match.
			// It then passes through sqlEscapeString, which surrounds it with single quotes and
			// doubles any quote inside, and the following substring strips the two outer quotes.
			// Example: sua becomes '%sua%' and then %sua%.
			productCodeOrName = DatabaseUtils.sqlEscapeString("%"
					+ StringUtils.escapeLike(StringUtils.normalizeSearchText(productCodeOrName))
					+ "%");
			// bo dau nhay do sqlEscapeString them vao
			productCodeOrName = productCodeOrName.substring(1, productCodeOrName.length() - 1);
		}
		// paramsObject
		ArrayList<String> params = new ArrayList<String>();
		StringBuffer sqlObject = new StringBuffer();
		// chi chon ten, ma
					
		sqlObject.append("SELECT DISTINCT p.product_id				AS PRODUCT_ID			,");
		sqlObject.append("                p.product_code 		  	AS PRODUCT_CODE         ,");
		sqlObject.append("                p.product_name		  	AS PRODUCT_NAME         ,");
		sqlObject.append("                p.product_name_text		AS PRODUCT_NAME_TEXT    ,");
		sqlObject.append("                p.convfact     	  		AS CONVFACT				,");
		sqlObject.append("                st.object_id 	      	AS WAREHOUSE_ID			,");
		sqlObject.append("                st.quantity 	  		AS QUANTITY				,");
		sqlObject.append("                st.available_quantity AS AVAILABLE_QUANTITY		,");
		sqlObject.append("                pr_.price_id   	  	  	AS PRICE_ID 			,");
		sqlObject.append("                pr_.price   	  	  	AS PRICE 				,");
		sqlObject.append("                pr_.price_package   	AS PRICE_PACKAGE 		");
		
		sqlObject.append("FROM (SELECT  	p.PRODUCT_ID product_id					," );
      	sqlObject.append("  				p.PRODUCT_CODE product_code				," );
      	sqlObject.append("  				p.PRODUCT_NAME product_name				," );
      	sqlObject.append("  				p.PRODUCT_NAME_TEXT product_name_text	," );
      	sqlObject.append("  				p.CONVFACT convfact						" );
      	sqlObject.append("      FROM   PRODUCT p  ");
      	// When the global staff-product setting is 1, an inner join limits products to the object
      	// ids listed in CONFIG_STAFF_DETAIL for the CF_STAFF_PRODUCT config that is enabled (value
      	// 1) for this staff in this shop. Otherwise every shop product is eligible.
      	if (GlobalInfo.getInstance().getStaffProduct() == 1) {
      		sqlObject.append(" JOIN (SELECT	");
	      	sqlObject.append("	    	CSD.OBJECT_ID PRODUCT_ID	");
		    sqlObject.append("		FROM	");
		    sqlObject.append("	    	CONFIG_STAFF_DETAIL CSD		,");
		    sqlObject.append("	    	CONFIG_STAFF CS				,");
		    sqlObject.append("	    	CONFIG C");
			sqlObject.append("		WHERE	");
			sqlObject.append("	    1 = 1	");
			sqlObject.append("	    AND C.KEY = 'CF_STAFF_PRODUCT'	");
			sqlObject.append("	    AND CS.SHOP_ID         = ? ");
			params.add(shopId);
			sqlObject.append("	    AND CS.STAFF_ID        = ? ");
			params.add(staffId);
			sqlObject.append("	    AND CS.VALUE           = 1 ");
			sqlObject.append("	    AND CSD.SHOP_ID        = ? ");
			params.add(shopId);
			sqlObject.append("	    AND C.CONFIG_ID        = CS.CONFIG_ID	");
			sqlObject.append("	    AND CS.CONFIG_STAFF_ID = CSD.CONFIG_STAFF_ID) CSD ");
			sqlObject.append(" ON CSD.PRODUCT_ID = P.PRODUCT_ID ");
      	}
		// filter product_info
		sqlObject.append("               LEFT JOIN PRODUCT_INFO pi ");
		// The category join carries the shop, status and type conditions in its ON clause, so a
		// product without a matching category still passes, with null pi columns.
		sqlObject.append("               ON pi.PRODUCT_INFO_ID = p.CAT_ID ");    
		sqlObject.append("               AND pi.shop_id = ? ");  
		params.add(shopId);    
		sqlObject.append("               AND pi.STATUS = 1 ");  
		sqlObject.append("               AND pi.TYPE = 1 "); 
		sqlObject.append("        WHERE  p.STATUS = 1 ");

		// The same equipment-category exclusion as in searchStockProducts, skipped only for a
		// promotion search with typePromotion 1.
		if(!isFromPromotion || typePromotion != 1){//trong truong hop ban ko phai hang KM
			sqlObject.append("       AND (pi.product_info_code is null ");
			sqlObject.append("       OR pi.product_info_code != (select ap.ap_param_code ");
			sqlObject.append("       from ap_param ap ");
			sqlObject.append("       where 1 = 1 ");
			sqlObject.append("         and ap.status = 1 ");
			sqlObject.append("         and ap.type = ? )) ");
			params.add("EQUIPMENT_CAT");
		}
		sqlObject.append("               AND p.shop_id = ?) P ");
		params.add(shopId);

		// Unlike searchStockProducts, this price join is LEFT. In the promotion case, where the
		// positive-price test below is skipped, products with no current price are kept with null
		// price columns.
		sqlObject.append("       LEFT JOIN ( ");
		sqlObject.append("	SELECT	");
		sqlObject.append("	    pr.*	");
		sqlObject.append("	FROM	");
		sqlObject.append("	    (SELECT	");
		sqlObject.append("	        max(case	");
		sqlObject.append("	            WHEN pr.customer_type_id = ? then pr.price_id	");
		// custType is read with getString in this method, whereas searchStockProducts and
		// searchCustomerProducts read the same key with getInt. The caller must store it as a
		// String for this search. It is bound both here and in the promotion query.
		params.add(custType);
		sqlObject.append("	        END) priceType,	");
		sqlObject.append("	        max(case	");
		sqlObject.append("	            WHEN pr.customer_type_id is null then pr.price_id	");
		sqlObject.append("	        END) price	");
		sqlObject.append("	    FROM	");
		sqlObject.append("	        price pr	");
		sqlObject.append("	    WHERE	");
		sqlObject.append("	        pr.status = 1	");
		sqlObject.append("	        AND pr.shop_id = ? ");
		params.add(shopId);
		sqlObject.append("	        AND (	");
		sqlObject.append("	            CASE	");
		sqlObject.append("	                WHEN Ifnull(pr.from_date, 0) = 0 THEN 0	");
		// currentDate was already cut to ten characters, so it is compared directly, without
		// substr.
		sqlObject.append("	                ELSE substr(pr.from_date, 1, 10) <= ?	");
		params.add(currentDate);
		sqlObject.append("	            END	");
		sqlObject.append("	        )	");
		sqlObject.append("	        AND (	");
		sqlObject.append("	            CASE	");
		sqlObject.append("	                WHEN Ifnull(pr.to_date, 0) = 0 THEN 1	");
		sqlObject.append("  ELSE  substr(pr.to_date, 1, 10) >= ?	");
		params.add(currentDate);
		sqlObject.append("	            END	");
		sqlObject.append("	        )	");
		sqlObject.append("	    GROUP BY	");
		sqlObject.append("	        pr.product_id) prType,	");
		sqlObject.append("	    price pr	");
		sqlObject.append("	WHERE	");
		sqlObject.append("	    1 = 1	");
		sqlObject.append("	    AND Ifnull(prType.priceType, prType.price) = pr.price_id	");
		sqlObject.append("                                 ) AS pr_ ");
		sqlObject.append("               ON p.product_id = pr_.product_id ");
		if (orderType.equals("IN")) {
			sqlObject.append("       LEFT ");
		}
		// The same stock join as in searchStockProducts: LEFT for IN orders, inner otherwise.
		sqlObject.append("	  JOIN (SELECT   st.product_id, ");
    	sqlObject.append("	    		     st.object_id, ");
    	sqlObject.append("	    			 st.quantity, ");
    	sqlObject.append("	    			 st.available_quantity ");
		sqlObject.append("			    FROM stock_total st ");
		sqlObject.append("			   WHERE st.shop_id = ?	");
		params.add(shopId);
		sqlObject.append("	    	 AND st.object_type = ?	");
		params.add(String.valueOf(objectType));
		sqlObject.append("	    	 AND st.object_id = ? ");
		params.add(objectId);
		sqlObject.append(" ) AS st ");
		sqlObject.append(" ON p.product_id = st.product_id ");
		sqlObject.append("WHERE  1 = 1 ");

		if(!isFromPromotion || typePromotion != 1){
			sqlObject.append("     AND  PR_.price > 0 ");
			sqlObject.append("     AND  PR_.price_package > 0 ");
		}
		
		// Each excluded code becomes its own placeholder. Example: a list of 'A01','B02' yields
		// NOT IN ( ?, ?) bound to A01 and B02.
		if (isFilterProduct) {
			List<String> notInCodes = parseValueList(listProductNotIn);
			sqlObject.append(" AND p.product_code NOT IN ( ");
			for (int i = 0; i < notInCodes.size(); i++) {
				sqlObject.append(i == 0 ? "?" : ", ?");
				params.add(notInCodes.get(i));
			}
			sqlObject.append(")");
			
		}
		if (isSearchProduct) {
			// The same escaped pattern is bound twice, once for the code and once for the name
			// text. upper on both sides makes the match case-insensitive for ASCII letters, and
			// '^' is declared as the escape character of the pattern.
			sqlObject.append(" AND (upper(p.product_code) LIKE upper(?) escape '^'");
			params.add(productCodeOrName);
			sqlObject.append(" OR upper(p.product_name_text) LIKE upper(?) escape '^')");
			params.add(productCodeOrName);
		}
		
		if (orderType.equals("SO")) {
			//lay tat ca mat hang con ton kho
			sqlObject.append("            AND    ST.quantity > 0 ");
			sqlObject.append("            AND    ST.available_quantity > 0 ");
		}
		String countSql = "";
		String[] paramsObject = (String[]) params.toArray(new String[params.size()]);
		Cursor c = null;
		Cursor cTotalRow = null;
		// The count wraps the filtered query before ORDER BY and LIMIT are appended, so total is
		// the size of the full result, not of one page.
		countSql = " select count(*) as total_row from (" + sqlObject.toString()
				+ ") ";
		try {
			if (page == 1) {
				Stopwatch2.startLap();
				cTotalRow = this.rawQuery(countSql, paramsObject);
				if (cTotalRow != null) {
					cTotalRow.moveToFirst();
					// moveToFirst is not checked, on the basis that count(*) returns exactly one
					// row.
					listProductOrder.total = cTotalRow.getInt(0);
				}
				Stopwatch2.stopLap();
				DebugLog.logDebug("SQLITE ---- TOTAL", Long.toString(Stopwatch2.getLapTime()));
			}
			// Paging applies for any positive page: 20 rows per page at offset (page - 1) * 20.
			// For page 3 the offset is 40, and rows 41 to 60 are returned.
			if (page > 0) {
				if ("CODE".equals(sortString)) {
					sqlObject.append(" ORDER BY product_code ASC, available_quantity DESC, product_name ASC");
				} else if ("STOCK".equals(sortString)) {
					sqlObject.append(" ORDER BY available_quantity DESC, product_code ASC, product_name ASC");
				}
				sqlObject.append(" limit " + Integer.toString(20));
				sqlObject.append(" offset "+ Integer.toString((page - 1) * 20));
			}

			// paramsObject was built before the ORDER BY and LIMIT text was added. That text has
			// no placeholders, so the array still matches the final query.
			Stopwatch2.startLap();
			c = this.rawQuery(sqlObject.toString(), paramsObject);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// readFromCursor(c, false) fills the product, price and stock fields. The
						// same item later receives the promotion cursor with true.
						OrderProductItem objProductItem = new OrderProductItem();
						objProductItem.readFromCursor(c, false);
						listProductOrder.items.add(objProductItem);
					} while (c.moveToNext());
				}
				Stopwatch2.stopLap();
				DebugLog.logDebug("SQLITE ---- TOTAL", Long.toString(Stopwatch2.getLapTime()));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
				// cTotalRow is opened only on page 1, hence the same guard here.
				if (page == 1) {
					if (cTotalRow != null) {
						cTotalRow.close();
					}
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}
		
		
		//lay them cac thong tin cua KM 
		int len = listProductOrder.items.size();
		// Product ids of the page items, in page order. They are written into the next query as
		// integer literals, not as bound values.
		int lstProductId[] = new int[len];
		for (int i = 0; i < len; i++) {
			lstProductId[i] = listProductOrder.items.get(i).priceDto.productId;
		}
		
		// The builder and the parameter list are reused for the promotion query. The first phase's
		// values were already copied into paramsObject, so clearing params does not affect them.
		sqlObject.delete(0, sqlObject.length());
		sqlObject.setLength(0);
		params.clear();
		// Second-phase columns: display names of the two units, the product keys used to match
		// items, ten condition counters and the promotion code.
		sqlObject.append("SELECT 		p.uom1 			  	  AS UOM1, ");
		sqlObject.append(				"p.uom2 			  	  AS UOM2,");
		sqlObject.append(				"p.product_code        AS PRODUCT_CODE,");
		sqlObject.append(				"p.product_id			AS PRODUCT_ID,");
		sqlObject.append("NEW_PROMOTION.COKHAIBAO1       AS COKHAIBAO1                 ,");
		sqlObject.append("NEW_PROMOTION.COKHAIBAO2       AS COKHAIBAO2                 ,");
		sqlObject.append("NEW_PROMOTION.COKHAIBAO3       AS COKHAIBAO3                 ,");
		sqlObject.append("NEW_PROMOTION.COKHAIBAO4       AS COKHAIBAO4                 ,");
		sqlObject.append("NEW_PROMOTION.COKHAIBAO5       AS COKHAIBAO5                 ,");
		sqlObject.append("NEW_PROMOTION.COKHAIBAO6       AS COKHAIBAO6                 ,");
		sqlObject.append("NEW_PROMOTION.COKHAIBAO7       AS COKHAIBAO7                 ,");
		sqlObject.append("NEW_PROMOTION.COKHAIBAO8       AS COKHAIBAO8                 ,");
		sqlObject.append("NEW_PROMOTION.COKHAIBAO9       AS COKHAIBAO9                 ,");
		sqlObject.append("NEW_PROMOTION.COKHAIBAO10      AS COKHAIBAO10                ,");
		sqlObject.append("NEW_PROMOTION.promotion_code   AS PROMOTION_CODE    ");
		
		
		sqlObject.append("FROM ( ");
		sqlObject.append("	SELECT 	p.PRODUCT_CODE product_code,");
		sqlObject.append(" 			p.PRODUCT_ID product_id,          ");
		sqlObject.append("			p.PRODUCT_NAME       product_name, ");
		/* Lay thong tin uom2,uom1 */
		sqlObject.append("            (SELECT ap.ap_param_name ");
		sqlObject.append("                 FROM   ap_param ap ");
		sqlObject.append("                 WHERE  UPPER(p.uom2) = UPPER(ap.ap_param_code) ");
		sqlObject.append("                        AND ap.status = 1 ");
		sqlObject.append("                        AND ap.type = 'UOM') UOM2, ");
		sqlObject.append("            (SELECT ap.ap_param_name ");
		sqlObject.append("                 FROM   ap_param ap ");
		sqlObject.append("                 WHERE  UPPER(p.uom1) = UPPER(ap.ap_param_code) ");
		sqlObject.append("                        AND ap.status = 1 ");
		sqlObject.append("                        AND ap.type = 'UOM') UOM1 ");
		sqlObject.append("    FROM   PRODUCT p  ");
		sqlObject.append("	WHERE p.product_id 	in ");
		sqlObject.append("	( ");
		// Ids are joined with ", ", so three items give (12, 15, 40). An empty page leaves the
		// parentheses empty. Any failure of this query is caught below and only logged.
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				sqlObject.append(lstProductId[0]);
			}else{
				sqlObject.append(", " + lstProductId[i]);
			}
		}
		sqlObject.append("	)");
		sqlObject.append("	) P");
		
		//new promotion
		sqlObject.append(" LEFT JOIN (SELECT DISTINCT ");
		// NEW_PROMOTION yields one row per active promotion program and detail product in this
		// shop, carrying the counts computed by the TTTT subqueries. COKHAIBAO3 and COKHAIBAO4 are
		// the constant 0.
		sqlObject.append("                pp.promotion_program_code as promotion_code, ");
		sqlObject.append("                pp.promotion_program_id, ");
		sqlObject.append("                ppd.product_id product_id, ");
		sqlObject.append("                Ifnull(TTTT1.num_condition, 0) COKHAIBAO1, ");
		sqlObject.append("                Ifnull(TTTT2.num_condition, 0) COKHAIBAO2, ");
		sqlObject.append("                0 AS COKHAIBAO3, ");
		sqlObject.append("                0 AS COKHAIBAO4, ");
		sqlObject.append("                Ifnull(TTTT5.num_condition, 0) COKHAIBAO5, ");
		sqlObject.append("                Ifnull(TTTT6.num_condition, 0) COKHAIBAO6, ");
		sqlObject.append("                Ifnull(TTTT7.num_condition, 0) COKHAIBAO7, ");
		sqlObject.append("                Ifnull(TTTT8.num_condition, 0) COKHAIBAO8, ");
		sqlObject.append("                Ifnull(TTTT9.num_condition, 0) COKHAIBAO9, ");
		sqlObject.append("                Ifnull(TTTT10.num_condition, 0) COKHAIBAO10 ");
		//level 1
		sqlObject.append("FROM   promotion_program pp ");
		// TTTT1 counts the program's active customer-attribute rows of object_type 2. TTTT2 counts
		// those of them whose active detail row has an object_id equal to the customer type bound
		// below.
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("                         Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca ");
		sqlObject.append("                  WHERE  pca.object_type = 2 ");        
		sqlObject.append("                         AND pca.status = 1 ");                 
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT1 ");       
		sqlObject.append("              ON TTTT1.promotion_program_id = pp.promotion_program_id ");    
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         promotion_cust_attr_detail pcad ");
		sqlObject.append("                  WHERE  1 = 1 ");               
		sqlObject.append("                         AND pca.object_type = 2 ");
		sqlObject.append("                         AND pcad.object_id = ? ");
		//cap khach hang
		params.add(custType);
		sqlObject.append("                         AND pca.status = 1 ");  
		sqlObject.append("                         AND pcad.status = 1 "); 
		sqlObject.append("                         AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ");   
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT2 ");   
		sqlObject.append("              ON TTTT2.promotion_program_id = pp.promotion_program_id ");
		
		// TTTT5 counts the program's active object_type 1 rows that are tied to active CUSTOMER
		// attributes of value types 1 to 3. TTTT6 below counts only those rows that the current
		// customer's attribute value satisfies.
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("                         Count (promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT ");          
		sqlObject.append("                  WHERE  pca.object_type = 1 ");        
		sqlObject.append("                         AND pca.status = 1 ");       
		sqlObject.append("                         AND AT.status = 1 ");     
		sqlObject.append("                         AND AT.value_type IN ( 1, 2, 3 ) ");       
		sqlObject.append("                         AND AT.table_name = 'CUSTOMER' ");      
		sqlObject.append("                         AND pca.object_id = AT.attribute_id ");   
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT5 ");   
		sqlObject.append("              ON TTTT5.promotion_program_id = pp.promotion_program_id ");    
		
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT, ");          
		sqlObject.append("          	       attribute_value atv ");    
		sqlObject.append("                 WHERE  pca.object_type = 1 ");        
		sqlObject.append("                        AND pca.status = 1 ");        
		sqlObject.append("                        AND AT.status = 1 ");  
		sqlObject.append("          	       		AND atv.status = 1 "); 
		sqlObject.append("         	     		 	AND AT.value_type IN ( 1, 2, 3 ) ");       
		sqlObject.append("                         	AND AT.table_name = 'CUSTOMER' ");    
		sqlObject.append("          	       		AND atv.table_name = 'CUSTOMER' ");    
		sqlObject.append("          	       		AND atv.table_id = ? ");
		//customer
		params.add(customerId);
		sqlObject.append("                         	AND pca.object_id = AT.attribute_id ");       
		sqlObject.append("          	       		AND AT.attribute_id = atv.attribute_id "); 
		// The test depends on the value type. Type 2 casts the customer's value to integer and
		// checks it against from_value and to_value. Type 1 compares trimmed lower-case text with
		// from_value. Type 3 compares dates. Ifnull(..., 1) lets a null bound count as met.
		// Example: value 15 with from_value 10 and no to_value passes for type 2.
		sqlObject.append("         	     		 	AND ( CASE ");        
		sqlObject.append("                                WHEN AT.value_type = 2 THEN ");               
		sqlObject.append("                                	Ifnull(cast(atv.value as integer) >= pca.from_value, 1) AND ");                  
		sqlObject.append("                                	Ifnull(cast(atv.value as integer) <= pca.to_value, 1) ");                   
		sqlObject.append("                                WHEN AT.value_type = 1 THEN ");                       
		sqlObject.append("                                	trim(lower(atv.value)) = trim(lower(pca.from_value)) ");                   
		sqlObject.append("                                WHEN AT.value_type = 3 THEN atv.value is not null and ");                       
		sqlObject.append("                                	Ifnull(Date(atv.value) >= Date(pca.from_value), 1) AND ");                  
		sqlObject.append("                                	Ifnull(Date(atv.value) <= Date(pca.to_value), 1) ");                  
		sqlObject.append("                              END ) ");
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT6 ");   
		sqlObject.append("              ON TTTT6.promotion_program_id = pp.promotion_program_id ");

		/* COKHAIBAO7 */
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		// TTTT7 and TTTT8 repeat the count-and-match pair for value type 4. Here a match needs the
		// customer's attribute_value_detail to point at an attribute_detail named in the program's
		// active promotion_cust_attr_detail rows.
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT ");          
		sqlObject.append("                  WHERE  pca.object_type = 1 ");        
		sqlObject.append("                         AND pca.status = 1 ");        
		sqlObject.append("                         AND AT.status = 1 ");    
		sqlObject.append("                         AND AT.value_type = 4 ");    
		sqlObject.append("                         AND AT.table_name = 'CUSTOMER' ");    
		sqlObject.append("                         AND pca.object_id = AT.attribute_id ");  
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT7 ");   
		sqlObject.append("              ON TTTT7.promotion_program_id = pp.promotion_program_id ");
		/* COKHAIBAO8 */
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT, ");       
		sqlObject.append("            			   attribute_value atv, ");    
		sqlObject.append("            			   attribute_detail atd, ");    
		sqlObject.append("            			   attribute_value_detail atvd, ");         
		sqlObject.append("         	    	       promotion_cust_attr_detail pcad ");                
		sqlObject.append("                 WHERE  pca.object_type = 1 ");        
		sqlObject.append("                        AND pca.status = 1 ");        
		sqlObject.append("                        AND AT.status = 1 ");                
		sqlObject.append("          	       		AND atv.status = 1 ");           
		sqlObject.append("          	       		AND atd.status = 1 ");           
		sqlObject.append("          	       		AND atvd.status = 1 ");           
		sqlObject.append("          	       		AND pcad.status = 1 ");            
		sqlObject.append("                         	AND AT.table_name = 'CUSTOMER' ");        
		sqlObject.append("         	     		 	AND AT.value_type = 4 ");       
		sqlObject.append("          	       		AND atv.table_name = 'CUSTOMER' ");    
		sqlObject.append("          	       		AND atv.table_id = ? ");
		//customer
		params.add(customerId);
		sqlObject.append("                         	AND pca.object_id = AT.attribute_id ");       
		sqlObject.append("          	       		AND AT.attribute_id = atv.attribute_id ");            
		sqlObject.append("       					AND AT.attribute_id = atd.attribute_id ");                
		sqlObject.append("           				AND atv.attribute_value_id = atvd.attribute_value_id ");                
		sqlObject.append("           				AND atd.attribute_detail_id = atvd.attribute_detail_id ");                
		sqlObject.append("           				AND atd.attribute_detail_id = pcad.object_id ");                
		sqlObject.append("           				AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ");            
		sqlObject.append("                  GROUP  BY pca.promotion_program_id)TTTT8 ");    
		sqlObject.append("              ON TTTT8.promotion_program_id = pp.promotion_program_id ");

		/* COKHAIBAO9 */
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		// TTTT9 and TTTT10 do the same for value type 5, with the same detail-table matching as
		// types 4.
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT ");         
		sqlObject.append("                  WHERE  pca.object_type = 1 ");        
		sqlObject.append("                         AND pca.status = 1 ");                
		sqlObject.append("                         AND AT.status = 1 ");                 
		sqlObject.append("          	         		AND AT.value_type = 5 ");          
		sqlObject.append("                         	AND AT.table_name = 'CUSTOMER' ");      
		sqlObject.append("                         	AND pca.object_id = AT.attribute_id ");
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT9 ");   
		sqlObject.append("              ON TTTT9.promotion_program_id = pp.promotion_program_id ");  
		/* COKHAIBAO10 */
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT, ");       
		sqlObject.append("            			   attribute_value atv, ");    
		sqlObject.append("            			   attribute_detail atd, ");    
		sqlObject.append("            			   attribute_value_detail atvd, ");         
		sqlObject.append("         	    	       promotion_cust_attr_detail pcad ");                
		sqlObject.append("                 WHERE  pca.object_type = 1 ");        
		sqlObject.append("                        AND pca.status = 1 ");        
		sqlObject.append("                        AND AT.status = 1 ");                
		sqlObject.append("          	       		AND atv.status = 1 ");           
		sqlObject.append("          	       		AND atd.status = 1 ");           
		sqlObject.append("          	       		AND atvd.status = 1 ");           
		sqlObject.append("          	       		AND pcad.status = 1 ");            
		sqlObject.append("                         	AND AT.table_name = 'CUSTOMER' ");        
		sqlObject.append("         	     		 	AND AT.value_type = 5 ");       
		sqlObject.append("          	       		AND atv.table_name = 'CUSTOMER' ");    
		sqlObject.append("          	       		AND atv.table_id = ? ");
		//customer
		params.add(customerId);
		sqlObject.append("                         	AND pca.object_id = AT.attribute_id ");       
		sqlObject.append("          	       		AND AT.attribute_id = atv.attribute_id ");            
		sqlObject.append("       					AND AT.attribute_id = atd.attribute_id ");                
		sqlObject.append("           				AND atv.attribute_value_id = atvd.attribute_value_id ");                
		sqlObject.append("           				AND atd.attribute_detail_id = atvd.attribute_detail_id ");                
		sqlObject.append("           				AND atd.attribute_detail_id = pcad.object_id ");                
		sqlObject.append("           				AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ");            
		sqlObject.append("                  GROUP  BY pca.promotion_program_id)TTTT10 ");        
		// The trailing comma joins promotion_program_detail and promotion_group_map as plain inner
		// joins; their conditions follow in the WHERE clause.
		sqlObject.append("              ON TTTT10.promotion_program_id = pp.promotion_program_id, ");  
		   
		sqlObject.append("       			promotion_program_detail ppd, ");    
		sqlObject.append("       			promotion_group_map pgm ");
		sqlObject.append("		  WHERE 1 = 1 ");          
		sqlObject.append("       		AND pp.status = 1 ");                 
		sqlObject.append("       		AND pp.shop_id = ? ");
		params.add(shopId);
		// Date() reduces the program dates and the full current date-time to days, so a program
		// ending today is still included. A null to_date makes Ifnull return 1, so the program has
		// no end.
		sqlObject.append("       		AND Date(pp.from_date) <= Date(?) ");
		sqlObject.append("       		AND Ifnull(Date(pp.to_date) >= Date(?), 1) ");
		params.add(currentDateTmp);
		params.add(currentDateTmp);
			   
		sqlObject.append("       		AND ppd.shop_id = ? ");
		params.add(shopId);
		
		sqlObject.append("       		AND pgm.status = 1 ");       
		sqlObject.append("       		AND pgm.shop_id = ? ");
		params.add(shopId);

		// In SQLite || concatenates, so the three 0/1 results become a string such as 010, which
		// the AND reads as a number. That number is non-zero when any of the shop (type 1),
		// sale-staff (type 2) or staff-group (type 3) tests holds, so the expression acts as an
		// OR.
		sqlObject.append("       		AND ((pgm.group_type = 1 AND pgm.group_id = ?) ");
		params.add(shopId);
		sqlObject.append("       			|| (pgm.group_type = 2 AND pgm.group_id = ?) ");
		params.add(staffSaleId);
		sqlObject.append("       			|| (pgm.group_type = 3 AND pgm.group_id = ?)) ");
		params.add(staffGroupId);
		
		sqlObject.append("       		AND pp.promotion_program_id = ppd.promotion_program_id ");
		sqlObject.append("   			AND pgm.promotion_program_id = pp.promotion_program_id ");
		// The promotion rows are left-joined to the page products, so products without a promotion
		// still yield one row with null promotion columns and their unit names.
		sqlObject.append("            ) NEW_PROMOTION on NEW_PROMOTION.product_id = p.product_id ");
		
		
		// A separate array is needed because params now holds only the second query's values.
		String[] paramsObject2 = (String[]) params.toArray(new String[params.size()]);
		Cursor c2 = null;
		try {
			c2 = this.rawQuery(sqlObject.toString(), paramsObject2);
			if (c2 != null) {
				if (c2.moveToFirst()) {
					do {
						int productId = 0;
						// getColumnIndex is checked first, so a missing PRODUCT_ID column leaves
						// productId at 0, which matches no item with a positive id.
						if (c2.getColumnIndex(PRODUCT_ID) >= 0) {
							productId = c2.getInt(c2.getColumnIndex(PRODUCT_ID));
						}
						// Each promotion row goes to the first page item with the same product id
						// whose promotionCode is still empty, and the scan then stops. Rows with
						// no promotion still reach readFromCursor, which also receives the unit
						// names.
						for (int idx = 0; idx < len; idx++) {
							OrderProductItem mItem = listProductOrder.items.get(idx);
							if (mItem.priceDto.productId == productId && StringUtils.isNullOrEmpty(mItem.promotionCode)) {
								mItem.readFromCursor(c2, true);
								break;
							}
						}
					} while (c2.moveToNext());
				}
			}
		} catch (Exception e) {
			// Unlike the first phase, errors here are only logged, and the items already read are
			// returned without promotion data.
			DebugLog.logStackTrace(e);
		} finally {
			if (c2 != null) {
				c2.close();
			}
		}
		return listProductOrder;
	}
	
	/**
	 * Tach danh sach gia tri dang 'a','b' hoac a,b thanh cac phan tu rieng
	 */
	private static List<String> parseValueList(String list) {
		// Splits a comma list into values while honouring single quotes. A quote opens or closes a
		// value, two quotes inside a quoted value give one quote, commas inside quotes stay in the
		// value, and whitespace outside quotes is dropped. Example: 'A01', 'O''B' ,C 3 gives A01,
		// O'B and C3.
		List<String> values = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean inQuote = false;
		for (int i = 0; i < list.length(); i++) {
			char ch = list.charAt(i);
			if (inQuote) {
				if (ch == '\'') {
					// Looking one character ahead separates an escaped quote from a closing quote.
					// The extra i++ skips the second quote of the pair.
					if (i + 1 < list.length() && list.charAt(i + 1) == '\'') {
						cur.append('\'');
						i++;
					} else {
						inQuote = false;
					}
				} else {
					cur.append(ch);
				}
			} else if (ch == '\'') {
				inQuote = true;
			} else if (ch == ',') {
				// A comma outside quotes ends the current value even when it is empty, so a,,b
				// gives a, an empty value and b.
				values.add(cur.toString());
				cur.setLength(0);
			} else if (!Character.isWhitespace(ch)) {
				cur.append(ch);
			}
		}
		// The last value is always added, so an empty input gives one empty value and a trailing
		// comma adds an empty last value.
		values.add(cur.toString());
		return values;
	}

	/**
	 * Maps one row of loadFreeItems into a ProductPriceStock that wraps a PriceDto. Every column
	 * except AVAILABLE_QUANTITY is read without a presence check, so the query must supply every
	 * alias used here, including GROSS_WEIGHT, PRODUCT_CODE and PRODUCT_NAME.
	 */
	private ProductPriceStock readPromotionItem(Cursor c) {

		PriceDto promotionOrder = new PriceDto();
		ProductPriceStock promotionItem = new ProductPriceStock();

		promotionOrder.productId = c.getInt(c.getColumnIndex(PRODUCT_ID));
		promotionOrder.price = c.getDouble(c.getColumnIndex(PRICE));
		promotionOrder.pricePackage = c.getDouble(c.getColumnIndex(PRICE_PACKAGE));
		promotionOrder.priceId = c.getInt(c.getColumnIndex(PRICE_ID));
		// AVAILABLE_QUANTITY is the only optional column. When the query does not select it, the
		// item shows 0 available.
		if(c.getColumnIndex("AVAILABLE_QUANTITY") >= 0){
			promotionItem.availableQuantity = c.getInt(c.getColumnIndex("AVAILABLE_QUANTITY"));
		} else {
			promotionItem.availableQuantity = 0;
		}
		// Null or empty text means no source product. getString is used to test for emptiness
		// before the number is read.
		if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex(FROM_PRODUCT_ID)))) {
			promotionOrder.fromProductId = c.getInt(c.getColumnIndex(FROM_PRODUCT_ID));
		}else {
			promotionOrder.fromProductId = 0;
		}
		// A missing conversion factor is taken as 1, so packages then count as single units in the
		// total below.
		if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex(CONVFACT)))) {
			promotionItem.convfact = c.getInt(c.getColumnIndex(CONVFACT));
		} else {
			promotionItem.convfact = 1;
		}
		promotionOrder.quantity = c.getInt(c.getColumnIndex(QUANTITY));
		promotionOrder.quantityPackage = c.getInt(c.getColumnIndex(QUANTITY_PACKAGE));
		// Base-unit total: loose quantity plus packages times the factor. Example: 5 loose and 2
		// packages of 12 give 29.
		promotionOrder.totalQuantity = promotionOrder.quantity + promotionOrder.quantityPackage * promotionItem.convfact;
		promotionOrder.isFreeItem = c.getInt(c.getColumnIndex(IS_FREE_ITEM));
		promotionOrder.totalWeight = c.getDouble(c.getColumnIndex(TOTAL_WEIGHT));
		promotionItem.grossWeight = c.getDouble(c.getColumnIndex("GROSS_WEIGHT"));
		promotionItem.productCode = c.getString(c.getColumnIndex("PRODUCT_CODE"));
		promotionItem.productName = c.getString(c.getColumnIndex("PRODUCT_NAME"));
		// Shown as packages/loose, so the example above reads 2/5.
		promotionItem.quantityText = "" + promotionOrder.quantityPackage
				+ "/" + promotionOrder.quantity;
		promotionOrder.fromProductId = c.getInt(c.getColumnIndex(FROM_PRODUCT_ID));
		promotionOrder.maxQuantityFree = c.getInt(c.getColumnIndex(MAX_QUANTITY_FREE));
		// Empty discount cells become -1, the value toContentValues treats as absent, so writing
		// this DTO back leaves those columns alone.
		if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex(DISCOUNT_TYPE)))) {
			promotionOrder.discountType = c.getInt(c.getColumnIndex(DISCOUNT_TYPE));
		} else {
			promotionOrder.discountType = -1;
		}
		if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex(DISCOUNT)))) {
			promotionOrder.discount = c.getDouble(c.getColumnIndex(DISCOUNT));
		} else {
			promotionOrder.discount = -1;
		}
		if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex(DISCOUNT_PERCENT)))) {
			promotionOrder.discountPercent = c.getDouble(c.getColumnIndex(DISCOUNT_PERCENT));
		} else {
			promotionOrder.discountPercent = -1;
		}
		// The promotion limits are read straight from the row. They drive the promotionType choice
		// below.
		promotionOrder.maxAmountFree = c.getDouble(c.getColumnIndex(MAX_AMOUNT_FREE));
		promotionOrder.programCode = c.getString(c.getColumnIndex(PROGRAM_CODE));
		promotionOrder.programType = c.getInt(c.getColumnIndex(PROGRAM_TYPE));
		promotionOrder.programeTypeCode = c.getString(c.getColumnIndex(PROGRAME_TYPE_CODE));
		// A free line with no product in this shop has no name through the outer join, so the
		// resource text TEXT_KM_CK_GET is shown instead.
		if (promotionItem.productName == null || promotionItem.productName.length() == 0) {
			promotionItem.productName = DateUtils.getString(R.string.TEXT_KM_CK_GET); 
		}
		// lay type cuar CTKM
		// type = 1(Km hang)
		// type = 2(Km tien)
		// type = 3 (Km %)
		if (promotionOrder.maxQuantityFree > 0) {
			//Km_hang
			promotionItem.promotionType = 1;
		}else if (promotionOrder.discountPercent > 0) {
			//Km%
			promotionItem.promotionType = 3;
		} else if (promotionOrder.maxAmountFree > 0) {
			//Km tien
			promotionItem.promotionType = 2;
		}
		// promotionType was chosen just above in a fixed precedence: a positive maxQuantityFree
		// gives 1, then discountPercent gives 3, then maxAmountFree gives 2. So a row with
		// quantity 0, percent 5 and amount 20000 is type 3. If none is positive, the field keeps
		// its default.
		promotionItem.detail = promotionOrder;
		return promotionItem;
	}
	
	/**
	 * Maps one row of loadOrderDetailsForPo, including the PO quantities, into a
	 * ProductPriceStock. Like readPromotionItem, it reads most aliases without a presence check,
	 * so the query and this method must keep the same column names.
	 */
	private ProductPriceStock readOrderItem(Cursor c) {
		PriceDto order = new PriceDto();
		ProductPriceStock item = new ProductPriceStock();
		if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex(CONVFACT)))) {
			item.convfact = c.getInt(c.getColumnIndex(CONVFACT));
		} else {
			item.convfact = 1;
		}
		order.productId = c.getInt(c.getColumnIndex(PRODUCT_ID));
		order.price = c.getDouble(c.getColumnIndex(PRICE));
		order.pricePackage = c.getDouble(c.getColumnIndex(PRICE_PACKAGE));
		order.priceId = c.getInt(c.getColumnIndex(PRICE_ID));
		// AMOUNT is read for every line, free or not, as the query selects it from the detail row.
		order.amount = c.getDouble(c.getColumnIndex(AMOUNT));
		order.isFreeItem = c.getInt(c.getColumnIndex(IS_FREE_ITEM));
		order.programCode = c.getString(c.getColumnIndex(PROGRAM_CODE));
		order.programType = c.getInt(c.getColumnIndex(PROGRAM_TYPE));
		order.programeTypeCode = c.getString(c.getColumnIndex(PROGRAME_TYPE_CODE));
		// synState is set to 0 rather than read, because the query does not select SYN_STATE. A
		// later updateDetail or delete with this DTO therefore matches only rows still in state 0.
		order.synState = 0;
		order.totalWeight = c.getDouble(c.getColumnIndex(TOTAL_WEIGHT));
		order.quantity = c.getInt(c.getColumnIndex(QUANTITY));
		order.quantityPackage = c.getInt(c.getColumnIndex(QUANTITY_PACKAGE));
		// PO quantities come from a LEFT JOIN and are empty when the line has no matching PO
		// detail.
		order.poQuantity = c.getInt(c.getColumnIndex("PO_QUANTITY"));
		order.poQuantityPackage = c.getInt(c.getColumnIndex("PO_QUANTITY_PACKAGE"));
		// Base-unit total: for example, 3 loose plus 1 package of 24 gives 27.
		order.totalQuantity = order.quantity + order.quantityPackage
				* item.convfact;
		order.fromProductId = c.getInt(c.getColumnIndex(FROM_PRODUCT_ID));
		// As in readPromotionItem, empty discount cells become the -1 sentinel.
		if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex(DISCOUNT)))) {
			order.discount = c.getDouble(c.getColumnIndex(DISCOUNT));
		} else {
			order.discount = -1;
		}
		if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex(DISCOUNT_PERCENT)))) {
			order.discountPercent = c.getDouble(c.getColumnIndex(DISCOUNT_PERCENT));
		} else {
			order.discountPercent = -1;
		}
		if (!StringUtils.isNullOrEmpty(c.getString(c.getColumnIndex(DISCOUNT_TYPE)))) {
			order.discountType = c.getInt(c.getColumnIndex(DISCOUNT_TYPE));
		} else {
			order.discountType = -1;
		}
		item.grossWeight = c.getDouble(c.getColumnIndex("GROSS_WEIGHT"));
		item.productCode = c.getString(c.getColumnIndex("PRODUCT_CODE"));
		item.productName = c.getString(c.getColumnIndex("PRODUCT_NAME"));
		item.quantityText = "" + order.quantityPackage + "/" + order.quantity;
		// PO quantities use the same packages/loose text form as quantityText.
		item.poQuantityText = "" + order.poQuantityPackage + "/" + order.poQuantity;
		if(c.getColumnIndex("AVAILABLE_QUANTITY") >= 0){
			item.availableQuantity = c.getInt(c.getColumnIndex("AVAILABLE_QUANTITY"));
		} else {	
			item.availableQuantity = 0;
		}
		item.detail = order;
		return item;
	}

	/**
	 * <p>
	 * Load chi tiet phieu xuat kho theo de nghi ban hang
	 * </p>
	 *
	 * @param ordId
	 * @param orderType
	 * @param shopId
	 * @param staffId
	 * @param warehouseId
	 * @param isGetFree
	 * @param isDeliveryId
	 * @return: List<ProductPriceStock>
	 */
	public List<ProductPriceStock> loadOrderDetailsForPo(String ordId,
			String orderType, String shopId, String staffId, String warehouseId,
			boolean isGetFree, int isDeliveryId) {
		// Loads the detail lines of one sale order that have a positive quantity, together with
		// product data, the customer's PO quantities and stock. Object type and object id follow
		// the same IN, SO and default mapping as the searches, with warehouseId replaced for SO
		// and for the default.
		int objectType;
		if(orderType.equals("IN")){
			objectType = 1;
		}else if(orderType.equals("SO")){
			objectType = 2;
			warehouseId = staffId;
		}else{
			objectType = 3;
			//khong lay ton kho
			warehouseId = "0";
		}
		StringBuffer sqlObject = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		sqlObject.append("	SELECT	");
		sqlObject.append("	    pr.product_id          AS PRODUCT_ID,	");
		sqlObject.append("	    pr.product_code        AS PRODUCT_CODE,	");
		sqlObject.append("	    pr.product_name        AS PRODUCT_NAME,	");
		sqlObject.append("	    pr.gross_weight        AS GROSS_WEIGHT,	");
		sqlObject.append("	    pr.convfact            AS CONVFACT,	");
		sqlObject.append("	    sod.price_id           AS PRICE_ID,	");
		sqlObject.append("	    sod.price              AS PRICE,	");
		sqlObject.append("	    sod.price_package      AS PRICE_PACKAGE,	");
		sqlObject.append("	    sod.quantity           AS QUANTITY,	");
		sqlObject.append("	    sod.quantity_package   AS QUANTITY_PACKAGE,	");
		sqlObject.append("	    pod.quantity           AS PO_QUANTITY,	");
		sqlObject.append("	    pod.quantity_package   AS PO_QUANTITY_PACKAGE,	");
		sqlObject.append("	    sod.from_product_id    AS FROM_PRODUCT_ID, ");
		sqlObject.append("	    sod.amount             AS AMOUNT,	");

		sqlObject.append("	    sod.is_free_item       AS IS_FREE_ITEM,	");
		sqlObject.append("	    sod.program_code       AS PROGRAM_CODE,	");
		sqlObject.append("	    sod.program_type       AS PROGRAM_TYPE,	");
		sqlObject.append("	    sod.programe_type_code AS PROGRAME_TYPE_CODE,	");
		sqlObject.append("	    sod.total_weight       AS TOTAL_WEIGHT,	");

		sqlObject.append("	    sod.discount       	   AS DISCOUNT,	");
		sqlObject.append("	    sod.discount_type 	   AS DISCOUNT_TYPE,	");
		sqlObject.append("	    sod.discount_percent   AS DISCOUNT_PERCENT,	");

		sqlObject.append("	    st.object_id           AS WAREHOUSE_ID,	");
		sqlObject.append("	    st.quantity            AS STOCK_QUANTITY,	");
		sqlObject.append("	    st.available_quantity  AS AVAILABLE_QUANTITY	");
		sqlObject.append("	FROM	");
		sqlObject.append("	    sale_order_detail sod	");
		// pod holds the non-free PO lines with a positive quantity whose PO header points at this
		// sale order. It is left-joined by product, so detail lines without a PO counterpart keep
		// empty PO values.
		sqlObject.append("	    left join (select pcd.product_id, ");
		sqlObject.append("	    			  pcd.quantity, ");
		sqlObject.append("	    			  pcd.quantity_package ");
		sqlObject.append("	   			 from po_customer pc, ");
		sqlObject.append("	   			  	 po_customer_detail pcd ");
		sqlObject.append("	   			where pc.sale_order_id = ? ");
		params.add(ordId);
		sqlObject.append("	   			  and pcd.is_free_item = 0 ");
		sqlObject.append("	   			  and (pcd.quantity > 0 or pcd.QUANTITY_PACKAGE > 0) ");
		sqlObject.append("	   			  and pc.po_customer_id = pcd.po_customer_id ");
		sqlObject.append("	    ) pod on sod.product_id = pod.product_id, ");
		// product is joined through the comma and the WHERE test on sod.product_id, so a detail
		// line whose product is not in this shop is dropped.
		sqlObject.append("	    product pr	");
		sqlObject.append("	LEFT OUTER JOIN	");
		sqlObject.append("	    (	");
		sqlObject.append("	        SELECT	");
		sqlObject.append("	            product_id,	");
		sqlObject.append("	            object_id,	");
		sqlObject.append("	            quantity,	");
		sqlObject.append("	            available_quantity	");
		sqlObject.append("	        FROM	");
		sqlObject.append("	            stock_total	");
		sqlObject.append("	        WHERE	");
		sqlObject.append("	            1 = 1	");
		sqlObject.append("	            AND shop_id = ?	");
		params.add(shopId);
		sqlObject.append("	            AND object_id = ?	");
		params.add(warehouseId);
		sqlObject.append("	            AND object_type = ?	");
		params.add(String.valueOf(objectType));
		// Grouping by product_id leaves one stock row per product, so a product with several
		// matching stock rows does not duplicate the detail line.
		sqlObject.append("	     GROUP BY product_id ");
		sqlObject.append("	    ) st	");
		sqlObject.append("	        ON st.product_id = pr.product_id	");
		sqlObject.append("	WHERE	");
		sqlObject.append("	    1 = 1	");
		sqlObject.append("	    AND sod.sale_order_id = ?	");
		params.add(ordId);
		// Lines with both loose and package quantity at 0 are left out.
		sqlObject.append("	    AND (sod.quantity > 0 or sod.QUANTITY_PACKAGE > 0)	");
		sqlObject.append("	    AND pr.shop_id = ?	");
		params.add(shopId);

		// Free lines are included only when isGetFree is true.
		if (!isGetFree) {
			sqlObject.append("	    AND sod.is_free_item = 0	");
		}
		sqlObject.append("	    AND sod.product_id = pr.product_id	");

		Cursor c = null;
		// The list is returned empty, not null, when the order has no matching lines.
		List<ProductPriceStock> list = new ArrayList<ProductPriceStock>();
		try {
			c = this.rawQuery(sqlObject.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						ProductPriceStock item = readOrderItem(c);
						list.add(item);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			// Rethrown after the finally block closes the cursor, so callers see the original
			// failure.
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}
		return list;
	}
	
	/**
	 * Lay thong tin tap trung ban hang cua product
	 */
	private void applyFocusProgram(ProductPriceStock item) {
		StringBuilder sqlObject = new StringBuilder();
		List<String> params = new ArrayList<String>();
		params.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId));
		params.add(GlobalInfo.getInstance().getProfile().getUserInfo().staffCode);
		params.add(String.valueOf(item.detail.productId));
		
		sqlObject.append(" SELECT distinct fpd.product_id AS product_id ");
		sqlObject.append(" FROM focus_programe fp_, focus_programe_detail fpd, focus_shop_map map , STAFF AS STF ");
		sqlObject.append(" WHERE fp_.status = 1 ");
		sqlObject.append(" AND IFNULL(DATE(fp_.from_date) <= DATE('now','localtime'),0) ");
		sqlObject.append(" AND (IFNULL(DATE(fp_.TO_DATE) >= DATE('now','localtime'),0) ");
		sqlObject.append(" OR DATE(fp_.TO_DATE) IS NULL OR fp_.TO_DATE = '') ");
		sqlObject.append(" AND fp_.focus_program_id = MAP.focus_program_id ");
		sqlObject.append(" AND (map.status = 1 OR map.status = 'true') ");
		sqlObject.append(" AND MAP.FOCUS_SHOP_MAP_ID = fpd.FOCUS_SHOP_MAP_ID ");
		sqlObject.append(" AND MAP.STAFF_TYPE = STF.STAFF_TYPE ");
		sqlObject.append(" AND STF.STAFF_ID = ?");
		sqlObject.append(" AND map.shop_id = ?");
		sqlObject.append(" AND fpd.product_id = ?");
		
		Cursor c = null;
		try {
			c = rawQuery(sqlObject.toString(), params.toArray(new String[params.size()]));
			if (c != null && c.moveToFirst()) {	
				int productId = c.getInt(c.getColumnIndex("product_id"));
				if(productId > 0){
					item.focusFlag = 1;
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex) {
				DebugLog.logStackTrace(ex);
			}	
		}
	}

	/**
	 * lay danh sach cac mat hang la khuyen mai
	 * 
	 * @param ordId
	 * @param shopId
	 * @param staffId
	 * @return
	 */
	public List<ProductPriceStock> loadFreeItems(String ordId,
			String orderType, String shopId, String staffId,String objectId) {
		// Loads the free lines of one order with product and stock data, ordered by a
		// promotion-group rank and then by program code. The stock object mapping matches
		// loadOrderDetailsForPo.
		int objectType;
		if(orderType.equals("IN")){
			objectType = 1;
		}else if(orderType.equals("SO")){
			objectType = 2;
			// For SO orders the staff replaces the passed objectId as the stock object.
			objectId = staffId;
		}else{
			objectType = 3;
			//khong lay ton kho
			objectId = "0";
		}
		StringBuffer sqlObject = new StringBuffer();

		ArrayList<String> params = new ArrayList<String>();

		sqlObject.append("	SELECT	");
		sqlObject.append("	    pr.product_id          AS PRODUCT_ID, ");
		sqlObject.append("	    pr.product_code        AS PRODUCT_CODE, ");
		sqlObject.append("	    pr.product_name        AS PRODUCT_NAME, ");
		sqlObject.append("	    pr.convfact            AS CONVFACT, ");
		sqlObject.append("	    pr.gross_weight        AS GROSS_WEIGHT, ");
		sqlObject.append("	    sod.from_product_id    AS FROM_PRODUCT_ID, ");
		sqlObject.append("	    sod.price_id           AS PRICE_ID, ");
		sqlObject.append("	    sod.price              AS PRICE, ");
		sqlObject.append("	    sod.price_package      AS PRICE_PACKAGE, ");
		sqlObject.append("	    sod.quantity           AS QUANTITY, ");
		sqlObject.append("	    sod.quantity_package   AS QUANTITY_PACKAGE, ");
		sqlObject.append("	    sod.total_weight       AS TOTAL_WEIGHT, ");
		sqlObject.append("	    sod.is_free_item       AS IS_FREE_ITEM,	");
		sqlObject.append("	    sod.program_code       AS PROGRAM_CODE,	");
		sqlObject.append("	    sod.program_type       AS PROGRAM_TYPE,	");
		sqlObject.append("	    sod.PROGRAME_TYPE_CODE AS PROGRAME_TYPE_CODE, ");

		sqlObject.append("	    sod.discount           AS DISCOUNT,	");
		sqlObject.append("	    sod.discount_type      AS DISCOUNT_TYPE,	");
		sqlObject.append("	    sod.DISCOUNT_PERCENT   AS DISCOUNT_PERCENT, ");
		sqlObject.append("	    sod.MAX_AMOUNT_FREE    AS MAX_AMOUNT_FREE, ");
		sqlObject.append("	    sod.MAX_QUANTITY_FREE  AS MAX_QUANTITY_FREE, ");

		sqlObject.append("	    st.quantity            AS STOCK_QUANTITY, ");
		sqlObject.append("	    st.available_quantity  AS AVAILABLE_QUANTITY, ");
		sqlObject.append("	    st.object_id           AS WAREHOUSE_ID, ");

		// thu tu sap xep theo nhom ma loai khuyen mai
		sqlObject
				.append("      (CASE ");
		// SORT_PROMOTION ranks program type codes in three groups of six as 0, 1 and 2, and every
		// other or null code as 3. Lines with the same rank are then ordered by PROGRAM_CODE.
		sqlObject
				.append("      	WHEN sod.PROGRAME_TYPE_CODE = 'ZV01' OR sod.PROGRAME_TYPE_CODE = 'ZV04' ");
		sqlObject
				.append("      		OR sod.PROGRAME_TYPE_CODE = 'ZV07' OR sod.PROGRAME_TYPE_CODE = 'ZV10' ");
		sqlObject
				.append("      		OR sod.PROGRAME_TYPE_CODE = 'ZV13' OR sod.PROGRAME_TYPE_CODE = 'ZV16' THEN 0 ");
		sqlObject
				.append("      	WHEN sod.PROGRAME_TYPE_CODE = 'ZV02' OR sod.PROGRAME_TYPE_CODE = 'ZV05' ");
		sqlObject
				.append("      		OR sod.PROGRAME_TYPE_CODE = 'ZV08' OR sod.PROGRAME_TYPE_CODE = 'ZV11' ");
		sqlObject
				.append("      		OR sod.PROGRAME_TYPE_CODE = 'ZV14' OR sod.PROGRAME_TYPE_CODE = 'ZV17' THEN 1 ");
		sqlObject
				.append("      	WHEN sod.PROGRAME_TYPE_CODE = 'ZV03' OR sod.PROGRAME_TYPE_CODE = 'ZV06' ");
		sqlObject
				.append("      		OR sod.PROGRAME_TYPE_CODE = 'ZV09' OR sod.PROGRAME_TYPE_CODE = 'ZV12' ");
		sqlObject
				.append("      		OR sod.PROGRAME_TYPE_CODE = 'ZV15' OR sod.PROGRAME_TYPE_CODE = 'ZV18' THEN 2 ");
		sqlObject.append("          ELSE 3 ");
		sqlObject.append("     	END) AS SORT_PROMOTION ");
		sqlObject.append("	FROM	");
		sqlObject.append("	    sale_order_detail sod ");
		// Products are left-joined, so a free line without a product in this shop still appears,
		// with null product columns and a name supplied by readPromotionItem.
		sqlObject.append("	LEFT OUTER JOIN	");
		sqlObject.append("	    (	");
		sqlObject.append("	        SELECT	");
		sqlObject.append("	            product_id,	");
		sqlObject.append("	            product_code,	");
		sqlObject.append("	            product_name,	");
		sqlObject.append("	            convfact,	");
		sqlObject.append("	            gross_weight	");
		sqlObject.append("	        FROM	");
		sqlObject.append("	            product	");
		sqlObject.append("	        WHERE	");
		sqlObject.append("	            shop_id = ?	");
		params.add(shopId);
		sqlObject.append("	    ) pr	");
		sqlObject.append("	        ON sod.product_id = pr.product_id	");
		sqlObject.append("	LEFT OUTER JOIN	");
		sqlObject.append("	    (	");
		sqlObject.append("	        SELECT	");
		sqlObject.append("	            product_id,	");
		sqlObject.append("	            object_id,	");
		sqlObject.append("	            quantity,	");
		sqlObject.append("	            available_quantity	");
		sqlObject.append("	        FROM	");
		sqlObject.append("	            stock_total	");
		sqlObject.append("	        WHERE	");
		sqlObject.append("	            shop_id = ?	");
		params.add(shopId);

		sqlObject.append("	            AND object_type = ?	");
		params.add(String.valueOf(objectType));
		sqlObject.append("	            AND object_id = ?	");
		params.add(objectId);
		sqlObject.append("	     GROUP BY product_id ");
		sqlObject.append("	    ) st	");
		// Stock is joined through pr.product_id, so such a line also has no stock and no available
		// quantity.
		sqlObject.append("	        ON pr.product_id = st.product_id	");
		sqlObject.append("	WHERE	");
		sqlObject.append("	    1 = 1	");
		sqlObject.append("	    AND sod.sale_order_id = ?	");
		params.add(ordId);
		sqlObject.append("	    AND sod.shop_id = ?	");
		params.add(shopId);
		// Only free lines are read, and the shop is checked on the detail row itself.
		sqlObject.append("	    AND sod.is_free_item = 1	");
		sqlObject.append("	ORDER BY SORT_PROMOTION ASC, PROGRAM_CODE ASC ");
		Cursor c = null;
		List<ProductPriceStock> list = new ArrayList<ProductPriceStock>();
		try {
			c = this.rawQuery(sqlObject.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						// Each row is mapped by readPromotionItem, which also derives
						// promotionType.
						list.add(readPromotionItem(c));
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}
		return list;
	}

	/**
	 * lay detail cua order cho qua trinh syn
	 *
	 * @param id
	 * @return: List<PriceDto>
	 */
	public List<PriceDto> getDetailsByOrderId(long id) {
		// Reads all detail rows of one order through the inherited query helper for syncing and
		// maps each one with readOrderDetail. A read failure is rethrown after the cursor is
		// closed.
		Cursor c = null;
		List<PriceDto> list = new ArrayList<PriceDto>();
		try {
			ArrayList<String> params = new ArrayList<String>();
			String filter = SALE_ORDER_ID + " = ?";
			params.add(String.valueOf(id));
			String[] filterArgs = (String[]) params
					.toArray(new String[params.size()]);
			c = query(filter, filterArgs, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						PriceDto price = readOrderDetail(c);
						if (price != null) {
							list.add(price);
						}
					} while (c.moveToNext());
				}
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}
		// An order with no detail rows gives an empty list.
		return list;
	}

	private PriceDto readOrderDetail(Cursor c) {
		// Maps the columns the sync path needs. QUANTITY is read into totalQuantity, matching
		// toSyncContentValues, which writes totalQuantity into QUANTITY.
		PriceDto order = new PriceDto();
		order.saleOrderDetailId = c.getLong(c
				.getColumnIndex(SALE_ORDER_DETAIL_ID));
		order.productId = c.getInt(c.getColumnIndex(PRODUCT_ID));
		order.totalQuantity = c.getInt(c.getColumnIndex(QUANTITY));
		order.priceId = c.getFloat(c.getColumnIndex(PRICE_ID));
		order.isFreeItem = c.getInt(c.getColumnIndex(IS_FREE_ITEM));
		order.amount = c.getDouble(c.getColumnIndex(AMOUNT));
		order.saleOrderId = c.getLong(c.getColumnIndex(SALE_ORDER_ID));
		order.price = c.getDouble(c.getColumnIndex(PRICE));

		order.createUser = c.getString(c.getColumnIndex(CREATE_USER));
		order.updateUser = c.getString(c.getColumnIndex(UPDATE_USER));
		order.createDate = c.getString(c.getColumnIndex(CREATE_DATE));
		order.updateDate = c.getString(c.getColumnIndex(UPDATE_DATE));
		order.orderDate = c.getString(c.getColumnIndex(ORDER_DATE));
		// synState is read from the row, so later id-and-state filters built from this DTO match
		// the stored state.
		order.synState = c.getInt(c.getColumnIndex("SYN_STATE"));
		return order;
	}
	/** DANH SACH MAT HANG CUA KHACH HANG */
	/**
	 * lay cac san pham thuoc cua hang, nganh hang, co gia, co dong visit trong Visit
	 *
	 * @param data
	 * @return
	 */
	public ProductListResult searchCustomerProducts(Bundle data) {
		// Returns one page of 20 priced products for a customer, by default only those the
		// customer bought in the last two months. A second query then adds sales counts, stock,
		// stock history and promotion data. Bundle defaults: missing customer, shop or staff give
		// empty strings, custType 0, page 1, counting on, purchase filter on.
		ProductListResult result = new ProductListResult();
		String productCodeOrName = data.getString("intentSearchProductInfo");
		String customerId = data.getString("INTENT_CUSTOMER_ID", "");
		String visitId = data.getString("shopId", "");
		String staffId = data.getString("staffId", "");

		// GET_TOTAL_PAGE defaults to true, so the count runs on every page unless the caller turns
		// it off.
		boolean isTotalPage = data.getBoolean("GET_TOTAL_PAGE", true);

		// custom level
		int custType = data.getInt("INTENT_CUSTOMER_TYPE_ID", 0);
		// get first page
		int page = data.getInt("page", 1);

		// checkRemainAll true drops the two-month purchase restriction in both queries.
		boolean checkRemainAll = data.getBoolean("checkRemainAllProduct", false);
		// Full current date-time. Price validity compares its first ten characters, and the
		// order-history windows pass it to Date() with month modifiers.
		String currentDate = DateUtils.getCurrentDateTime();
		// paramsObject
		ArrayList<String> params = new ArrayList<String>();

		Bundle b = new Bundle();
		b.putString("shopId", visitId);
		b.putString("staffId", staffId);
		// Values read from od are copied onto each item, bound as the sale and staff group ids in
		// the promotion filter, and give the stock object id when stock is not taken per staff.
		ItemPair od = DatabaseManager.getInstance().loadOrderDetail(b);

		// chi chon ten, ma, don gia
		StringBuffer sqlObject = new StringBuffer();
		sqlObject.append("SELECT DISTINCT p.product_id               AS PRODUCT_ID		,");
		sqlObject.append("                p.gross_weight             AS GROSS_WEIGHT		,");
		sqlObject.append("                p.convfact                 AS CONVFACT			,");
		sqlObject.append("                p.product_name             AS PRODUCT_NAME		,");
		sqlObject.append("                p.product_code             AS PRODUCT_CODE		,");
		sqlObject.append("                p.product_name_text        AS PRODUCT_NAME_TEXT ,");
		sqlObject.append("                pr_.price_id               AS PRICE_ID			,");
		sqlObject.append("                pr_.price                  AS PRICE				,");
		sqlObject.append("                pr_.price_package          AS PRICE_PACKAGE		");

		sqlObject.append("FROM   (SELECT 	p.product_code      product_code, ");
		sqlObject.append("               	p.product_id        product_id, ");
		sqlObject.append("               	p.product_name      product_name, ");
		sqlObject.append("               	p.product_name_text product_name_text, ");
		sqlObject.append("               	p.convfact          convfact, ");
		sqlObject.append("               	p.gross_weight      GROSS_WEIGHT ");
		sqlObject.append("        FROM   product p ");
		
		// This category join has no shop, status or type filter. Only category code Z is excluded,
		// and products without a category are kept.
		sqlObject.append("        LEFT JOIN product_info pi ON p.CAT_ID = pi.PRODUCT_INFO_ID ");
		sqlObject.append("        WHERE  p.status = 1 ");
		// bo nganh hang 'Z'
		sqlObject.append("         AND (pi.PRODUCT_INFO_CODE != 'Z' OR pi.PRODUCT_INFO_CODE IS NULL) ");
		sqlObject.append("               AND p.shop_id = ? ) AS P");
		params.add(visitId);
		// tap trung SP
		if (GlobalInfo.getInstance().getStaffProduct() == 1) {
			sqlObject.append(" JOIN (SELECT	");
			sqlObject.append("	    CSD.OBJECT_ID PRODUCT_ID	");
			sqlObject.append("	FROM	");
			sqlObject.append("	    CONFIG_STAFF_DETAIL CSD,	");
			sqlObject.append("	    CONFIG_STAFF CS,	");
			sqlObject.append("	    CONFIG C	");
			sqlObject.append("	WHERE	");
			sqlObject.append("	    1 = 1	");
			sqlObject.append("	    AND C.KEY = 'CF_STAFF_PRODUCT'	");
			sqlObject.append("	    AND CS.SHOP_ID         = ? ");
			params.add(visitId);
			sqlObject.append("	    AND CS.STAFF_ID        = ? ");
			params.add(staffId);
			sqlObject.append("	    AND CS.VALUE           = 1 ");
			sqlObject.append("	    AND CSD.SHOP_ID        = ? ");
			params.add(visitId);
			sqlObject.append("	    AND C.CONFIG_ID        = CS.CONFIG_ID	");
			sqlObject.append("	    AND CS.CONFIG_STAFF_ID = CSD.CONFIG_STAFF_ID) CSD ");
			sqlObject.append(" ON CSD.PRODUCT_ID = P.PRODUCT_ID ");
		}

		// Unless checkRemainAll is set, an inner join keeps only products found in non-free lines
		// of approved type-1 orders by this staff for this customer in this shop, dated no earlier
		// than two months before today. Several such lines produce duplicate product rows, which
		// SELECT DISTINCT collapses.
		if(!checkRemainAll) {
			// chi lay san pham khach hang da mua trong 2 thang
			StringBuilder innerOrderRam = new StringBuilder();
			innerOrderRam.append("       INNER JOIN  ");
			innerOrderRam.append("       		   (SELECT sod.product_id ");
			innerOrderRam.append("                   FROM   sale_order_detail sod, ");
			innerOrderRam.append("                          sale_order so ");
			innerOrderRam.append("                   WHERE  1 = 1 ");
			// Date(?, '-2 month') moves the current day back two calendar months. The modifier is
			// split across two appends, with the bind value added in between.
			innerOrderRam .append("                          AND Date(so.ORDER_DATE) >= Date(?, ");
			params.add(currentDate);

			innerOrderRam .append("                                                     '-2 month') ");
			
			innerOrderRam .append("                          AND so.staff_id = ? ");
			params.add(staffId);
			innerOrderRam .append("                          AND so.type = 1 ");
			innerOrderRam.append("                          AND so.shop_id = ? ");
			params.add(visitId);
			innerOrderRam .append("                          AND so.shop_id = sod.shop_id ");
			innerOrderRam .append("                          AND so.staff_id = sod.staff_id ");
			innerOrderRam .append("                          AND so.sale_order_id = sod.sale_order_id ");
			innerOrderRam.append("                          AND so.approved = 1 ");
			innerOrderRam.append("                          AND so.customer_id = ? ");
			params.add(customerId);
			innerOrderRam .append("                          AND is_free_item = 0) so ");
			innerOrderRam .append("               ON p.product_id = so.product_id ");
			
			sqlObject.append(innerOrderRam.toString());
		}
		
		// dinh gia
		sqlObject.append("       LEFT JOIN (");
		sqlObject.append("	SELECT	");
		sqlObject.append("	    pr.*	");
		sqlObject.append("	FROM	");
		sqlObject.append("	    (SELECT	");
		sqlObject.append("	        max(case	");
		sqlObject.append("	            WHEN pr.customer_type_id = ? then pr.price_id	");
		params.add(String.valueOf(custType));
		sqlObject.append("	        END) priceType,	");
		sqlObject.append("	        max(case	");
		sqlObject.append("	            WHEN pr.customer_type_id is null then pr.price_id	");
		sqlObject.append("	        END) price	");
		sqlObject.append("	    FROM	");
		sqlObject.append("	        price pr	");
		sqlObject.append("	    WHERE	");
		sqlObject.append("	        pr.status = 1	");
		sqlObject.append("	        AND pr.shop_id = ? ");
		params.add(visitId);
		sqlObject.append("	        AND (	");
		sqlObject.append("	            CASE	");
		sqlObject.append("	                WHEN Ifnull(pr.from_date, 0) = 0 THEN 0	");
		sqlObject.append("	                ELSE substr(pr.from_date, 1, 10) <= substr(?, 1, 10)	");
		params.add(currentDate);
		sqlObject.append("	            END	");
		sqlObject.append("	        )	");
		sqlObject.append("	        AND (	");
		sqlObject.append("	            CASE	");
		sqlObject.append("	                WHEN Ifnull(pr.to_date, 0) = 0 THEN 1	");
		sqlObject.append("	                ELSE substr(pr.to_date, 1, 10) >= substr(?, 1, 10)	");
		params.add(currentDate);
		sqlObject.append("	            END	");
		sqlObject.append("	        )	");
		sqlObject.append("	    GROUP BY	");
		sqlObject.append("	        pr.product_id) prType,	");
		sqlObject.append("	    price pr	");
		sqlObject.append("	WHERE	");
		sqlObject.append("	    1 = 1	");
		sqlObject.append("	    AND Ifnull(prType.priceType, prType.price) = pr.price_id	");
		sqlObject.append("       ) AS pr_ ON p.product_id = pr_.product_id ");
		sqlObject.append(" WHERE 1 = 1 ");
		// chi lay san pham co gia
		sqlObject.append(" AND pr_.price > 0 ");
		// Here the positive-price test always applies, with no promotion exception as in the other
		// searches.
		sqlObject.append(" AND pr_.price_package > 0 ");

		if (!StringUtils.isNullOrEmpty(productCodeOrName)) {
			// The same escaping steps as in searchOrderProducts: normalize, LIKE-escape, wrap in
			// %, sqlEscapeString, then strip the outer quotes.
			String productParam = StringUtils.normalizeSearchText(productCodeOrName);
			// kiem tra ky tu dac biet
			productParam = DatabaseUtils.sqlEscapeString("%"
					+ StringUtils.escapeLike(productParam) + "%");
			// bo dau nhay do sqlEscapeString them vao
			productParam = productParam.substring(1, productParam.length() - 1);
			// add param
			sqlObject.append("	and (upper(PRODUCT_CODE) like upper(?) escape '^' ");
			// PRODUCT_CODE and PRODUCT_NAME_TEXT resolve to columns of this query and are matched
			// case-insensitively through upper.
			params.add(productParam);
			sqlObject.append("	or upper(PRODUCT_NAME_TEXT) like upper(?) escape '^' )");
			params.add(productParam);
		}

		// ORDER BY is appended before the count text is built, so the count wraps an ordered
		// query. The order does not change the count.
		sqlObject.append(" ORDER  BY product_code ");		

		String countSql = "";
		// The count text is taken before LIMIT and OFFSET are added, so total covers all matching
		// rows.
		if (isTotalPage) {
			countSql = "select count(*) from (" + sqlObject.toString()
					+ ") where 1=1 ";
		}
		// Page size is 20. Page 2 reads rows 21 to 40 (offset 20).
		sqlObject.append(" limit " + Integer.toString(20));
		sqlObject.append(" offset "
				+ Integer.toString(( page - 1) * 20));

		Cursor c = null;
		Cursor cTotalRow = null;
		try {
			if (isTotalPage) {
				Stopwatch2.startLap();
				// Both queries take the same params list, which works because the count wraps the
				// same placeholders in the same order and LIMIT adds none.
				cTotalRow = this.rawQuery(countSql, params);
				if (cTotalRow != null) {
					cTotalRow.moveToFirst();
					result.total = cTotalRow.getInt(0);
				}
				Stopwatch2.stopLap();
				DebugLog.logDebug("SQLITE - GET TOTAL", Long.toString(Stopwatch2.getLapTime()));
			}
			Stopwatch2.startLap();
			c = rawQuery(sqlObject.toString(), params);
			if (c != null) {
				// Row numbers start at 1 on every page, so the first item of page 2 is also
				// numbered 1.
				int stt = 1;
				if (c.moveToFirst()) {
					do {
						OrderProductItem item = new OrderProductItem();
						item.readFromCursor(c, false);
						item.rowNumber = stt + "";
						item.staffGroupId = od.staffGroupId;
						item.saleGroupId = od.saleGroupId;
						result.items.add(item);
						stt++;
					} while (c.moveToNext());
				}
				Stopwatch2.stopLap();
				DebugLog.logDebug("SQLITE - GET ITEMS", Long.toString(Stopwatch2.getLapTime()));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// Both cursors are closed in one try, so a failure while closing the count cursor
				// skips closing the item cursor; the failure is then logged.
				if (cTotalRow != null) {
					cTotalRow.close();
				}
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}
		
		
		// lay them promotion
		int len = result.items.size();
		// Ids of this page's items, inlined into the second query as integer literals.
		int lstProductId[] = new int[len];
		for (int i = 0; i < len; i++) {
			lstProductId[i] = result.items.get(i).priceDto.productId;
		}

		// The builder and the list are reset for the second query. The first query has already
		// run, so clearing params no longer affects it.
		sqlObject.delete(0, sqlObject.length());
		sqlObject.setLength(0);
		params.clear();
		sqlObject.append("SELECT DISTINCT 	p.product_id               	AS PRODUCT_ID		,");
		sqlObject.append("                	SU.sum_quantity            	AS SUM_QUANTITY		,");
		sqlObject.append("                	SU.sum_amount    			AS SUM_AMOUNT		,");
		// NUM_ORDER counts distinct approved type-1 orders of this staff, shop and customer in the
		// last month that contain a positive-amount, non-free line of this product.
		sqlObject.append("               (SELECT COUNT(*) FROM ");
		sqlObject.append("               (SELECT DISTINCT so.SALE_ORDER_ID ");
		sqlObject.append("               FROM SALE_ORDER AS so ");
		sqlObject.append("              LEFT JOIN SALE_ORDER_DETAIL ON so.SALE_ORDER_ID = SALE_ORDER_DETAIL.SALE_ORDER_ID ");
		sqlObject.append("                WHERE date(so.ORDER_DATE) >= date(?, '-1 month') ");
		params.add(currentDate);
		sqlObject.append("                AND SALE_ORDER_DETAIL.PRODUCT_ID = p.product_id ");
		sqlObject.append("                 AND SALE_ORDER_DETAIL.AMOUNT > 0 ");
		sqlObject.append("               AND IS_FREE_ITEM = 0 ");//only lay hang thuong
		sqlObject.append("             AND so.staff_id = ? ");
		params.add(staffId);
		sqlObject.append("               AND so.type = 1 ");
		sqlObject.append("               AND so.shop_id = ?");
		params.add(visitId);
		
		sqlObject.append("               AND so.approved = 1 ");
		sqlObject.append("              AND so.customer_id = ?)) AS NUM_ORDER, ");
		
		params.add(customerId);
		
		sqlObject.append("                	st.quantity                	AS QUANTITY			,");
		sqlObject.append("                	st.available_quantity      	AS AVAILABLE_QUANTITY,");
		
		sqlObject.append("\t\t\t\t \tpi.product_info_code 		AS PRODUCT_INFO_CODE,");
		// SLTon carries the result recorded in customer_stock_history for the product, from the
		// csh subquery below.
		sqlObject.append("                	csh.result                 	AS SLTon 			,");
		sqlObject.append("               		NEW_PROMOTION.COKHAIBAO1       AS COKHAIBAO1 	,");
		sqlObject.append("                	NEW_PROMOTION.COKHAIBAO2       AS COKHAIBAO2 	,");
		sqlObject.append("                	NEW_PROMOTION.COKHAIBAO3       AS COKHAIBAO3 	,");
		sqlObject.append("                	NEW_PROMOTION.COKHAIBAO4       AS COKHAIBAO4 	,");
		sqlObject.append("                	NEW_PROMOTION.COKHAIBAO5       AS COKHAIBAO5 	,");
		sqlObject.append("                	NEW_PROMOTION.COKHAIBAO6       AS COKHAIBAO6 	,");
		sqlObject.append("                	NEW_PROMOTION.COKHAIBAO7       AS COKHAIBAO7 	,");
		sqlObject.append("                	NEW_PROMOTION.COKHAIBAO8       AS COKHAIBAO8 	,");
		sqlObject.append("                	NEW_PROMOTION.COKHAIBAO9       AS COKHAIBAO9 	,");
		sqlObject.append("                	NEW_PROMOTION.COKHAIBAO10      AS COKHAIBAO10 	,");
		sqlObject.append("                	NEW_PROMOTION.promotion_id     AS PROMOTION_ID 	,");
		sqlObject.append("                	NEW_PROMOTION.promotion_type   AS PROMOTION_TYPE ,");
		sqlObject.append("                	NEW_PROMOTION.promotion_code   AS PROMOTION_CODE ,");

		//lay uom2, uom1
		sqlObject.append("                	(SELECT ap.ap_param_name ");
		sqlObject.append("                 	FROM   ap_param ap ");
		// Units are matched by exact code among active ap_param rows, without the upper-case
		// comparison that searchOrderProducts applies.
		sqlObject.append("                 	WHERE  p.uom2 = ap.ap_param_code ");
		sqlObject.append("                    AND ap.status = 1) UOM2, ");
		sqlObject.append("                	(SELECT ap.ap_param_name ");
		sqlObject.append("                 	FROM   ap_param ap ");
		sqlObject.append("                 	WHERE  p.uom1 = ap.ap_param_code ");
		sqlObject.append("                    AND ap.status = 1) UOM1 ");
		//end get uom1,uom2
		sqlObject.append("FROM   (SELECT p.product_id        product_id, ");
		sqlObject.append("               p.uom2              uom2, ");
		sqlObject.append("               p.uom1              uom1, ");
		sqlObject.append("               p.cat_id            cat_id ");
		sqlObject.append("        FROM   product p ");
		sqlObject.append("        WHERE  p.status = 1 ");
		sqlObject.append("       	AND p.shop_id = ?  ");
		params.add(visitId);
		// Only this page's products are considered, listed as literals.
		sqlObject .append("\t\tAND p.product_id in ( ");
		for (int i = 0; i < len; i++) {
			if (i == 0) {
				sqlObject.append(lstProductId[0]);
			}else{
				sqlObject.append(", " + lstProductId[i]);
			}
		}
		sqlObject.append("\t)");
		sqlObject.append(") AS P");
		
		sqlObject.append("       LEFT JOIN (SELECT shop_id, ");
		sqlObject.append("                         product_info_id, ");          
		sqlObject.append("                         product_info_code, ");             
		sqlObject.append("                         product_info_name ");         
		sqlObject.append("                  FROM   product_info ");          
		sqlObject.append("                  WHERE  shop_id = ? ");      
		params.add(visitId);
		sqlObject.append("                         AND status = 1 ");            
		sqlObject.append("                         AND type = 1) pi ");    
		sqlObject.append("              ON p.cat_id = pi.product_info_id ");
		
		// The two-month purchase join mirrors the first query: LEFT when checkRemainAll is set,
		// inner otherwise. This way the page's products are not lost when all products were
		// requested.
		if (checkRemainAll) {
			sqlObject.append("       LEFT JOIN  ");
		} else {
			sqlObject.append("       INNER JOIN  ");
		}
		sqlObject.append("       		   (SELECT sod.product_id ");
		sqlObject.append("                   FROM   sale_order_detail sod, ");
		sqlObject.append("                          sale_order so ");
		sqlObject.append("                   WHERE  1 = 1 ");      
		sqlObject.append("                          AND Date(so.ORDER_DATE) >= Date(?, ");
		params.add(currentDate);
		
		sqlObject.append("                                                     '-2 month') ");         
		sqlObject.append("                          AND so.staff_id = ? ");
		params.add(staffId);
		sqlObject.append("                          AND so.type = 1 ");       
		sqlObject.append("                          AND so.shop_id = ? ");
		params.add(visitId);
		
		sqlObject.append("                          AND so.shop_id = sod.shop_id ");   
		sqlObject.append("                          AND so.staff_id = sod.staff_id ");       
		sqlObject.append("                          AND so.sale_order_id = sod.sale_order_id ");
		sqlObject.append("                          AND so.approved = 1 ");
		sqlObject.append("                          AND so.customer_id = ? ");
		params.add(customerId);
		sqlObject.append("                          AND is_free_item = 0) so ");                
		sqlObject.append("               ON p.product_id = so.product_id ");

		sqlObject.append("       LEFT JOIN (SELECT st.product_id, ");        
		sqlObject.append("                         st.quantity, "); 
		sqlObject.append("                         st.available_quantity ");       
		sqlObject.append("                  FROM   stock_total st ");         
		sqlObject.append("                  WHERE  st.shop_id = ? ");
		params.add(visitId);
		// The condition reduces to stockByStaff true and stockByShop false. Only then is stock
		// read for the staff as object type 2. In every other case object type 1 with od's
		// objectId is used.
		if (GlobalInfo.getInstance().getCfView().stockByStaff
				&& (!GlobalInfo.getInstance().getCfView().stockByStaff
						|| !GlobalInfo.getInstance().getCfView().stockByShop)) {
			sqlObject.append("                         AND object_id = ? ");
			params.add(staffId);
			sqlObject.append("                     AND st.object_type = 2) AS st ");
		} else {
			sqlObject.append("                         AND object_id = ? ");
			params.add(String.valueOf(od.objectId));
			sqlObject.append("                     AND st.object_type = 1) AS st ");
		}
		sqlObject.append("              ON p.product_id = st.product_id ");

		// csh takes today's customer_stock_history results for the product, filtered by shop,
		// customer, create date and staff_id.
		sqlObject.append("       LEFT JOIN (SELECT result, ");  
		sqlObject.append("                         product_id "); 
		sqlObject.append("                  FROM   customer_stock_history ");    
		sqlObject.append("                  WHERE  1=1 ");        
		sqlObject.append("						  and shop_id = ?");
		params.add(visitId);      
		sqlObject.append("						  and customer_id = ?");
		params.add(customerId);
		sqlObject.append("						  and date(create_date) = date(?) ");
		params.add(currentDate);
		sqlObject.append("                         AND staff_id = ?) csh ");       
		sqlObject.append("              ON csh.product_id = p.product_id ");
		
		// su sums non-free sales of the last month per product in base units, quantity plus
		// package quantity times convfact, together with the summed amount. Example: 3 loose plus
		// 2 packages of 24 give 51.
		sqlObject.append("       LEFT JOIN (SELECT sod.product_id, ");
		// ket qua ban hang trong 1 thang gan nhat
      	sqlObject.append("       				   sum(sod.quantity + sod.quantity_package * sod.convfact) sum_quantity, ");
      	sqlObject.append("       				   sum(sod.amount) sum_amount ");
		
		sqlObject.append("                   FROM   sale_order_detail sod, ");
		sqlObject.append("                          sale_order so ");
		sqlObject.append("                   WHERE  1 = 1 ");      
		sqlObject.append("                          AND Date(so.ORDER_DATE) >= Date(?, ");
		params.add(currentDate);
		
		sqlObject.append("                                                     '-1 month') ");         
		sqlObject.append("                          AND so.staff_id = ? ");
		params.add(staffId);
		sqlObject.append("                          AND so.type = 1 ");       
		sqlObject.append("                          AND so.shop_id = ? ");
		params.add(visitId);
		sqlObject.append("                          AND so.shop_id = sod.shop_id ");   
		sqlObject.append("                          AND so.staff_id = sod.staff_id ");       
		sqlObject.append("                          AND so.sale_order_id = sod.sale_order_id ");
		sqlObject.append("                          AND so.approved = 1 ");
		sqlObject.append("                          AND so.customer_id = ? ");
		params.add(customerId);
		sqlObject.append("                          AND is_free_item = 0 ");
		sqlObject.append("                 GROUP BY sod.product_id) su ");                
		// su is joined on the product id of the two-month purchase subquery so.
		sqlObject.append("               ON so.product_id = su.product_id, ");
		
		// NUM_SO is a one-row count of the customer's approved type-1 orders of the last month,
		// attached to every row by the comma join.
		sqlObject.append("		(SELECT count(*) AS num_order ");
		sqlObject.append("		   FROM sale_order so ");
		sqlObject.append("		  WHERE date(so.ORDER_DATE) >= date(?, '-1 month') ");
		params.add(currentDate);
		
		sqlObject.append("		    AND so.staff_id = ? ");
		params.add(staffId);
		
		sqlObject.append("			AND so.type = 1 ");
		sqlObject.append("			AND so.shop_id = ? ");
		params.add(visitId);
		
		sqlObject.append("			AND so.approved = 1 ");
		sqlObject.append("			AND so.customer_id = ?) NUM_SO ");
		params.add(customerId);
		// The same promotion subquery as in searchOrderProducts, but it also returns the program
		// id and type, and the sale and staff group ids come from od instead of the Bundle.
		sqlObject.append(" LEFT JOIN (SELECT DISTINCT ");
		sqlObject.append("                pp.promotion_program_code as promotion_code, ");
		sqlObject.append("                pp.promotion_program_id as promotion_id, ");
		sqlObject.append("                pp.type as promotion_type, ");
		sqlObject.append("                ppd.product_id product_id, ");
		sqlObject.append("                Ifnull(TTTT1.num_condition, 0) COKHAIBAO1, ");
		sqlObject.append("                Ifnull(TTTT2.num_condition, 0) COKHAIBAO2, ");
		sqlObject.append("                0 AS COKHAIBAO3, ");
		sqlObject.append("                0 AS COKHAIBAO4, ");
		sqlObject.append("                Ifnull(TTTT5.num_condition, 0) COKHAIBAO5, ");
		sqlObject.append("                Ifnull(TTTT6.num_condition, 0) COKHAIBAO6, ");
		sqlObject.append("                Ifnull(TTTT7.num_condition, 0) COKHAIBAO7, ");
		sqlObject.append("                Ifnull(TTTT8.num_condition, 0) COKHAIBAO8, ");
		sqlObject.append("                Ifnull(TTTT9.num_condition, 0) COKHAIBAO9, ");
		sqlObject.append("                Ifnull(TTTT10.num_condition, 0) COKHAIBAO10 ");
		//level 1
		sqlObject.append("FROM   promotion_program pp ");
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("                         Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca ");
		sqlObject.append("                  WHERE  pca.object_type = 2 ");        
		sqlObject.append("                         AND pca.status = 1 ");                 
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT1 ");       
		sqlObject.append("              ON TTTT1.promotion_program_id = pp.promotion_program_id ");    
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         promotion_cust_attr_detail pcad ");
		sqlObject.append("                  WHERE  1 = 1 ");               
		sqlObject.append("                         AND pca.object_type = 2 ");
		sqlObject.append("                         AND pcad.object_id = ? ");
		//cap khach hang
		params.add(String.valueOf(custType));
		sqlObject.append("                         AND pca.status = 1 ");  
		sqlObject.append("                         AND pcad.status = 1 "); 
		sqlObject.append("                         AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ");   
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT2 ");   
		sqlObject.append("              ON TTTT2.promotion_program_id = pp.promotion_program_id ");
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("                         Count (promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT ");          
		sqlObject.append("                  WHERE  pca.object_type = 1 ");        
		sqlObject.append("                         AND pca.status = 1 ");       
		sqlObject.append("                         AND AT.status = 1 ");     
		sqlObject.append("                         AND AT.value_type IN ( 1, 2, 3 ) ");       
		sqlObject.append("                         AND AT.table_name = 'CUSTOMER' ");      
		sqlObject.append("                         AND pca.object_id = AT.attribute_id ");   
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT5 ");   
		sqlObject.append("              ON TTTT5.promotion_program_id = pp.promotion_program_id ");    
		
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT, ");          
		sqlObject.append("          	       attribute_value atv ");    
		sqlObject.append("                 WHERE  pca.object_type = 1 ");        
		sqlObject.append("                        AND pca.status = 1 ");        
		sqlObject.append("                        AND AT.status = 1 ");  
		sqlObject.append("          	       		AND atv.status = 1 "); 
		sqlObject.append("         	     		 	AND AT.value_type IN ( 1, 2, 3 ) ");       
		sqlObject.append("                         	AND AT.table_name = 'CUSTOMER' ");    
		sqlObject.append("          	       		AND atv.table_name = 'CUSTOMER' ");    
		sqlObject.append("          	       		AND atv.table_id = ? ");
		//customer
		params.add(customerId);
		sqlObject.append("                         	AND pca.object_id = AT.attribute_id ");       
		sqlObject.append("          	       		AND AT.attribute_id = atv.attribute_id "); 
		sqlObject.append("         	     		 	AND ( CASE ");        
		sqlObject.append("                                WHEN AT.value_type = 2 THEN ");               
		sqlObject.append("                                	Ifnull(cast(atv.value as integer) >= pca.from_value, 1) AND ");                  
		sqlObject.append("                                	Ifnull(cast(atv.value as integer) <= pca.to_value, 1) ");                   
		sqlObject.append("                                WHEN AT.value_type = 1 THEN ");                       
		sqlObject.append("                                	trim(lower(atv.value)) = trim(lower(pca.from_value)) ");                   
		sqlObject.append("                                WHEN AT.value_type = 3 THEN atv.value is not null and ");                       
		sqlObject.append("                                	Ifnull(Date(atv.value) >= Date(pca.from_value), 1) AND ");                  
		sqlObject.append("                                	Ifnull(Date(atv.value) <= Date(pca.to_value), 1) ");                  
		sqlObject.append("                              END ) ");
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT6 ");   
		sqlObject.append("              ON TTTT6.promotion_program_id = pp.promotion_program_id ");

		/* COKHAIBAO7 */
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT ");          
		sqlObject.append("                  WHERE  pca.object_type = 1 ");        
		sqlObject.append("                         AND pca.status = 1 ");        
		sqlObject.append("                         AND AT.status = 1 ");    
		sqlObject.append("                         AND AT.value_type = 4 ");    
		sqlObject.append("                         AND AT.table_name = 'CUSTOMER' ");    
		sqlObject.append("                         AND pca.object_id = AT.attribute_id ");  
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT7 ");   
		sqlObject.append("              ON TTTT7.promotion_program_id = pp.promotion_program_id ");
		/* COKHAIBAO8 */
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT, ");       
		sqlObject.append("            			   attribute_value atv, ");    
		sqlObject.append("            			   attribute_detail atd, ");    
		sqlObject.append("            			   attribute_value_detail atvd, ");         
		sqlObject.append("         	    	       promotion_cust_attr_detail pcad ");                
		sqlObject.append("                 WHERE  pca.object_type = 1 ");        
		sqlObject.append("                        AND pca.status = 1 ");        
		sqlObject.append("                        AND AT.status = 1 ");                
		sqlObject.append("          	       		AND atv.status = 1 ");           
		sqlObject.append("          	       		AND atd.status = 1 ");           
		sqlObject.append("          	       		AND atvd.status = 1 ");           
		sqlObject.append("          	       		AND pcad.status = 1 ");            
		sqlObject.append("                         	AND AT.table_name = 'CUSTOMER' ");        
		sqlObject.append("         	     		 	AND AT.value_type = 4 ");       
		sqlObject.append("          	       		AND atv.table_name = 'CUSTOMER' ");    
		sqlObject.append("          	       		AND atv.table_id = ? ");
		//customer
		params.add(customerId);
		sqlObject.append("                         	AND pca.object_id = AT.attribute_id ");       
		sqlObject.append("          	       		AND AT.attribute_id = atv.attribute_id ");            
		sqlObject.append("       					AND AT.attribute_id = atd.attribute_id ");                
		sqlObject.append("           				AND atv.attribute_value_id = atvd.attribute_value_id ");                
		sqlObject.append("           				AND atd.attribute_detail_id = atvd.attribute_detail_id ");                
		sqlObject.append("           				AND atd.attribute_detail_id = pcad.object_id ");                
		sqlObject.append("           				AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ");            
		sqlObject.append("                  GROUP  BY pca.promotion_program_id)TTTT8 ");    
		sqlObject.append("              ON TTTT8.promotion_program_id = pp.promotion_program_id ");

		/* COKHAIBAO9 */
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT ");         
		sqlObject.append("                  WHERE  pca.object_type = 1 ");        
		sqlObject.append("                         AND pca.status = 1 ");                
		sqlObject.append("                         AND AT.status = 1 ");                 
		sqlObject.append("          	         		AND AT.value_type = 5 ");          
		sqlObject.append("                         	AND AT.table_name = 'CUSTOMER' ");      
		sqlObject.append("                         	AND pca.object_id = AT.attribute_id ");
		sqlObject.append("                  GROUP  BY pca.promotion_program_id) TTTT9 ");   
		sqlObject.append("              ON TTTT9.promotion_program_id = pp.promotion_program_id ");  
		/* COKHAIBAO10 */
		sqlObject.append("       LEFT JOIN (SELECT pca.promotion_program_id, ");
		sqlObject.append("       					Count (pca.promotion_cust_attr_id) NUM_CONDITION ");
		sqlObject.append("                  FROM   promotion_cust_attr pca, ");
		sqlObject.append("                         attribute AT, ");       
		sqlObject.append("            			   attribute_value atv, ");    
		sqlObject.append("            			   attribute_detail atd, ");    
		sqlObject.append("            			   attribute_value_detail atvd, ");         
		sqlObject.append("         	    	       promotion_cust_attr_detail pcad ");                
		sqlObject.append("                 WHERE  pca.object_type = 1 ");        
		sqlObject.append("                        AND pca.status = 1 ");        
		sqlObject.append("                        AND AT.status = 1 ");                
		sqlObject.append("          	       		AND atv.status = 1 ");           
		sqlObject.append("          	       		AND atd.status = 1 ");           
		sqlObject.append("          	       		AND atvd.status = 1 ");           
		sqlObject.append("          	       		AND pcad.status = 1 ");            
		sqlObject.append("                         	AND AT.table_name = 'CUSTOMER' ");        
		sqlObject.append("         	     		 	AND AT.value_type = 5 ");       
		sqlObject.append("          	       		AND atv.table_name = 'CUSTOMER' ");    
		sqlObject.append("          	       		AND atv.table_id = ? ");
		//customer
		params.add(customerId);
		sqlObject.append("                         	AND pca.object_id = AT.attribute_id ");       
		sqlObject.append("          	       		AND AT.attribute_id = atv.attribute_id ");            
		sqlObject.append("       					AND AT.attribute_id = atd.attribute_id ");                
		sqlObject.append("           				AND atv.attribute_value_id = atvd.attribute_value_id ");                
		sqlObject.append("           				AND atd.attribute_detail_id = atvd.attribute_detail_id ");                
		sqlObject.append("           				AND atd.attribute_detail_id = pcad.object_id ");                
		sqlObject.append("           				AND pca.promotion_cust_attr_id = pcad.promotion_cust_attr_id ");            
		sqlObject.append("                  GROUP  BY pca.promotion_program_id)TTTT10 ");        
		sqlObject.append("              ON TTTT10.promotion_program_id = pp.promotion_program_id, ");  
		   
		sqlObject.append("       			promotion_program_detail ppd, ");    
		sqlObject.append("       			promotion_group_map pgm ");
		sqlObject.append("		  WHERE 1 = 1 ");          
		sqlObject.append("       		AND pp.status = 1 ");                 
		sqlObject.append("       		AND pp.shop_id = ? ");
		params.add(visitId);
		// The program window is compared by day, using the full current date-time reduced by
		// Date().
		sqlObject.append("       		AND Date(pp.from_date) <= Date(?) ");
		params.add(currentDate);

		sqlObject.append("       		AND Ifnull(Date(pp.to_date) >= Date(?), 1) ");
		params.add(currentDate);
			   
		sqlObject.append("       		AND ppd.shop_id = ? ");
		params.add(visitId);
		
		sqlObject.append("       		AND pgm.status = 1 ");       
		sqlObject.append("       		AND pgm.shop_id = ? ");
		params.add(visitId);

		sqlObject.append("       		AND ((pgm.group_type = 1 AND pgm.group_id = ?) ");
		params.add(visitId);
		sqlObject.append("       			|| (pgm.group_type = 2 AND pgm.group_id = ?) ");
		params.add(String.valueOf(od.saleGroupId));
		sqlObject.append("       			|| (pgm.group_type = 3 AND pgm.group_id = ?)) ");
		params.add(String.valueOf(od.staffGroupId));
		
		sqlObject.append("       		AND pp.promotion_program_id = ppd.promotion_program_id ");
		sqlObject.append("   			AND pgm.promotion_program_id = pp.promotion_program_id ");
		sqlObject.append("            ) NEW_PROMOTION on NEW_PROMOTION.product_id = p.product_id ");

		Cursor c2 = null;
		try {
			Stopwatch2.startLap();
			c2 = this.rawQuery(sqlObject.toString(), params);
			if (c2 != null) {
				if (c2.moveToFirst()) {
					do {
						int productId = 0;
						if (c2.getColumnIndex(PRODUCT_ID) >= 0) {
							productId = c2.getInt(c2.getColumnIndex(PRODUCT_ID));
						}
						for (int i = 0; i < len; i++) {
							OrderProductItem itemTmp = result.items.get(i);
							// The same matching rule as in searchOrderProducts: the first item
							// with this product id and an empty promotionCode takes the row.
							if (itemTmp.priceDto.productId == productId && StringUtils.isNullOrEmpty(itemTmp.promotionCode)) {
								itemTmp.readFromCursor(c2, true);
								break;
							}
						}
					} while (c2.moveToNext());
				}
				Stopwatch2.stopLap();
				DebugLog.logDebug("SQLITE - GET ITEMS - 2", Long.toString(Stopwatch2.getLapTime()));
			}
		} catch (Exception e) {
			// As in searchOrderProducts, a failure of the second query is logged, and the
			// first-phase items are returned.
			DebugLog.logStackTrace(e);
		} finally {
			if (c2 != null) {
				c2.close();
			}
		}
		return result;
	}

	/**
	 * Lich su ban hang va ton kho cua khach hang
	 *
	 * @param data
	 * @return
	 */
	public ReportData getCustomerStockHistory(Bundle data) {
		// Builds a per-day, per-product history for one customer, combining sold quantities from
		// orders with the stock results recorded in customer_stock_history. Optional FROM_DATE and
		// TO_DATE bound both halves, and paging applies only when IS_LOAD_PAGE is true.
		ReportData dataRes = new ReportData();
		data.getInt("STAFF_ID");
		String customerId = data.getString("INTENT_CUSTOMER_ID");
		String shopId = data.getString("shopId");

		DateUtils.getCurrentDate("yyyy-MM-dd");
		boolean isTotalPage = data.getBoolean("GET_TOTAL_PAGE", true);
		boolean isLoadPage = data.getBoolean("IS_LOAD_PAGE", false);
		int page = data.getInt("page", 1);
		// Each date bound is added only when present and adds one placeholder to each half of the
		// UNION. The params order is therefore shop, customer and dates for the sales half, then
		// customer, shop and dates for the history half.
		String fromDate = data.getString("FROM_DATE");
		String endDate = data.getString("TO_DATE");

		// paramsObject
		ArrayList<String> params = new ArrayList<String>();
		StringBuffer sqlObject = new StringBuffer();
		sqlObject.append("	SELECT	");
		sqlObject.append("	    his.SALE_DATE, ");
		sqlObject.append("	    his.PRODUCT_ID, ");
		sqlObject.append("	    sum(his.REMAIN_QUANTITY) REMAIN_QUANTITY, ");
		sqlObject.append("	    sum(his.SALES_QUANTITY) SALES_QUANTITY, ");
		sqlObject.append("	    p.product_code,	");
		sqlObject.append("	    p.product_name,	");
		sqlObject.append("	    p.convfact	");
		sqlObject.append("	FROM	");
		sqlObject.append("	    (SELECT	");
		sqlObject.append("	        substr(so.order_date, 1, 10) SALE_DATE,	");
		sqlObject.append("	        sod.product_id PRODUCT_ID,	");
		sqlObject.append("	        null REMAIN_QUANTITY,	");
		// Sales are counted in base units: total loose plus total packages times convfact. For
		// example, 10 loose and 2 packages of 12 in one day give 34.
		sqlObject
				.append("	        (sum(sod.quantity) + sum(sod.quantity_package) * sod.convfact) SALES_QUANTITY	");
		sqlObject.append("	    FROM	");
		sqlObject.append("	        sale_order so,	");
		sqlObject.append("	        sale_order_detail sod	");
		sqlObject.append("	    WHERE	");
		sqlObject.append("	        1 = 1	");
		sqlObject.append("	        AND so.shop_id = ?	");
		params.add(shopId);
		sqlObject.append("	        AND so.customer_id = ?	");
		params.add(customerId);
		if (!StringUtils.isNullOrEmpty(fromDate)) {
			sqlObject
					.append("	        AND substr(so.order_date, 1, 10) >= substr(?, 1, 10)	");
			params.add(fromDate);
		}
		if (!StringUtils.isNullOrEmpty(endDate)) {
			sqlObject
					.append("	        AND substr(so.order_date, 1, 10) <= substr(?, 1, 10)	");
			params.add(endDate);
		}
		// Only type-1 orders with approved 0 or 1, syn_state 0 or 2, and non-free lines count as
		// sales.
		sqlObject.append("	        AND so.type = 1	");
		sqlObject.append("	        AND so.approved in (0, 1)	");
		sqlObject.append("	        AND so.syn_state in (0, 2)	");
		sqlObject.append("	        AND sod.is_free_item = 0	");
		sqlObject.append("	        AND so.sale_order_id = sod.sale_order_id	");
		sqlObject.append("	    GROUP BY	");
		sqlObject.append("	        substr(so.order_date, 1, 10),	");
		sqlObject.append("	        sod.product_id	");
		// The sales half leaves REMAIN_QUANTITY null, and the history half leaves SALES_QUANTITY
		// null. The outer GROUP BY by day and product sums each column, and SUM skips nulls, so a
		// day with both gives one row with both values, such as sales 29 and remain 12.
		sqlObject.append("	    UNION	");
		sqlObject.append("	    SELECT	");
		sqlObject
				.append("	        substr(cth.create_date, 1, 10) SALE_DATE,	");
		sqlObject.append("	        cth.product_id PRODUCT_ID,	");
		sqlObject.append("	        cth.result REMAIN_QUANTITY,	");
		sqlObject.append("	        null SALES_QUANTITY	");
		sqlObject.append("	    FROM	");
		sqlObject.append("	        customer_stock_history CTH	");
		sqlObject.append("	    WHERE	");
		sqlObject.append("	        1 = 1	");
		sqlObject.append("	        AND cth.customer_id = ?	");
		params.add(customerId);
		sqlObject.append("	        AND cth.shop_id = ?	");
		params.add(shopId);
		if (!StringUtils.isNullOrEmpty(fromDate)) {
			sqlObject
					.append("	        AND substr(cth.create_date, 1, 10) >= substr(?, 1, 10)	");
			params.add(fromDate);
		}
		if (!StringUtils.isNullOrEmpty(endDate)) {
			sqlObject
					.append("	        AND substr(cth.create_date, 1, 10) <= substr(?, 1, 10)	");
			params.add(endDate);
		}
		sqlObject.append("	    GROUP BY	");
		sqlObject
				.append("	        substr(cth.create_date, 1, 10), cth.product_id) his,	");
		sqlObject.append("		product p	");
		sqlObject.append("	WHERE	");
		sqlObject.append("	1 = 1	");
		// Joining product drops history rows whose product is not in the product table.
		sqlObject.append("	AND p.product_id = his.product_id	");
		sqlObject
				.append("	GROUP BY substr(his.SALE_DATE, 1, 10), his.product_id	");
		sqlObject.append("	ORDER BY	");
		// Newest day first, then product code.
		sqlObject.append("	his.SALE_DATE DESC, p.product_code ");
		String countSql = "";
		// As in the other searches, the count wraps the query before any LIMIT is added.
		if (isTotalPage) {
			countSql = "select count(*) from (" + sqlObject.toString()
					+ ") where 1=1 ";
		}
		
		// Without IS_LOAD_PAGE, which defaults to false, every row is returned and page is
		// ignored.
		if (isLoadPage) {
			sqlObject.append(" limit " + Integer.toString(20));
			sqlObject.append(" offset "
					+ Integer.toString((page - 1) * 20));
		}

		Cursor c = null;
		Cursor cTotalRow = null;
		try {
			if (isTotalPage) {
				cTotalRow = this.rawQuery(countSql, params);
				if (cTotalRow != null) {
					cTotalRow.moveToFirst();
					dataRes.total = cTotalRow.getInt(0);
				}
			}
			c = this.rawQuery(sqlObject.toString(), params);
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						SalesHistory customerStockHistory = new SalesHistory();
						customerStockHistory.readFromCursor(c);
						dataRes.items.add(customerStockHistory);
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (cTotalRow != null) {
					cTotalRow.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				DebugLog.logStackTrace(e2);
			}
		}
		// total stays at its initial value when GET_TOTAL_PAGE is false.
		return dataRes;
	}

	/**
	 * check xem customer_id da duoc phe duyet tu truoc do gan day hay chua
	 *
	 * @param customerId
	 * @param staffId
	 * @return
	 */
	public int hasApprovedOrder(String customerId, String staffId) {
		// Returns 1 when at least one approved type-1 order with syn_state 2 exists for this
		// customer with this staff as staff_owner_id, otherwise 0. A query failure is logged and
		// also yields 0.
		int rownum = 0;
		StringBuffer sqlObject = new StringBuffer();
		ArrayList<String> params = new ArrayList<String>();

		sqlObject.append("	select * from SALE_ORDER so ");
		sqlObject.append("	where so.CUSTOMER_ID = ?	");
		params.add(customerId);
		sqlObject.append("	AND so.staff_owner_id = ?	");
		params.add(staffId);
		sqlObject.append("	AND so.approved  = 1	");
		sqlObject.append("	AND so.type = 1	");
		sqlObject.append("	AND so.syn_state = 2	");
		try {
			Cursor c = rawQuery(sqlObject.toString(),
					params);
			// Only the presence of a first row matters; no column of the selected rows is read.
			if (c != null && c.moveToFirst()) {
				rownum = 1;
			}
		} catch (Exception e) {
			DebugLog.logStackTrace(e);
			DebugLog.logInfo("Exception Get NumOrderForCustomer: ",
					e.toString());
		}
		return rownum;
	}

}
