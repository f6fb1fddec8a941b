/*
 * Holds one SALE_ORDER row as public fields and turns it into JSON operation maps for another
 * layer to run: an insert map, an update map of the editable columns, and an update map of only
 * the audit columns. Each map carries "type", "tableName" and a "listParam" of column params built
 * by ViewUtils.buildParam. Both update maps also carry a "listWhereParam" keyed on SALE_ORDER_ID.
 * Where a column should hold no value, an empty value is passed with the SpecialValue.NULL marker
 * as the third argument. toDto copies the header into a PoCustomer, and toSyncLog builds the
 * order's sync-log line through PriceDto, while the line lists below ride along unread by any
 * builder here.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.util.CrashReporter;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonException;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

/**
 * Table: SALE_ORDER
 */
public class SaleConfig extends BaseDto {

    /**
     * Key of the row: written as SALE_ORDER_ID on insert, and the only where param of both update
     * maps, sent there as text.
     */
    public long saleOrderId = 0;
    public String orderCode = "";
    public int shopId = 0;
    /**
     * buildInsertQuery calls equals on this, so it must not be null by then; the "" default
     * satisfies that. "IN" picks the warehouse branch, and any other value gets the approve-date
     * branch.
     */
    public String orderType = "";
    public String orderNumber = "";
    public String orderDate = "";
    public String approveDate = "";
    public long customerId = 0;
    public int staffId = 0;
    public String statusCode = "";
    public double amount = 0; //tong tien
    public double discount = 0;
    public double subtotal = 0;
    /**
     * This, not amount, is what toSyncLog reports as the log line's amount.
     */
    public double total = 0; //thanh tien
    public String createUser = "";
    public String updateUser = "";
    public String createDate = "";
    public String updateDate = "";
    public int isVisitPlan = 0;
    /**
     * Negative values send TYPE_PROMOTION with the null marker. The value 2 nulls both discount
     * columns whatever discountType holds. toDto copies it into typePromotion.
     */
    public int promotionType = 0;
    public int discountRate;
    /**
     * Starts at -1, and none of the builders here write it.
     */
    public long version = -1;

    public boolean paid;

    public String statusText;
    public double grossAmount;
    /**
     * Only 0 lets discountPercent reach DISCOUNT_PERCENT; any other type sends that column with
     * the null marker.
     */
    public int discountType;
    public double discountPercent;
    public int orderSource;         //phuong thuc dat hang
    public String deliveryDate;     //ngay gio giao hang
    public int staffOwnerId;
    public long ownerCode;
    public long priceListId;

    public int sku;
    public int approved;
    public int type;
    public double totalWeight;
    public int saleGroupId;
    public int staffGroupId;
    public String note;
    public long routingId;
    public long routingIdAlt;
    public int warehouseFlag;
    public String description;
    /**
     * Written on insert only when orderType is "IN" and the id is above 0; the update map never
     * touches it.
     */
    public int warehouseId;
    public int sequence;
    public String deliveryInfo;

    public String typeCode;
    /**
     * Zero or negative means no source order, and the column goes in with the null marker.
     */
    public long fromSaleOrderId;
    public boolean active;
    public boolean locked;

    /**
     * Created non-null so callers can add to them at once; no builder here serialises them.
     */
    public Debit orderLines = new Debit();
    public Debit productLines = new Debit();
    public Debit freeLines = new Debit();
    public DebitVoucher promotions = new DebitVoucher();
    public DebitVoucher discounts = new DebitVoucher();
    public OrderDeliveryList deliveries = new OrderDeliveryList();
    public OrderTaxList taxes = new OrderTaxList();

    /**
     * Separate instances from deliveries and taxes, so filling one pair leaves the other
     * untouched.
     */
    public OrderDeliveryList deliveryRecords = new OrderDeliveryList();
    public OrderTaxList taxRecords = new OrderTaxList();

