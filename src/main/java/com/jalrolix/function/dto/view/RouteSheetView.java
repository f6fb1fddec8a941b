/*
 * Holds the state of one order being built: header config, customer routing info, payment, stock,
 * sell and return lines. It turns that state into a JsonList of requests, with buildSalePacket and
 * buildReturnPacket both reading saleConfig, sellItems and returnItems. aggregateByRouting sums
 * quantities per productId into each line's totalQuantity. allItemsAssigned compares those totals
 * with availableQuantity, so aggregateByRouting must run first or stale totals are checked.
 */
package com.jalrolix.function.dto.view;

import com.jalrolix.common.dto.db.ProductCodeDto;
import com.jalrolix.common.dto.db.UserSession;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.debit.Debit;
import com.jalrolix.function.dto.debit.DebitVoucher;
import com.jalrolix.function.dto.debit.PriceDto;
import com.jalrolix.function.dto.debit.SaleConfig;
import com.jalrolix.function.dto.debit.StaffCustomer;
import com.jalrolix.function.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

public class RouteSheetView implements Serializable {

	public SaleConfig saleConfig = new SaleConfig();

	public CustomerDto routingInfo = new CustomerDto();

	public UserSession paymentInfo = new UserSession();

	public Debit stockInfo = new Debit();

	public DebitVoucher returnStock = new DebitVoucher();

	public ArrayList<ProductPriceStock> sellItems = new ArrayList<ProductPriceStock>();

	public ArrayList<ProductPriceStock> returnItems = new ArrayList<ProductPriceStock>();

	public SortedMap<Long, ArrayList<ProductPriceStock>> itemsByCategory = new TreeMap<Long, ArrayList<ProductPriceStock>>();

	public ArrayList<ProductPriceStock> dealItems = new ArrayList<ProductPriceStock>();

	public ArrayList<ProductCodeDto> productCodes = new ArrayList<ProductCodeDto>();

	public int routingId;

	public boolean hasPromotion = true;

	public boolean isOffline = false;

	public boolean isLocked = false;

	public double amountPlan;

	public double amountReal;

	public long quantityPlan;

	public long quantityReal;

	public String staffCode = "";

	public String routingCode = "";

	public String shopCode = "";

	public String orderNumber = "";

	public String orderCode = "";

	public long timestamp;

	public boolean isEnabled = true;

	public boolean isSynced = false;

	public StaffCustomer config = new StaffCustomer();

	/**
	 * Filled only by allItemsAssigned, keyed by productId, with the first line found for each
	 * product whose total exceeds what is available.
	 */
	public SortedMap<Long, ProductPriceStock> routingMap = new TreeMap<Long, ProductPriceStock>();

	public ArrayList<ProductPriceStock> allItems = new ArrayList<ProductPriceStock>();
	public boolean isProcessed = false;

	public boolean isEditOrder = false;

	public boolean isFirstLoad = true;

	public boolean needConfirmExit = false;

	public String visitDate;

	public String deliveryDateText;

