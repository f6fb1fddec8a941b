/*
 * Builds JsonMap operation descriptors for STAFF_CUSTOMER rows, which pair a customer with a staff
 * member, a shop, a routing and an exception order date. Three of the builders match rows by
 * customer and staff. buildExceptionDateUpdate matches by STAFF_CUSTOMER_ID through buildKeyParam
 * instead. No builder here sends status.
 */
package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonException;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

public class StaffCustomer extends BaseDto {

    public long staffCustomerId;
    public int staffId;
    public long customerId;
    public long routingId;
    public long shopId;
    public String exceptionOrderDate;
    public int status;

    public StaffCustomer() {
        super(Table.STAFF_CUSTOMER_TABLE);
    }

    /**
     * Update EXCEPTION_ORDER_DATE of the row: NULL when no date is set, otherwise the server's SYSDATE
     */
    public JsonMap buildExceptionDateUpdate() {
        JsonMap json = new JsonMap();
        try {
            json.put("type", OperationType.UPDATE);
            json.put("tableName", "STAFF_CUSTOMER");
            JsonList jsParam = new JsonList();
            // Only whether exceptionOrderDate is empty matters here. Null or "" sends an empty
            // value flagged with SpecialValue.NULL. Any other text is replaced by the current
            // date-time marked with SpecialValue.SYSDATE, so the stored string itself is never
            // sent.
            if (StringUtils.isNullOrEmpty(exceptionOrderDate)) {
                jsParam.add(ViewUtils.buildParam("EXCEPTION_ORDER_DATE", "", SpecialValue.NULL.toString()));
            }
            else {
                jsParam.add(ViewUtils.buildParam("EXCEPTION_ORDER_DATE", DateUtils.getCurrentDateTime(), SpecialValue.SYSDATE.toString()));
            }
            final JsonList jsWhereParam = new JsonList();
            // The row is matched by its key alone, so staffCustomerId must be set; customer and
            // staff play no part here.
            jsWhereParam.add(ViewUtils.buildKeyParam("STAFF_CUSTOMER_ID", staffCustomerId, null));
            json.put("listParam", jsParam);
            json.put("listWhereParam", jsWhereParam);
        }
        catch (Exception ex) {
            DebugLog.logStackTrace(ex);
        }
        return json;
    }

    /**
     * Insert or update the staff/customer row, matched by customer and staff
     */
    public JsonMap buildInsertOrUpdate() {
        JsonMap json = new JsonMap();
        try {
            json.put("type", OperationType.INSERTORUPDATE);
            json.put("tableName", "STAFF_CUSTOMER");
            JsonList jsParam = new JsonList();
            // The id is added with buildKeyParam, unlike the other columns, and the where list
            // below names CUSTOMER_ID and STAFF_ID rather than this id.
            jsParam.add(ViewUtils.buildKeyParam("STAFF_CUSTOMER_ID", staffCustomerId, null));

            if (StringUtils.isNullOrEmpty(exceptionOrderDate)) {
                jsParam.add(ViewUtils.buildParam("EXCEPTION_ORDER_DATE", "", SpecialValue.NULL.toString()));
            }
            else {
                // Unlike buildExceptionDateUpdate, the stored date string is sent as it is here.
                jsParam.add(ViewUtils.buildParam("EXCEPTION_ORDER_DATE", exceptionOrderDate, null));
            }
            jsParam.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
            jsParam.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
            jsParam.add(ViewUtils.buildParam("SHOP_ID", shopId, null));
            jsParam.add(ViewUtils.buildParam("ROUTING_ID", routingId, null));

            json.put("listParam", jsParam);
            final JsonList jsWhereParam = new JsonList();
            // Customer and staff also appear in the SET list, so they are written with the same
            // values they are matched on.
            jsWhereParam.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
            jsWhereParam.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
            json.put("listWhereParam", jsWhereParam);
        }
        catch (JsonException ex) {
            DebugLog.logStackTrace(ex);
        }
        return json;
    }

    /**
     * Update without changed columns, matched by customer and staff
     */
    public JsonMap buildUpdateByCustomer() {
        JsonMap json = new JsonMap();
        try {
            json.put("type", OperationType.UPDATE);
            json.put("tableName", "STAFF_CUSTOMER");
            JsonList jsParam = new JsonList();
            // The SET list is sent empty; only the type, the table and the customer/staff match
            // are carried.
            json.put("listParam", jsParam);
            final JsonList jsWhereParam = new JsonList();
            jsWhereParam.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
            jsWhereParam.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
            json.put("listWhereParam", jsWhereParam);
        }
        catch (JsonException ex) {
            DebugLog.logStackTrace(ex);
        }
        return json;
    }

    /**
     * Same shape as buildInsertOrUpdate but without EXCEPTION_ORDER_DATE and SHOP_ID, so only the
     * key, customer, staff and routing are written.
     */
    public JsonMap buildInsertOrUpdateRouting() {
        JsonMap json = new JsonMap();
        try {
            json.put("type", OperationType.INSERTORUPDATE);
            json.put("tableName", "STAFF_CUSTOMER");
            JsonList jsParam = new JsonList();
            jsParam.add(ViewUtils.buildKeyParam("STAFF_CUSTOMER_ID", staffCustomerId, null));
            jsParam.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
            jsParam.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
            jsParam.add(ViewUtils.buildParam("ROUTING_ID", routingId, null));
            json.put("listParam", jsParam);
            final JsonList jsWhereParam = new JsonList();
            jsWhereParam.add(ViewUtils.buildParam("CUSTOMER_ID", customerId, null));
            jsWhereParam.add(ViewUtils.buildParam("STAFF_ID", staffId, null));
            json.put("listWhereParam", jsWhereParam);
        }
        catch (JsonException ex) {
            DebugLog.logStackTrace(ex);
        }
        return json;
    }

}