    /** Id of the order's sync batch: its SALE_ORDER_LOG lines carry it. */
    public String syncId;
    /** 1 when the order's line discounts are sent as lines of their own. */
    public int discountFlag;
    /** 2 when the order goes with a purchase order (PO_CUSTOMER) and its statements are rebuilt. */
    public int saleType;
    public String routingCode;
    /** The routing code the order was made on, to tell whether it is still the customer's. */
    public String originalRoutingCode;
    public int priceType;
    public int promotionFlag;
    public double discountAmount;
    public double promotionValue;
    public int synState;
    /** The user who makes the order (the login's user id). */
    public int userId;
    public int saleOrderType;
    /** Screen flags: ordering from stock total allowed, and the stock check on. */
    public boolean allowSaleOrder;
    public boolean allowStock;
    /** 0 order without stock check, 1 with it, 2 an order being edited after its promotions. */
    public int orderMode;
    public double discountForItem;
    /** Whether the order may still be returned, and the state of its return (3 returned). */
    public boolean canReturn;
    public int refundState;

    /**
     * The order's own SALE_ORDER_LOG line (index 0 of batch syncId).
     */
    public PriceDto toSyncLog(String syncId) {
        // Copies only the order id, shop, staff and total. The shop id goes in as text through
        // String.valueOf, and the rest of the log line is left to PriceDto.
        PriceDto line = new PriceDto();
        line.saleOrderId = this.saleOrderId;
        line.shopId = String.valueOf(this.shopId);
        line.staffId = this.staffId;
        line.amount = this.total;
        return line.toSyncLog(syncId, 0);
    }

    public SaleConfig() {
        // Hands the table constant to BaseDto; the builders below still spell out "SALE_ORDER"
        // themselves.
        super(Table.SALE_ORDER);
    }