	/**
	 * Requests are added in this order. First come the header insert and its sync log. Then each
	 * sell line adds its detail, log, optional discount line and stock request, and each return
	 * line does the same without a discount line. Last come the conditional last-order update, the
	 * payment insert and, for "SO", the stock update and voucher insert.
	 */
	public JsonList buildSalePacket() {
		JsonList rs = new JsonList();
		GlobalInfo gBussinessGPS = GlobalInfo.getInstance();
		int gLatitude = gBussinessGPS.getProfile().getUserInfo().latitude;
		int gLongitude = Integer.valueOf(gBussinessGPS.getProfile().getUserInfo().longitude);

		// Set before any request is built so that buildUpdateLastOrderRequest further down carries
		// this order date.
		routingInfo.setLastOrderDate(saleConfig.orderDate);
		rs.add(saleConfig.buildInsertQuery());
		rs.add(saleConfig.toSyncLog(saleConfig.syncId).buildLogInsertRequest());
		for (ProductPriceStock item : sellItems) {
			// Zero-quantity lines are sent and negative ones are skipped; buildReturnPacket
			// instead requires quantity > 0.
			if (item.detail.quantity >= 0) {
				// Copies the header's date, staff, order id, delivery date and position into each
				// detail, so every detail row points at the same order.
				item.detail.orderDate = saleConfig.orderDate;
				item.detail.staffId = saleConfig.staffId;
				item.detail.saleOrderId = saleConfig.saleOrderId;
				item.detail.deliveryDate = saleConfig.deliveryDate;
				item.detail.longitude = gLongitude;
				item.detail.latitude = gLatitude;
				rs.add(item.detail.buildInsertRequest());
				rs.add(item.detail.toSyncLog(saleConfig.syncId, item.detail.logIndex).buildLogInsertRequest());
				// discount line gets the next detail id and log index
				if (saleConfig.discountFlag == 1 && item.detail.discount > 0) {
					// The += changes the item's own detail. With saleOrderDetailId 41, the
					// discount line gets 42 and the detail keeps 42 afterwards. logIndex on the
					// next line is advanced the same way, so each call of this method moves both
					// values on again.
					rs.add(item.detail.toDiscountDetail(item.detail.saleOrderDetailId += 1).buildInsertRequest());
					rs.add(item.detail.toDiscountSyncLog(saleConfig.syncId, item.detail.logIndex += 1)
							.buildLogInsertRequest());
				}

				// Stock requests are built only when the total-stock setting equals 1 and the line
				// has a positive productId.
				if (GlobalInfo.getInstance().getStockTotalAllowed() == 1
						&& item.detail.productId > 0) {
					ItemPair pair = item.stockPair;
					// "IN" updates the stock row when checkExists finds it and inserts it
					// otherwise. "SO" subtracts. Any other order type adds no stock request.
					if (saleConfig.orderType.equals("IN")) {
						if (DatabaseManager.getInstance().checkExists(pair.objectId,
								pair.objectType, pair.productId)) {
							rs.add(pair.buildUpdateRequest());
						} else {
							rs.add(pair.buildInsertRequest());
						}
					} else if (saleConfig.orderType.equals("SO")) {
						rs.add(pair.buildSubtractRequest());
					}
				}
			}
		}
		// Unlike sell lines, every return line is sent, whatever its quantity.
		int size = returnItems.size();
		for (int i = 0; i < size; i++) {
			ProductPriceStock item = returnItems.get(i);
			item.detail.orderDate = saleConfig.orderDate;
			item.detail.staffId = saleConfig.staffId;
			item.detail.longitude = gLongitude;
			item.detail.latitude = gLatitude;
			rs.add(item.detail.buildInsertRequest());
			rs.add(item.detail.toSyncLog(saleConfig.syncId, item.detail.logIndex).buildLogInsertRequest());
			if (GlobalInfo.getInstance().getStockTotalAllowed() == 1
					&& item.detail.productId > 0) {
				ItemPair pair = item.stockPair;
				if (saleConfig.orderType.equals("IN")) {
					// Besides the database check, a match that hasItemWithType reports for this
					// index and productId among sellItems and returnItems also selects an update
					// over an insert.
					if (DatabaseManager.getInstance().checkExists(pair.objectId,
							pair.objectType, pair.productId)
							|| DatabaseManager.getInstance().hasItemWithType(
									sellItems, returnItems, i, pair.productId)) {
						rs.add(pair.buildUpdateRequest());
					} else {
						rs.add(pair.buildInsertRequest());
					}
				} else if (saleConfig.orderType.equals("SO")) {
					rs.add(pair.buildSubtractRequest());
				}
			}
		}
		// The customer's last-order update is added only when the order date equals the delivery
		// date (compareDate returns 0) and either the anchor setting is 2 or the order type is
		// "SO".
		if (DateUtils.compareDate(saleConfig.orderDate,
				saleConfig.deliveryDate) == 0
				&& (GlobalInfo.getInstance().getAnchorDateToCalAmount() == 2
						|| saleConfig.orderType.equals("SO"))) {
			rs.add(routingInfo.buildUpdateLastOrderRequest());
		}
		// The payment insert is added on every call, after all line requests.
		rs.add(paymentInfo.buildInsertRequest());
		// Only "SO" orders add the "+" stock update and the return voucher insert.
		if (saleConfig.orderType.equals("SO")) {
			rs.add(stockInfo.buildUpdateRequest("+"));
			rs.add(returnStock.buildInsertRequest());
		}
		return rs;
	}

