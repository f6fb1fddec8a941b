/*
 * Models one sale order line and builds the server statements for it: the SALE_ORDER_DETAIL
 * insert, the SALE_ORDER_LOG entry and, for a discounted line, a separate free line that carries
 * the discount. toSyncLog stamps syncId and logIndex onto the line before buildLogInsertRequest
 * reads them. toDiscountDetail derives the discount line from this one, sharing its order, staff,
 * routing, program and creation fields. Optional columns (discount type, program type, source
 * product) are left out of the insert while they keep their unset values, and a missing shop falls
 * back to the logged-in user's shop.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a sale order (SALE_ORDER_DETAIL): product, price, quantity in units and packages,
 * amount, discount and the promotion it comes from. A free (promotion) line has isFreeItem 1. The
 * line also builds its server statements and the SALE_ORDER_LOG line that goes with it.
 */
public class PriceDto extends BaseDto {
	private static final long serialVersionUID = 1L;

	public long saleOrderDetailId;
	public long saleOrderId;
	public int productId;
	public int convfact;
	public int quantity;
	public int quantityPackage;
	public int totalQuantity;
	public double priceId;
	public double price;
	public double pricePackage;
	public double priceNotVat;
	public double vat;
	public double amount;
	public double totalWeight;
	public int isFreeItem;
	public double discount;
	public double discountPercent;
	/**
	 * -1 marks discountType and programType as unset, and buildInsertRequest then omits their
	 * columns.
	 */
	public int discountType = -1;
	public int programType = -1;
	public String programCode;
	public String programeTypeCode;
	public int maxQuantityFree;
	public double maxAmountFree;
	public int fromProductId;
	public int poQuantity;
	public int poQuantityPackage;
	public String orderDate;
	public String deliveryDate;
	public String shopId;
	public int staffId;
	public long routingId;
	public int synState;
	public String createUser;
	public String updateUser;
	public String createDate;
	public String updateDate;
	/**
	 * latitude and longitude are ints and are sent by neither builder.
	 */
	public int latitude;
	public int longitude;
	public int promotionFlag;
	/** The line's product, as the order screen matches lines (productId under another name). */
	public long itemId;
	public long parentId;
	public double discountValue;
	public double discountRate;
	/** Id of the sale's sync batch and the line's place in it (SALE_ORDER_LOG). */
	public String syncId;
	public int logIndex;
	/** The screen's per-unit discount (money) of the line. */
	public double discountAmount;
	/** 1 for a line the screen adds or changes, 0 for a plain sold line. */
	public int itemStatus;
	public String orderNumber;
	public int userId;
	/** 0 a product sold, 1 a product given by a promotion (colours of the row). */
	public int productKind;
	/** 0 sold, 1 promotion product, 2 promotion discount line. */
	public int promotionKind;
	/** The promotion group the line belongs to, and the products a promotion applies to. */
	public long groupKey;
	public List<Long> promotionIds = new ArrayList<Long>();
	/** The quantity range of the promotion level the line comes from. */
	public double rangeFrom;
	public double rangeTo;

	public PriceDto() {
		super();
	}

	/**
	 * Clears the line's discounts.
	 */
	public void resetDiscount() {
		// Only the four discount amounts are zeroed; discountType, discountRate and the promotion
		// fields keep their values.
		discount = 0;
		discountValue = 0;
		discountAmount = 0;
		discountPercent = 0;
	}