    /**
     * call for insert into table
     *
     * @return JsonMap
     */
    @Override
    public JsonMap buildInsertQuery() {
        // A JsonException is only logged, and the map is returned as built so far. Since listParam
        // is put last, a failure can hand back a map without it.
        JsonMap jsonData = new JsonMap();
        try {
            jsonData.put("type", OperationType.INSERT);
            jsonData.put("tableName", "SALE_ORDER");

            JsonList listParam = new JsonList();

            // Numeric fields are passed raw here, whereas buildUpdateQuery turns several of them
            // into strings first.
            listParam.add(ViewUtils.buildParam("SALE_ORDER_ID", this.saleOrderId, null));
            listParam.add(ViewUtils.buildParam("SHOP_ID", this.shopId, null));
            listParam.add(ViewUtils.buildParam("ORDER_TYPE", this.orderType, null));
            listParam.add(ViewUtils.buildParam("ORDER_NUMBER", this.orderNumber, null));
            listParam.add(ViewUtils.buildParam("ORDER_DATE", this.orderDate, null));
            listParam.add(ViewUtils.buildParam("CUSTOMER_ID", this.customerId, null));
            listParam.add(ViewUtils.buildParam("STAFF_ID", this.staffId, null));
            listParam.add(ViewUtils.buildParam("AMOUNT", this.amount, null));

            // type promotion
            if (this.promotionType >= 0) {
                // Zero and positive types are written as they are. For example, -1 takes the else
                // branch and the column goes in null.
                listParam.add(ViewUtils.buildParam("TYPE_PROMOTION", this.promotionType, null));
            } else {
                listParam.add(ViewUtils.buildParam("TYPE_PROMOTION", "", SpecialValue.NULL.toString()));
            }

            listParam.add(ViewUtils.buildParam("TOTAL", this.total, null));
            listParam.add(ViewUtils.buildParam("ORDER_SOURCE", this.orderSource, null));
            listParam.add(ViewUtils.buildParam("CREATE_USER", this.createUser, null));
            listParam.add(ViewUtils.buildParam("CREATE_DATE", this.createDate, null));
            // Both null and "" count as no delivery date and send the null marker.
            if (!StringUtils.isNullOrEmpty(this.deliveryDate)) {
                listParam.add(ViewUtils.buildParam("DELIVERY_DATE", this.deliveryDate, null));
            } else {
                listParam.add(ViewUtils.buildParam("DELIVERY_DATE", "", SpecialValue.NULL.toString()));
            }
            // With "IN" and warehouseId 7, WAREHOUSE_ID is 7 and no APPROVE_DATE is sent. With
            // "IN" and warehouseId 0, it is null. With any other type, APPROVE_DATE copies
            // orderDate and WAREHOUSE_ID is null even if warehouseId is set. The approveDate field
            // itself is never written.
            if (this.orderType.equals("IN")) {
                if (this.warehouseId > 0) {
                    listParam.add(ViewUtils.buildParam("WAREHOUSE_ID", this.warehouseId, null));
                } else {
                    listParam.add(ViewUtils.buildParam("WAREHOUSE_ID", "", SpecialValue.NULL.toString()));
                }
            } else {
                listParam.add(ViewUtils.buildParam("APPROVE_DATE", this.orderDate, null)); //ngay duyet = ngay dat hang
                listParam.add(ViewUtils.buildParam("WAREHOUSE_ID", "", SpecialValue.NULL.toString()));
            }
            // Unlike DELIVERY_DATE, an empty update date or user leaves the column out entirely
            // rather than sending the null marker.
            if (!StringUtils.isNullOrEmpty(this.updateDate)) {
                listParam.add(ViewUtils.buildParam("UPDATE_DATE", this.updateDate, null));
            }
            if (!StringUtils.isNullOrEmpty(this.updateUser)) {
                listParam.add(ViewUtils.buildParam("UPDATE_USER", this.updateUser, null));
            }
            // Zero or negative leaves STAFF_OWNER_ID out of the insert entirely.
            if (this.staffOwnerId > 0) {
                listParam.add(ViewUtils.buildParam("STAFF_OWNER_ID", this.staffOwnerId, null));
            }
            listParam.add(ViewUtils.buildParam("SKU", this.sku, null));
            listParam.add(ViewUtils.buildParam("IS_VISIT_PLAN", this.isVisitPlan, null));
            listParam.add(ViewUtils.buildParam("TYPE", this.type, null));
            listParam.add(ViewUtils.buildParam("TOTAL_WEIGHT", this.totalWeight, null));
            listParam.add(ViewUtils.buildParam("APPROVED", this.approved, null));
            // VAT and VAT_PERCENT always go in with the null marker; no field feeds them.
            listParam.add(ViewUtils.buildParam("VAT", "", SpecialValue.NULL.toString()));
            listParam.add(ViewUtils.buildParam("VAT_PERCENT", "", SpecialValue.NULL.toString()));
            listParam.add(ViewUtils.buildParam("ROUTING_ID", this.routingId, null));
            listParam.add(ViewUtils.buildParam("SALE_GROUP_ID", this.saleGroupId, null));
            listParam.add(ViewUtils.buildParam("STAFF_GROUP_ID", this.staffGroupId, null));

            // Example: promotionType 1, discountType 0 and discountPercent 5 give DISCOUNT_TYPE 0
            // and DISCOUNT_PERCENT 5. discountType 1 keeps the type but nulls the percent.
            // promotionType 2 nulls both.
            if (this.promotionType == 2) {
                listParam.add(ViewUtils.buildParam("DISCOUNT_TYPE", "", SpecialValue.NULL.toString()));
                listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT", "", SpecialValue.NULL.toString()));
            } else {
                listParam.add(ViewUtils.buildParam("DISCOUNT_TYPE", this.discountType, null));
                if (this.discountType == 0) {
                    listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT", this.discountPercent, null));
                } else {
                    listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT", "", SpecialValue.NULL.toString()));
                }
            }

            // On insert, an empty note or delivery info omits the column; buildUpdateQuery sends
            // the null marker for the same case.
            if (!StringUtils.isNullOrEmpty(this.note)) {
                listParam.add(ViewUtils.buildParam("NOTE", this.note, null));
            }

            if (!StringUtils.isNullOrEmpty(this.deliveryInfo)) {
                listParam.add(ViewUtils.buildParam("DELIVERY_INFO", this.deliveryInfo, null));
            }

            // Written unconditionally, independent of the discount-type branch above.
            listParam.add(ViewUtils.buildParam("DISCOUNT", this.discount, null));

            if (this.fromSaleOrderId > 0) {
                listParam.add(ViewUtils.buildParam("FROM_SALE_ORDER_ID", this.fromSaleOrderId, null));
            } else {
                listParam.add(ViewUtils.buildParam("FROM_SALE_ORDER_ID", "", SpecialValue.NULL.toString()));
            }

            jsonData.put("listParam", listParam);
        } catch (JsonException e) {
            com.jalrolix.common.util.LogUtils.logException(e);
        }
        return jsonData;
    }


