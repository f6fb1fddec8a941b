/*
 * Holds one customer purchase order as public fields and turns it into JSON request maps keyed by
 * "type", "tableName", "listParam" and, for updates, "listWhereParam". Each column goes in as a
 * ViewUtils.buildParam entry. Where a value is absent or out of range, the code sends an empty
 * value with SpecialValue.NULL as the third argument instead of the field. The insert builder
 * writes most columns, the full update rewrites the editable columns of the row matched by
 * poCustomerId, and the audit update changes only the update user and date. The builders only read
 * fields, so callers fill the fields before calling any of them.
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

public class PoCustomer extends BaseDto
{
	/**
	 * Ties the instance to the PO_CUSTOMER_TABLE entry of BaseDto.Table, while the request
	 * builders name the table with the literal "PO_CUSTOMER".
	 */
	public PoCustomer()
	{
		super(BaseDto.Table.PO_CUSTOMER_TABLE);
	}

	public long poCustomerId = 0;
	public long saleOrderId = 0;
	public String shopCode = "";
	public int shopId = 0;
	public String orderType = "";
	public String orderNumber = "";
	public String invoiceNumber = "";
	public String orderDate = "";
	public long customerId = 0;
	public int staffId = 0;
	public String customerCode = "";
	public double amount = 0;
	public double discount = 0;
	public double quantity = 0;
	public double total = 0;
	public String createUser = "";
	public String updateUser = "";
	public String createDate = "";
	public String updateDate = "";
	public int isVisitPlan = 0; // choose visit plan
	public String customerType;
	public String deliveryDate = null; // ngay giao hang
	public String deliveryId;
	public int synState;
	public String typeCode;
	public long ownerCode;
	public int sequence;
	public String statusCode;
	public String orderCode;
	public double subtotal;
	public double grossAmount;
	public long fromSaleOrderId;
	public String approveDate;
	public boolean active;
	public boolean locked;
	public long priceListId;
	public long routingIdAlt;
	public String statusText;
	public int warehouseFlag;

	public int type = 0;

	/**
	 * A negative value sends TYPE_PROMOTION as NULL. The value 2 also forces DISCOUNT_TYPE and
	 * DISCOUNT_PERCENT to NULL in both the insert and the full update.
	 */
	public int typePromotion = 0;

	public int approved = 0;
	public String description;
	public int sku = 0;
	public boolean isCreate = false;
	public long debitId = 0;
	public int orderSource = 0;
	public long refPoCustomerId = 0;
	public double totalWeight = 0;
	public String routingCode;
	public double discountPercent;
	public double vatPercent;
	public long debitDate = 0;
	public int debitDay;
	public long cycleId;
	public long routingId;

	public boolean isEdit =false;

	public int staffGroupId =  0;
	public int saleGroupId= 0;

	/**
	 * Read only when typePromotion is not 2. A value of 0 sends discountPercent as
	 * DISCOUNT_PERCENT, and any other value sends that column as NULL.
	 */
	public int discountType=0;
	public int orderStatus=0;
	/**
	 * Sent as STAFF_OWNER_ID by the insert only when above zero; otherwise the column is left out.
	 */
	public int staffOwnerId = 0;
	/**
	 * Sent by the insert only for orderType "IN" and only when above zero; in every other case
	 * WAREHOUSE_ID is written as NULL.
	 */
	public int warehouseId = 0;
	public String note = null;
	public String deliveryInfo = null;

	/**
	 * Builds the INSERT map from the current fields. A JsonException is only logged and the map is
	 * still returned, possibly without "listParam". orderType must be non-null, because the
	 * NullPointerException from orderType.equals is not caught here.
	 */
	public JsonMap buildInsertRequest()
	{
		JsonMap requestData = new JsonMap();
		try
		{
			requestData.put("type", OperationType.INSERT);
			requestData.put("tableName", "PO_CUSTOMER");

			JsonList listParam = new JsonList();

			listParam.add(ViewUtils.buildParam("PO_CUSTOMER_ID", poCustomerId, null));
			listParam.add(ViewUtils.buildParam("SALE_ORDER_ID", saleOrderId, null));
			listParam.add(ViewUtils.buildParam("SHOP_ID", shopId, null));
			listParam.add(ViewUtils.buildParam("ORDER_TYPE", orderType, null));
			listParam.add(ViewUtils.buildParam("ORDER_NUMBER", orderNumber, null));
			listParam.add(ViewUtils.buildParam("ORDER_DATE", orderDate, null));
			listParam.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
			listParam.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
			listParam.add(ViewUtils.buildParam("AMOUNT", amount, null));
			// Example: typePromotion -1 sends TYPE_PROMOTION as NULL, while 0 or 2 send the number
			// itself.
			if (typePromotion >= 0){
				listParam.add(ViewUtils.buildParam("TYPE_PROMOTION", typePromotion, null));
			} else {
				listParam.add(ViewUtils.buildParam("TYPE_PROMOTION", "",
						SpecialValue.NULL.toString()));
			}
			listParam.add(ViewUtils.buildParam("TOTAL", total, null));
			listParam.add(ViewUtils.buildParam("ORDER_SOURCE", orderSource, null));
			listParam.add(ViewUtils.buildParam("CREATE_USER", createUser, null));
			listParam.add(ViewUtils.buildParam("CREATE_DATE", createDate, null));
			// deliveryDate starts as null, so an order without a date gets an explicit NULL
			// DELIVERY_DATE rather than an empty string.
			if(!StringUtils.isNullOrEmpty(deliveryDate))
			{
				listParam.add(ViewUtils.buildParam("DELIVERY_DATE", deliveryDate, null));
			}
			else
			{
				listParam.add(ViewUtils.buildParam("DELIVERY_DATE", "",
						SpecialValue.NULL.toString()));
			}
			// Only "IN" orders keep their warehouse and get no APPROVE_DATE column. Any other
			// order type is stamped with APPROVE_DATE equal to orderDate and a NULL WAREHOUSE_ID.
			if (orderType.equals("IN")){
				if (warehouseId >0) {
					listParam.add(ViewUtils.buildParam("WAREHOUSE_ID", warehouseId, null));
				} else {
					listParam.add(ViewUtils.buildParam("WAREHOUSE_ID", "",
							SpecialValue.NULL.toString()));
				}
			} else {
				listParam.add(ViewUtils.buildParam("APPROVE_DATE", orderDate, null));
				listParam.add(ViewUtils.buildParam("WAREHOUSE_ID", "",
						SpecialValue.NULL.toString()));
			}

			// These audit and owner columns are added only when set. An empty updateUser or
			// updateDate, or a staffOwnerId of 0, leaves the column out of the insert entirely.
			if(!StringUtils.isNullOrEmpty(updateDate))
				listParam.add(ViewUtils.buildParam("UPDATE_DATE", updateDate, null));
			if(!StringUtils.isNullOrEmpty(updateUser))
				listParam.add(ViewUtils.buildParam("UPDATE_USER", updateUser, null));
			if(staffOwnerId>0)
				listParam.add(ViewUtils.buildParam("STAFF_OWNER_ID", staffOwnerId, null));
			listParam.add(ViewUtils.buildParam("SKU", sku, null));
			listParam.add(ViewUtils.buildParam("IS_VISIT_PLAN", isVisitPlan, null));
			listParam.add(ViewUtils.buildParam("TYPE", type, null));
			listParam.add(ViewUtils.buildParam("TOTAL_WEIGHT", totalWeight, null));
			listParam.add(ViewUtils.buildParam("APPROVED", approved, null));
			// VAT and VAT_PERCENT are always written as NULL; the vatPercent field is not read
			// here.
			listParam.add(ViewUtils.buildParam("VAT", "",SpecialValue.NULL.toString()));
			listParam.add(ViewUtils.buildParam("VAT_PERCENT", "",SpecialValue.NULL.toString()));
			listParam.add(ViewUtils.buildParam("ROUTING_ID", routingId, null));
			listParam.add(ViewUtils.buildParam("SALE_GROUP_ID", saleGroupId, null));
			listParam.add(ViewUtils.buildParam("STAFF_GROUP_ID", staffGroupId, null));
			// Example: typePromotion 0, discountType 0 and discountPercent 5 send DISCOUNT_TYPE 0
			// and DISCOUNT_PERCENT 5. With discountType 1, DISCOUNT_TYPE is 1 and DISCOUNT_PERCENT
			// is NULL. With typePromotion 2, both are NULL.
			if(typePromotion==2){
				listParam.add(ViewUtils.buildParam("DISCOUNT_TYPE","",SpecialValue.NULL.toString()));
				listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT", "",SpecialValue.NULL.toString()));
			}else {
				listParam.add(ViewUtils.buildParam("DISCOUNT_TYPE", discountType, null));
				if(discountType==0)
					listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT", discountPercent, null));
				else listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT","",SpecialValue.NULL.toString()));

			}
			if(!StringUtils.isNullOrEmpty(note))
				listParam.add(ViewUtils.buildParam("NOTE", note, null));
			if(!StringUtils.isNullOrEmpty(deliveryInfo))
				listParam.add(ViewUtils.buildParam("DELIVERY_INFO", deliveryInfo, null));
			listParam.add(ViewUtils.buildParam("DISCOUNT", discount, null));
			requestData.put("listParam", listParam);
		} catch (JsonException e1) {
			com.jalrolix.common.util.LogUtils.logException(e1);
		}
		return requestData;

	}

	/**
	 * Builds an UPDATE for the row whose PO_CUSTOMER_ID equals poCustomerId. Unlike the insert, a
	 * JsonException is rethrown unchecked through sneakyThrow, so callers receive the original
	 * exception even though this method declares none.
	 */
	public JsonMap buildUpdateRequest()
	{
		JsonMap requestData = new JsonMap();
		try {
			requestData.put("type",OperationType.UPDATE);
			requestData.put("tableName", "PO_CUSTOMER");

			JsonList listParam = new JsonList();

			// These four values go in as strings from String.valueOf, so amount 1500.0 becomes
			// "1500.0". The later numeric columns are passed as numbers.
			listParam.add(ViewUtils.buildParam("AMOUNT", String.valueOf(amount), null));
			listParam.add(ViewUtils.buildParam("CUSTOMER_ID", String.valueOf(customerId), null));
			listParam.add(ViewUtils.buildParam("IS_VISIT_PLAN", String.valueOf(isVisitPlan), null));

			listParam.add(ViewUtils.buildParam("TOTAL", String.valueOf(total), null));
			listParam.add(ViewUtils.buildParam("UPDATE_DATE", updateDate, null));
			listParam.add(ViewUtils.buildParam("UPDATE_USER", updateUser, null));

			if(!StringUtils.isNullOrEmpty(deliveryDate))
			{
				listParam.add(ViewUtils.buildParam("DELIVERY_DATE", deliveryDate, null));
			}
			else
			{
				listParam.add(ViewUtils.buildParam("DELIVERY_DATE", "",
						SpecialValue.NULL.toString()));
			}

			// DESCRIPTION is cleared on every full update, whatever the description field holds.
			listParam.add(ViewUtils.buildParam("DESCRIPTION", "",
					SpecialValue.NULL.toString()));
			listParam.add(ViewUtils.buildParam("TYPE", type, null));
			listParam.add(ViewUtils.buildParam("TOTAL_WEIGHT", totalWeight, null));
			listParam.add(ViewUtils.buildParam("APPROVED", approved, null));
			listParam.add(ViewUtils.buildParam("SKU", sku, null));

			listParam.add(ViewUtils.buildParam("VAT", "",SpecialValue.NULL.toString()));
			listParam.add(ViewUtils.buildParam("VAT_PERCENT", "",SpecialValue.NULL.toString()));

			if (typePromotion >= 0){
				listParam.add(ViewUtils.buildParam("TYPE_PROMOTION", typePromotion, null));
			} else {
				listParam.add(ViewUtils.buildParam("TYPE_PROMOTION", "",
						SpecialValue.NULL.toString()));
			}
			if(typePromotion==2){
				listParam.add(ViewUtils.buildParam("DISCOUNT_TYPE", "",SpecialValue.NULL.toString()));
				listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT", "",SpecialValue.NULL.toString()));
			}else {
				listParam.add(ViewUtils.buildParam("DISCOUNT_TYPE", discountType, null));
				if(discountType==0)
					listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT", discountPercent, null));
				else listParam.add(ViewUtils.buildParam("DISCOUNT_PERCENT","",SpecialValue.NULL.toString()));

			}
			// An empty note or deliveryInfo writes NULL here, so an update clears these columns,
			// whereas the insert simply omits them.
			if(!StringUtils.isNullOrEmpty(note))
				listParam.add(ViewUtils.buildParam("NOTE", note, null));
			else listParam.add(ViewUtils.buildParam("NOTE","",SpecialValue.NULL.toString()));
			if(!StringUtils.isNullOrEmpty(deliveryInfo))
				listParam.add(ViewUtils.buildParam("DELIVERY_INFO", deliveryInfo, null));
			else listParam.add(ViewUtils.buildParam("DELIVERY_INFO",	"",SpecialValue.NULL.toString()));
			listParam.add(ViewUtils.buildParam("DISCOUNT", discount, null));
			requestData.put("listParam", listParam);
			// The WHERE list holds only the id, and an unset poCustomerId is still sent as "0".
			JsonList listParam2 = new JsonList();

			//column condition
			listParam2.add(ViewUtils.buildParam("PO_CUSTOMER_ID", String.valueOf(poCustomerId), null));
			requestData.put("listWhereParam", listParam2);
		} catch (JsonException e) {
			// passed on to the caller without a throws clause
			throw sneakyThrow(e);
		}

		return requestData;
	}
	/**
	 * Updates only UPDATE_USER and UPDATE_DATE for the row matched by poCustomerId, and sends both
	 * even when they are empty. A JsonException is logged and the map is returned as built so far.
	 */
	public JsonMap buildUpdateAuditRequest()
	{
		JsonMap requestData = new JsonMap();
		try
		{
			requestData.put("type",OperationType.UPDATE);
			requestData.put("tableName", "PO_CUSTOMER");

			JsonList listParam = new JsonList();

			listParam.add(ViewUtils.buildParam("UPDATE_USER", updateUser, null));
			listParam.add(ViewUtils.buildParam("UPDATE_DATE", updateDate, null));

			requestData.put("listParam", listParam);
			JsonList listParam2 = new JsonList();

			//column condition
			listParam2.add(ViewUtils.buildParam("PO_CUSTOMER_ID", String.valueOf(poCustomerId), null));
			requestData.put("listWhereParam", listParam2);
		}
		catch (JsonException e) {
			DebugLog.logError("BaoNgoc", CrashReporter.formatStackTrace(e));
		}

		return requestData;
	}

	/**
	 * Rethrows any Throwable without a throws clause. The cast to T is unchecked and erased, so no
	 * check runs and the original exception propagates. It never returns; the RuntimeException
	 * return type only lets callers write throw sneakyThrow(e), so the compiler sees that branch
	 * end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
