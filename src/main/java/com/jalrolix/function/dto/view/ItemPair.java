/*
 * Turns one order line into a stock movement and builds the server requests for the STOCK_TOTAL
 * table. create picks the stock row from the order's type and works out the quantity in units. The
 * insert and update builders read the fields it sets. Every update finds its row by the same three
 * keys, OBJECT_ID, OBJECT_TYPE and PRODUCT_ID, and changes QUANTITY and AVAILABLE_QUANTITY by the
 * same amount.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.dto.debit.PriceDto;
import com.jalrolix.function.util.DateUtils;

/**
 * A STOCK_TOTAL row: the stock of one product held by a warehouse (objectType 1, objectId =
 * WAREHOUSE_ID) or by a salesman's van (objectType 2, objectId = STAFF_ID). StockTotalDao.findSaleInfo
 * also returns the salesman's warehouse (objectId), staff group and sale group in one.
 */
public class ItemPair extends BaseDto {
	private static final long serialVersionUID = 1L;

	public long stockTotalId;
	/**
	 * Read together with objectType: a warehouse id when objectType is 1, a staff id when it is 2.
	 */
	public int objectId;
	public int objectType;
	public int productId;
	public String descr;
	/**
	 * A count of single units, so package quantities must already be converted before it is set.
	 */
	public int quantity;
	public int availableQuantity;
	/**
	 * Kept as text because the request parameters send it that way; create fills it from the
	 * order's staff even when the row is a warehouse row.
	 */
	public String staffId;
	public int staffGroupId;
	public int saleGroupId;
	public String createUser;
	public String updateUser;
	public String createDate;
	public String updateDate;

	public ItemPair() {
		super();
	}

	/**
	 * The stock row an order line moves: the van of the order's staff for a van sale ("SO"),
	 * otherwise the order's warehouse. quantity is the line's quantity in units (packages
	 * converted).
	 */
	public static ItemPair create(RouteSheetView order, PriceDto detail) {
		ItemPair pair = new ItemPair();
		// A van sale moves the salesman's own stock. Every other order type, and also a null
		// orderType, falls to the warehouse branch.
		if ("SO".equals(order.saleConfig.orderType)) {
			pair.objectType = 2;
			pair.objectId = order.saleConfig.staffId;
		} else {
			pair.objectType = 1;
			pair.objectId = order.saleConfig.warehouseId;
		}
		pair.productId = detail.productId;
		// Packages are multiplied by the conversion factor. For example, 3 loose units plus 2
		// packages of 12 gives 3 + 2 * 12 = 27.
		pair.quantity = detail.quantity + detail.quantityPackage * detail.convfact;
		pair.staffId = String.valueOf(order.saleConfig.staffId);
		// The signed-in user is recorded as both creator and updater, so the insert and the delta
		// builders carry the same user.
		pair.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
		pair.updateUser = pair.createUser;
		// A single timestamp serves as both create and update date, so an insert and its matching
		// update agree.
		pair.createDate = DateUtils.getCurrentDateTime();
		pair.updateDate = pair.createDate;
		return pair;
	}

	private JsonList whereParams() {
		// These three keys pick out one stock row, and the delta updates use them as their WHERE
		// clause.
		JsonList where = new JsonList();
		where.add(ViewUtils.buildParam("OBJECT_ID", objectId, null));
		where.add(ViewUtils.buildParam("OBJECT_TYPE", objectType, null));
		where.add(ViewUtils.buildParam("PRODUCT_ID", productId, null));
		return where;
	}

	/**
	 * New stock row on the server with this quantity as both quantity and available quantity.
	 */
	public JsonMap buildInsertRequest() {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.INSERT);
		json.put("tableName", "STOCK_TOTAL");
		JsonList params = new JsonList();
		params.add(ViewUtils.buildParam("OBJECT_ID", objectId, null));
		params.add(ViewUtils.buildParam("OBJECT_TYPE", objectType, null));
		params.add(ViewUtils.buildParam("PRODUCT_ID", productId, null));
		// The shop comes from the signed-in profile, not from the order.
		params.add(ViewUtils.buildParam("SHOP_ID", GlobalInfo.getInstance().getProfile().getUserInfo().shopId, null));
		params.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
		params.add(ViewUtils.buildParam("QUANTITY", quantity, null));
		// A new row starts with nothing reserved, so its available quantity equals its quantity.
		params.add(ViewUtils.buildParam("AVAILABLE_QUANTITY", quantity, null));
		params.add(ViewUtils.buildParam("CREATE_USER", createUser, null));
		params.add(ViewUtils.buildParam("CREATE_DATE", createDate, null));
		json.put("listParam", params);
		return json;
	}

	/**
	 * Adds the quantity to an existing stock row.
	 */
	public JsonMap buildUpdateRequest() {
		// Does the same as buildRestoreRequest; both add the quantity.
		return buildDelta("+");
	}

	/**
	 * Takes the quantity off the stock row (a van sale).
	 */
	public JsonMap buildSubtractRequest() {
		return buildDelta("-");
	}

	/**
	 * Puts the quantity back on the stock row (a returned order).
	 */
	public JsonMap buildRestoreRequest() {
		return buildDelta("+");
	}

	private JsonMap buildDelta(String sign) {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.UPDATE);
		json.put("tableName", "STOCK_TOTAL");
		JsonList params = new JsonList();
		// The value is built as a string, "*" plus the sign plus the quantity, for example "*-27".
		// It is marked SpecialValue.OPERATION so the column is changed by that amount instead of
		// being set to it.
		params.add(ViewUtils.buildParam("QUANTITY", "*" + sign + quantity, SpecialValue.OPERATION.toString()));
		params.add(ViewUtils.buildParam("AVAILABLE_QUANTITY", "*" + sign + quantity,
				SpecialValue.OPERATION.toString()));
		params.add(ViewUtils.buildParam("UPDATE_USER", updateUser, null));
		params.add(ViewUtils.buildParam("UPDATE_DATE", updateDate, null));
		json.put("listParam", params);
		// Without these keys the update would name no row, so every delta goes through
		// whereParams.
		json.put("listWhereParam", whereParams());
		return json;
	}
}