    /**
     * Rewrites a fixed set of columns; columns it leaves out, such as ORDER_DATE, SHOP_ID,
     * STAFF_ID and ROUTING_ID, keep their stored values. UPDATE_DATE and UPDATE_USER are sent as
     * they are, even when empty. A JsonException is not logged here but rethrown unchecked through
     * sneakyThrow, so callers see it propagate.
     */
    public JsonMap buildUpdateQuery() {
        try {
            JsonMap jsonData = new JsonMap();
            jsonData.put("type", OperationType.UPDATE);
            jsonData.put("tableName", "SALE_ORDER");
            JsonList listParam = new JsonList();

            // Amount, customer, visit-plan flag and total are sent as strings, while the later
            // numeric columns are passed raw.
            listParam.add(ViewUtils.buildParam("AMOUNT", String.valueOf(this.amount), null));
            listParam.add(ViewUtils.buildParam("CUSTOMER_ID", String.valueOf(this.customerId), null));
            listParam.add(ViewUtils.buildParam("IS_VISIT_PLAN", String.valueOf(this.isVisitPlan), null));
            listParam.add(ViewUtils.buildParam("TOTAL", String.valueOf(this.total), null));
            listParam.add(ViewUtils.buildParam("UPDATE_DATE", this.updateDate, null));
            listParam.add(ViewUtils.buildParam("UPDATE_USER", this.updateUser, null));

            if (!StringUtils.isNullOrEmpty(this.deliveryDate)) {
                listParam.add(ViewUtils.buildParam("DELIVERY_DATE", this.deliveryDate, null));
            } else {
                listParam.add(ViewUtils.buildParam("DELIVERY_DATE", "", SpecialValue.NULL.toString()));
            }
            // DESCRIPTION is always sent with the null marker, whatever the description field
            // holds.
            listParam.add(ViewUtils.buildParam("DESCRIPTION", "", SpecialValue.NULL.toString()));

            listParam.add(ViewUtils.buildParam("TYPE", this.type, null));
            listParam.add(ViewUtils.buildParam("TOTAL_WEIGHT", this.totalWeight, null));

            listParam.add(ViewUtils.buildParam("APPROVED", this.approved, null));

            listParam.add(ViewUtils.buildParam("SKU", this.sku, null));
            listParam.add(ViewUtils.buildParam("VAT", "", SpecialValue.NULL.toString()));
            listParam.add(ViewUtils.buildParam("VAT_PERCENT", "", SpecialValue.NULL.toString()));

            // type promotion
            if (this.promotionType >= 0) {
                listParam.add(ViewUtils.buildParam("TYPE_PROMOTION", this.promotionType, null));
            } else {
                listParam.add(ViewUtils.buildParam("TYPE_PROMOTION", "", SpecialValue.NULL.toString()));
            }

            // Same discount rule as on insert: promotionType 2 nulls both columns, and otherwise
            // the percent is kept only for discountType 0.
            if (this.promotionType == 2) {
                listParam.add(ViewUtils.buildParam("DISCOUNT_TYPE", "", SpecialValue.NULL.toString()));
                listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT", "", SpecialValue.NULL.toString()));
            } else {
                listParam.add(ViewUtils.buildParam("DISCOUNT_TYPE", this.discountType, null));
                if (this.discountType == 0) {
                    listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT", this.discountPercent, null));
                } else {
                    listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT", "", SpecialValue.NULL.toString()));
                }
            }

            // Empty notes and delivery info are sent with the null marker, so an update clears a
            // stored value when the field is blank.
            if (!StringUtils.isNullOrEmpty(this.note)) {
                listParam.add(ViewUtils.buildParam("NOTE", this.note, null));
            } else {
                listParam.add(ViewUtils.buildParam("NOTE", "", SpecialValue.NULL.toString()));
            }

            if (!StringUtils.isNullOrEmpty(this.deliveryInfo)) {
                listParam.add(ViewUtils.buildParam("DELIVERY_INFO", this.deliveryInfo, null));
            } else {
                listParam.add(ViewUtils.buildParam("DELIVERY_INFO", "", SpecialValue.NULL.toString()));
            }

            listParam.add(ViewUtils.buildParam("DISCOUNT", this.discount, null));

            jsonData.put("listParam", listParam);

            JsonList listWhereParam = new JsonList();
            // The id is sent as text here, unlike the raw long on insert.
            listWhereParam.add(ViewUtils.buildParam("SALE_ORDER_ID", String.valueOf(this.saleOrderId), null));

            jsonData.put("listWhereParam", listWhereParam);

            return jsonData;
        } catch (JsonException e) {
            // rethrown without declaring the checked exception
            throw sneakyThrow(e);
        }
    }