	/**
	 * The SALE_ORDER_DETAIL insert of this line.
	 */
	public JsonMap buildInsertRequest() {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.INSERT);
		json.put("tableName", "SALE_ORDER_DETAIL");
		JsonList params = new JsonList();
		// The detail id goes as the key parameter; all the others go as plain columns.
		params.add(ViewUtils.buildKeyParam("SALE_ORDER_DETAIL_ID", saleOrderDetailId, null));
		params.add(ViewUtils.buildParam("SALE_ORDER_ID", saleOrderId, null));
		// A line with no shop of its own takes the shop from the global profile, which must then
		// be loaded.
		params.add(ViewUtils.buildParam("SHOP_ID", shopId == null
				? GlobalInfo.getInstance().getProfile().getUserInfo().shopId : shopId, null));
		params.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
		params.add(ViewUtils.buildParam("ROUTING_ID", routingId, null));
		params.add(ViewUtils.buildParam("ORDER_DATE", orderDate, null));
		params.add(ViewUtils.buildParam("PRODUCT_ID", productId, null));
		params.add(ViewUtils.buildParam("CONVFACT", convfact, null));
		params.add(ViewUtils.buildParam("IS_FREE_ITEM", isFreeItem, null));
		params.add(ViewUtils.buildParam("QUANTITY", quantity, null));
		params.add(ViewUtils.buildParam("QUANTITY_PACKAGE", quantityPackage, null));
		params.add(ViewUtils.buildParam("TOTAL_WEIGHT", totalWeight, null));
		params.add(ViewUtils.buildParam("PRICE_ID", priceId, null));
		params.add(ViewUtils.buildParam("PRICE", price, null));
		params.add(ViewUtils.buildParam("PRICE_PACKAGE", pricePackage, null));
		params.add(ViewUtils.buildParam("PRICE_NOT_VAT", priceNotVat, null));
		params.add(ViewUtils.buildParam("VAT", vat, null));
		params.add(ViewUtils.buildParam("AMOUNT", amount, null));
		params.add(ViewUtils.buildParam("DISCOUNT", discount, null));
		params.add(ViewUtils.buildParam("DISCOUNT_PERCENT", discountPercent, null));
		// DISCOUNT_TYPE and PROGRAM_TYPE are sent only when 0 or more, so a line left at -1
		// carries no such column at all.
		if (discountType >= 0) {
			params.add(ViewUtils.buildParam("DISCOUNT_TYPE", discountType, null));
		}
		if (programType >= 0) {
			params.add(ViewUtils.buildParam("PROGRAM_TYPE", programType, null));
		}
		params.add(ViewUtils.buildParam("PROGRAM_CODE", programCode, null));
		params.add(ViewUtils.buildParam("PROGRAME_TYPE_CODE", programeTypeCode, null));
		params.add(ViewUtils.buildParam("MAX_QUANTITY_FREE", maxQuantityFree, null));
		params.add(ViewUtils.buildParam("MAX_AMOUNT_FREE", maxAmountFree, null));
		// FROM_PRODUCT_ID is sent only for a positive id, which in the shown code is set by
		// toDiscountDetail.
		if (fromProductId > 0) {
			params.add(ViewUtils.buildParam("FROM_PRODUCT_ID", fromProductId, null));
		}
		params.add(ViewUtils.buildParam("CREATE_USER", createUser, null));
		params.add(ViewUtils.buildParam("CREATE_DATE", createDate, null));
		json.put("listParam", params);
		return json;
	}

	/**
	 * Marks this line as entry logIndex of the sale's sync batch syncId, for buildLogInsertRequest.
	 */
	public PriceDto toSyncLog(String syncId, int logIndex) {
		// Changes this line itself and returns it rather than a copy, so the call can chain into
		// buildLogInsertRequest.
		this.syncId = syncId;
		this.logIndex = logIndex;
		return this;
	}

	/**
	 * The SALE_ORDER_LOG line of this order line.
	 */
	public JsonMap buildLogInsertRequest() {
		JsonMap json = new JsonMap();
		json.put("type", OperationType.INSERT);
		json.put("tableName", "SALE_ORDER_LOG");
		JsonList params = new JsonList();
		// syncId and logIndex are read as they stand, so toSyncLog must come first; otherwise
		// SYNC_ID is null and LOG_INDEX is 0.
		params.add(ViewUtils.buildParam("SYNC_ID", syncId, null));
		params.add(ViewUtils.buildParam("LOG_INDEX", logIndex, null));
		params.add(ViewUtils.buildParam("SALE_ORDER_ID", saleOrderId, null));
		params.add(ViewUtils.buildParam("SALE_ORDER_DETAIL_ID", saleOrderDetailId, null));
		params.add(ViewUtils.buildParam("PRODUCT_ID", productId, null));
		// The log counts loose units: with 3 units, 2 packages and convfact 12, QUANTITY is 3 + 2
		// × 12 = 27.
		params.add(ViewUtils.buildParam("QUANTITY", quantity + quantityPackage * convfact, null));
		params.add(ViewUtils.buildParam("AMOUNT", amount, null));
		params.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
		params.add(ViewUtils.buildParam("SHOP_ID", shopId == null
				? GlobalInfo.getInstance().getProfile().getUserInfo().shopId : shopId, null));
		// CREATE_DATE is the time the log is built, not the line's createDate.
		params.add(ViewUtils.buildParam("CREATE_DATE", DateUtils.getCurrentDateTime(), null));
		json.put("listParam", params);
		return json;
	}

	/**
	 * The discount of this line as a line of its own (id detailId): no product, the discount as a
	 * negative amount.
	 */
	public PriceDto toDiscountDetail(long detailId) {
		// The new line has productId 0, quantities 0 and no price, and points back to this line's
		// product through fromProductId.
		PriceDto line = new PriceDto();
		line.saleOrderDetailId = detailId;
		line.saleOrderId = saleOrderId;
		line.shopId = shopId;
		line.staffId = staffId;
		line.routingId = routingId;
		line.orderDate = orderDate;
		line.fromProductId = productId;
		line.isFreeItem = 1;
		// The amount is the discount negated: a discount of 5000 gives a line amount of -5000,
		// while discount itself stays 5000.
		line.amount = -discount;
		line.discount = discount;
		line.discountPercent = discountPercent;
		line.discountType = discountType;
		line.programCode = programCode;
		line.programType = programType;
		line.programeTypeCode = programeTypeCode;
		line.createUser = createUser;
		line.createDate = createDate;
		return line;
	}

	/**
	 * The SALE_ORDER_LOG line of this line's discount (entry logIndex of batch syncId).
	 */
	public PriceDto toDiscountSyncLog(String syncId, int logIndex) {
		// The discount line reuses this line's detail id, so its log entry names the same
		// SALE_ORDER_DETAIL_ID as the line it comes from.
		PriceDto line = toDiscountDetail(saleOrderDetailId);
		return line.toSyncLog(syncId, logIndex);
	}
}