	/**
	 * Builds a shorter set of requests than buildSalePacket: no sync logs, no header fields copied
	 * into details and no position. The only stock action is a restore, for order type "CO".
	 */
	public JsonList buildReturnPacket() {
		JsonList rs = new JsonList();
		rs.add(saleConfig.buildInsertQuery());
		for (ProductPriceStock item : sellItems) {
			if (item.detail.quantity > 0) {
				rs.add(item.detail.buildInsertRequest());
				if (saleConfig.discountFlag == 1 && item.detail.discount > 0) {
					// Advances saleOrderDetailId on the item just as buildSalePacket does, so
					// running both on one view shifts the id twice.
					rs.add(item.detail.toDiscountDetail(item.detail.saleOrderDetailId += 1).buildInsertRequest());
				}
				if (GlobalInfo.getInstance().getStockTotalAllowed() == 1
						&& item.detail.productId > 0) {
					ItemPair pair = item.stockPair;
					if (saleConfig.orderType.equals("CO")) {
						rs.add(pair.buildRestoreRequest());
					}
				}
			}
		}
		int size = returnItems.size();
		for (int i = 0; i < size; i++) {
			ProductPriceStock item = returnItems.get(i);
			rs.add(item.detail.buildInsertRequest());
			if (GlobalInfo.getInstance().getStockTotalAllowed() == 1
					&& item.detail.productId > 0) {
				ItemPair pair = item.stockPair;
				if (saleConfig.orderType.equals("CO")) {
					rs.add(pair.buildRestoreRequest());
				}
			}
		}
		return rs;
	}