    /**
     * Writes only UPDATE_USER and UPDATE_DATE for the row; statusCode and the other fields take no
     * part. On a JsonException it logs under the "LogUser" tag and returns the map as built so
     * far, which may lack the where list.
     */
    public JsonMap buildUpdateStatusQuery() {
        JsonMap jsonData = new JsonMap();
        try {
            jsonData.put("type", OperationType.UPDATE);
            jsonData.put("tableName", "SALE_ORDER");
            JsonList listParam = new JsonList();

            listParam.add(ViewUtils.buildParam("UPDATE_USER", this.updateUser, null));
            listParam.add(ViewUtils.buildParam("UPDATE_DATE", this.updateDate, null));
            jsonData.put("listParam", listParam);

            JsonList listWhereParam = new JsonList();
            listWhereParam.add(ViewUtils.buildParam("SALE_ORDER_ID", String.valueOf(this.saleOrderId), null));

            jsonData.put("listWhereParam", listWhereParam);

        } catch (JsonException e) {
            DebugLog.logError("LogUser", CrashReporter.formatStackTrace(e));
        }
        return jsonData;
    }

    /**
     * Copies the header fields into a new PoCustomer and sets its poCustomerId from the argument.
     * The line lists, discountRate, paid, version, and the fields declared from syncId onward are
     * not copied.
     */
    public PoCustomer toDto(long customerOrderId) {
        PoCustomer poConfirm = new PoCustomer();
        poConfirm.amount = this.amount;
        poConfirm.approved = this.approved;
        poConfirm.typeCode = this.typeCode;
        poConfirm.ownerCode = this.ownerCode;
        poConfirm.sequence = this.sequence;
        poConfirm.createDate = this.createDate;
        poConfirm.createUser = this.createUser;
        poConfirm.customerId = this.customerId;
        poConfirm.deliveryDate = this.deliveryDate;      //ngay, gio giao hang
        poConfirm.statusCode = this.statusCode;
        poConfirm.orderCode = this.orderCode;
        poConfirm.discount = this.discount;
        poConfirm.subtotal = this.subtotal;
        poConfirm.grossAmount = this.grossAmount;
        poConfirm.discountPercent = this.discountPercent;
        poConfirm.discountType = this.discountType;
        poConfirm.fromSaleOrderId = this.fromSaleOrderId;
        poConfirm.approveDate = this.approveDate;
        poConfirm.active = this.active;
        poConfirm.locked = this.locked;
        poConfirm.isVisitPlan = this.isVisitPlan;
        poConfirm.priceListId = this.priceListId;
        poConfirm.note = this.note;        //ghi chu
        poConfirm.deliveryInfo = this.deliveryInfo;        //thong tin giao hang
        poConfirm.orderDate = this.orderDate;        //ngay dat hang
        poConfirm.orderNumber = this.orderNumber;        //so pho
        poConfirm.orderSource = this.orderSource;        //nguon din don hang
        poConfirm.orderType = this.orderType;        //kieu don hang;
        poConfirm.routingIdAlt = this.routingIdAlt;
        poConfirm.sku = this.sku;
        // The only value that does not come from this order's own fields.
        poConfirm.poCustomerId = customerOrderId;
        poConfirm.description = this.description;
        poConfirm.statusText = this.statusText;
        poConfirm.routingId = this.routingId;
        poConfirm.saleGroupId = this.saleGroupId;
        poConfirm.saleOrderId = this.saleOrderId;
        poConfirm.shopId = this.shopId;
        poConfirm.staffGroupId = this.staffGroupId;
        poConfirm.staffId = this.staffId;
        poConfirm.staffOwnerId = this.staffOwnerId;
        poConfirm.warehouseFlag = this.warehouseFlag;
        poConfirm.total = this.total;
        poConfirm.totalWeight = this.totalWeight;
        poConfirm.type = this.type;
        // The field is renamed on the way across, from promotionType to typePromotion.
        poConfirm.typePromotion = this.promotionType;
        poConfirm.updateDate = this.updateDate;
        poConfirm.updateUser = this.updateUser;
        poConfirm.warehouseId = this.warehouseId;
        return poConfirm;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