	/**
	 * Sums quantity per productId over three groups, then writes each sum back to totalQuantity.
	 * The groups are all sell lines, return lines that pass the promotion/type test, and checked
	 * sub-items of type-2 return lines. For example, productId 7 sold as 5 on a sell line and 2 on
	 * a promotion return line gives both lines totalQuantity 7. The map holds new copies, so the
	 * lines' own quantities are not changed.
	 */
	public void aggregateByRouting() {
		SortedMap<Long, ProductPriceStock> map = new TreeMap<Long, ProductPriceStock>();
		// Sell lines are added with no quantity test, so a negative quantity lowers the product's
		// total.
		for (ProductPriceStock item : sellItems) {
			Long key = Long.valueOf(item.detail.productId);
			if (map.containsKey(key)) {
				map.get(key).detail.quantity += item.detail.quantity;
			} else {
				ProductPriceStock o = new ProductPriceStock();
				o.detail = new PriceDto();
				o.detail.quantity = item.detail.quantity;
				o.detail.productId = item.detail.productId;
				// The copy keeps the availableQuantity of the first line seen for this product;
				// later lines only add quantity.
				o.availableQuantity = item.availableQuantity;
				map.put(Long.valueOf(item.detail.productId), o);
			}
		}
		for (ProductPriceStock s : returnItems) {
			if ((s.detail.promotionFlag == 1
					|| ((s.itemType == 0 || s.itemType == 3) && s.checked == 1))
					&& s.detail.quantity >= 0) {
				Long key = Long.valueOf(s.detail.productId);
				if (map.containsKey(key)) {
					map.get(key).detail.quantity += s.detail.quantity;
				} else {
					ProductPriceStock o = new ProductPriceStock();
					o.detail = new PriceDto();
					o.detail.quantity = s.detail.quantity;
					o.detail.productId = s.detail.productId;
					o.availableQuantity = s.availableQuantity;
					map.put(Long.valueOf(s.detail.productId), o);
				}
			} else if (s.itemType == 2) {
				for (ProductPriceStock o : s.subItems) {
					if (o.checked == 1) {
						if (o.detail.quantity >= 0) {
							Long key = Long.valueOf(o.detail.productId);
							if (map.containsKey(key)) {
								map.get(key).detail.quantity += o.detail.quantity;
							} else {
								ProductPriceStock o2 = new ProductPriceStock();
								o2.detail = new PriceDto();
								o2.detail.quantity = o.detail.quantity;
								o2.detail.productId = o.detail.productId;
								o2.availableQuantity = o.availableQuantity;
								map.put(Long.valueOf(o.detail.productId), o2);
							}
						}
					}
				}
			}
		}
		// assign
		for (ProductPriceStock s : sellItems) {
			Long key = Long.valueOf(s.detail.productId);
			if (map.containsKey(key)) {
				s.totalQuantity = map.get(key).detail.quantity;
			}
		}
		for (ProductPriceStock s : returnItems) {
			if ((s.detail.promotionFlag == 1
					|| ((s.itemType == 0 || s.itemType == 3) && s.checked == 1))
					&& s.detail.quantity >= 0) {
				Long key = Long.valueOf(s.detail.productId);
				if (map.containsKey(key)) {
					s.totalQuantity = map.get(key).detail.quantity;
				}
			} else if (s.itemType == 2) {
				for (ProductPriceStock o : s.subItems) {
					if (o.checked == 1) {
						if (o.detail.quantity >= 0) {
							Long key = Long.valueOf(o.detail.productId);
							if (map.containsKey(key)) {
								o.totalQuantity = map.get(key).detail.quantity;
							}
						}
					}
				}
			}
		}
	}

	/** return true if no item exceeds its available quantity */
	public boolean allItemsAssigned() {
		// Cleared first so the map lists only the lines that fail in this call.
		this.routingMap.clear();
		boolean result = true;
		for (ProductPriceStock s : sellItems) {
			// A sell line with availableQuantity <= 0 fails whatever its quantity. Otherwise it
			// fails only when its total exceeds what is available; for example, available 5 and
			// total 7 fails.
			if (s.availableQuantity > 0) {
				if (s.totalQuantity > s.availableQuantity) {
					Long key = Long.valueOf(s.detail.productId);
					// Only the first failing line per productId is stored, but any failure makes
					// the result false.
					if (!this.routingMap.containsKey(key)) {
						this.routingMap
								.put(Long.valueOf(s.detail.productId), s);
						result = false;
					}
				}
			} else {
				Long key = Long.valueOf(s.detail.productId);
				if (!this.routingMap.containsKey(key)) {
					this.routingMap
							.put(Long.valueOf(s.detail.productId), s);
					result = false;
				}
			}
		}
		for (ProductPriceStock s : returnItems) {
			// Return lines are checked only when checked or flagged as promotion, and only with
			// quantity >= 0 and a positive total. Among those, nothing available or a total above
			// availability counts as a failure.
			if (s.checked == 1
					|| s.detail.promotionFlag == 1) {
				if (s.detail.quantity >= 0 && s.totalQuantity > 0) {
					if (s.availableQuantity <= 0 || s.totalQuantity > s.availableQuantity) {
						Long key = Long.valueOf(s.detail.productId);
						if (!this.routingMap.containsKey(key)) {
							this.routingMap.put(Long
									.valueOf(s.detail.productId), s);
							result = false;
						}
					}
				}
			}
		}
		return result;
	}
}
