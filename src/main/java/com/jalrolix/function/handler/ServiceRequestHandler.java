/*
 * Serves the sale, customer, report, album and stock screens from the local SQLCipher database
 * through DatabaseManager, and turns local writes into server sync requests. Read handlers take
 * the RequestContext's requestBody, usually a Bundle, pass its values to one or two
 * DatabaseManager queries and return the result to the caller. Write handlers save locally first
 * and stop, throw or report an error if that save fails. On success they build a JsonList of
 * statement maps, store a new log id in item.extraObject and post a key/value Vector to an
 * executeSql path. The server's reply later reaches onRequestComplete or onEvent on the same
 * context, which set the sync log status and notify SaleActionHandler.
 */
package com.jalrolix.function.handler;

import android.os.Bundle;
import android.util.Pair;

import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.dto.db.SyncRecord;
import com.jalrolix.common.dto.db.UserSession;
import com.jalrolix.common.geo.JsonLatLng;
import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.request.BaseRequest;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.function.dao.attribute.SaleOrderDetailDao;
import com.jalrolix.function.dao.attribute.RoutingCodeDao;
import com.jalrolix.function.dispatch.SaleActionHandler;
import com.jalrolix.function.dto.debit.CustomerAttrHistory;
import com.jalrolix.function.dto.debit.CustomerEntity;
import com.jalrolix.function.dto.debit.CustomerHistory;
import com.jalrolix.function.dto.debit.CustomerPositionLog;
import com.jalrolix.function.dto.debit.DebitRecord;
import com.jalrolix.function.dto.debit.FeedbackRequest;
import com.jalrolix.function.dto.debit.PriceDto;
import com.jalrolix.function.dto.debit.ProblemTypeDto;
import com.jalrolix.function.dto.debit.ProductDto;
import com.jalrolix.function.dto.debit.RoutingInfo;
import com.jalrolix.function.dto.debit.StaffCustomer;
import com.jalrolix.function.dto.view.AccumulatedBillData;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerFormData;
import com.jalrolix.function.dto.view.CustomerInfoDto;
import com.jalrolix.function.dto.view.CustomerQueryData;
import com.jalrolix.function.dto.view.DialogState;
import com.jalrolix.function.dto.view.OrderListData;
import com.jalrolix.function.dto.view.OrderItem;
import com.jalrolix.function.dto.view.OrderPermissionData;
import com.jalrolix.function.dto.view.ProblemDetailResponse;
import com.jalrolix.function.dto.view.ProductInfo;
import com.jalrolix.function.dto.view.ReportData;
import com.jalrolix.function.dto.view.RouteSheetView;
import com.jalrolix.function.dto.view.VisitResult;
import com.jalrolix.function.dto.view.SalePlanResult;
import com.jalrolix.function.dto.view.SaveResult;
import com.jalrolix.function.dto.view.SessionInfo;
import com.jalrolix.function.dto.view.SupervisorData;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.lib.net.http.HttpRequest;
import com.jalrolix.core.net.event.NetworkEvent;
import com.jalrolix.core.net.event.RequestWrapper;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Handles the app's sale and customer requests. Most write methods first save to the local
 * database and then queue the same change to the server as a JSON list of statements, with a
 * generated log id. Server replies come back through onRequestComplete and onEvent.
 */
public class ServiceRequestHandler extends BaseRequest {

    /**
     * Shared instance returned by getInstance; it stays null until the first call.
     */
    protected static volatile ServiceRequestHandler instance;

    /**
     * Creates the handler on the first call and returns that same object afterwards, so every
     * caller shares one handler.
     */
    public static ServiceRequestHandler getInstance() {
        if (instance == null) {
            instance = new ServiceRequestHandler();
        }
        return instance;
    }

    /**
     * Wraps the reply's body, data, URL and context in an AppMessage before any branch, so error
     * listeners get the raw server text even when parsing fails.
     */
    @Override
    public void onRequestComplete(RequestWrapper requestEvent) {
        RequestContext item = (RequestContext) requestEvent.getContext();
        AppMessage appData = new AppMessage();
        appData.setServerMessage(requestEvent.getBody());
        appData.setData(requestEvent.getData());
        appData.setServerDetail(requestEvent.getRequest().getUrl());
        appData.setContext(item);
        // An empty or null body is reported as error 201 straight away. The sync log status is
        // left unchanged because no result code is read.
        if (StringUtils.isNullOrEmpty(requestEvent.getBody())) {
            appData.setCode(201);
            SaleActionHandler.getInstance().sendError(appData);
        } else {
            switch (requestEvent.getResultCode()) {
                // Result codes 55 and 199 take the SyncRecord postJson left in userData. The log
                // status is only reset to "0" when that record's syncStatus is "-1". A success
                // (200) returns at once and leaves the log as it is.
                case 55:
                case 199:
                    // The cast happens before the try block, so a context whose userData is not a
                    // SyncRecord throws ClassCastException out of this method instead of reaching
                    // the catch.
                    SyncRecord syncState = (SyncRecord) item.userData;
                    try {
                        // The errorCode comes from the "result" object nested in the body. A body
                        // without it, or with a non-numeric code, throws and is handled by the
                        // catch below.
                        JsonMap jsonObj = new JsonMap(requestEvent.getBody());
                        jsonObj = jsonObj.getObject("result");
                        int errorCode = jsonObj.getInt("errorCode");
                        // Listeners receive what was sent (requestBody) rather than the reply data
                        // set above, so they can tell which request answered.
                        appData.setData(item.requestBody);
                        appData.setCode(errorCode);
                        if (errorCode == 200) {
                            SaleActionHandler.getInstance().sendSuccess(appData);
                            return;
                        }
                        if ("-1".equals(syncState.syncStatus)) {
                            updateLogStatus(item, "0");
                        }
                        appData.setMessage(jsonObj.getString("errorMessage"));
                        SaleActionHandler.getInstance().sendError(appData);
                    } catch (Throwable e) {
                        DebugLog.logStackTrace(e);
                        if ("-1".equals(syncState.syncStatus)) {
                            updateLogStatus(item, "0");
                        }
                        appData.setCode(201);
                        SaleActionHandler.getInstance().sendError(appData);
                    }
                    break;
                // Every other result code only updates the sync log and sends nothing to
                // SaleActionHandler. For example, errorCode 200 writes "2", 244 writes "4", and
                // 500 or an unparsable body writes "1".
                default:
                    String syncLogId = null;
                    // Starts at 201 so that when parsing throws before errorCode is read, the
                    // finally block falls through to status "1".
                    int errorCode = 201;
                    try {
                        JsonMap jsonObj = new JsonMap(requestEvent.getBody());
                        jsonObj = jsonObj.getObject("result");
                        errorCode = jsonObj.getInt("errorCode");
                        appData.setCode(errorCode);
                        appData.setData(item.resultData);
                    } catch (Exception e) {
                        DebugLog.logStackTrace(e);
                        appData.setCode(201);
                        appData.setMessage("Lỗi : " + e.getMessage());
                    } finally {
                        if (errorCode == 200) {
                            syncLogId = "2";
                            appData.setCode(200);
                        } else if (errorCode == 244) {
                            syncLogId = "4";
                        } else {
                            syncLogId = "1";
                        }
                        updateLogStatus(item, syncLogId);
                    }
                    break;
            }
        }
    }

    @Override
    public void onEvent(NetworkEvent callbackEvent) {
        RequestContext item = (RequestContext) callbackEvent.getContext();
        AppMessage appData = new AppMessage();
        appData.setServerMessage(callbackEvent.getBody());
        appData.setServerDetail(callbackEvent.getRequest().getUrl());
        appData.setContext(item);
        // Event type 8 is passed on as error code 8 with the event's own message, and the sync log
        // is not touched.
        if (callbackEvent.getType() == 8) {
            appData.setCode(8);
            appData.setType(callbackEvent.getType());
            appData.setMessage(callbackEvent.getMessage());
            SaleActionHandler.getInstance().sendError(appData);
        } else {
            // Success needs both a success action code on the context and a non-null extraObject.
            // Otherwise the callback is reported as 404.
            if (DateUtils.isSuccess(item.action) && item.extraObject != null) {
                // This cast is reached only on the success path. As in onRequestComplete, the log
                // is reset to "0" only when the record's syncStatus is "-1".
                if ("-1".equals(((SyncRecord) item.userData).syncStatus)) {
                    updateLogStatus(item, "0");
                }
                appData.setCode(200);
                SaleActionHandler.getInstance().sendSuccess(appData);
            } else {
                appData.setCode(404);
                appData.setType(callbackEvent.getType());
                appData.setMessage(callbackEvent.getMessage());
                SaleActionHandler.getInstance().sendError(appData);
            }
        }
    }

    /**
     * Reads the search filters from the Bundle and passes them by position to searchVisitPlans.
     * The "staffId" value goes first, then "shopId", "CUSTOMER_NAME", a null, "VISIT_PLAN", the
     * GET_WRONG_PLAN flag, "page", "GET_TOTAL_PAGE" and an empty customer id. Missing int keys
     * arrive as 0 and missing strings as null.
     */
    public Object searchCustomers(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        int shopId = args.getInt("staffId");
        int startPage = args.getInt("shopId");
        String totalPage = args.getString("CUSTOMER_NAME");
        int prefixIndex = args.getInt("page");
        String keyword = args.getString("VISIT_PLAN");
        // Only the exact text "1" turns the flag on. A missing value is null and gives false
        // without a NullPointerException, because the literal is the receiver of equals.
        boolean isNameOrdered = "1".equals(args.getString("GET_WRONG_PLAN"));
        int customerType = args.getInt("GET_TOTAL_PAGE");
        String customerId = "";
        CustomerInfoDto page = DatabaseManager.getInstance().searchVisitPlans(shopId, startPage, totalPage, null, keyword, isNameOrdered, prefixIndex, customerType, customerId);
        // The customer list screen takes the page as a CustomerListDto, with the visit radius as the
        // distance within which a customer counts as reached.
        com.jalrolix.function.dto.view.CustomerListDto data = new com.jalrolix.function.dto.view.CustomerListDto();
        // The result page must be non-null. If searchVisitPlans returns null, this line throws
        // NullPointerException.
        data.customers = page.customerList;
        data.totalCustomer = page.totalCount;
        data.shopDistance = GlobalInfo.getInstance().getRadiusOfPosition();
        return data;
    }

    /**
     * Writes the StaffCustomer's exception date into the visit plan table, then queues that one
     * update to the server. The caller hears success as soon as the request is queued, before the
     * server answers.
     */
    public void syncVisitPlan(RequestContext item) {
        AppMessage appData = new AppMessage();
        appData.setContext(item);
        StaffCustomer customer = (StaffCustomer) item.requestBody;
        try {
            customer.setTable(BaseDto.Table.VISIT_PLAN_TABLE);
            // updateStaffCustomer returns -1 on failure. Any other value, including 0, counts as
            // success here.
            long result = DatabaseManager.getInstance().updateStaffCustomer(customer);
            if (result != -1) {
                JsonMap debitObj = customer.buildExceptionDateUpdate();
                JsonList val = new JsonList();
                val.add(debitObj);
                String logId = ViewUtils.generateLogId();
                item.extraObject = logId;
                // This vector uses the keys LIST_SQL, MD5, LOG_ID and IMEI_PARA, unlike the
                // listSql, md5Data, logId and IMEI keys used by the other senders in this class.
                Vector para = new Vector();
                para.add("LIST_SQL");
                para.add(val.toString());
                para.add("MD5");
                para.add(StringUtils.md5(val.toString()));
                para.add("LOG_ID");
                para.add(logId);
                para.add("IMEI_PARA");
                para.add(GlobalInfo.getInstance().getDeviceImei());
                para.add("password");
                para.add(GlobalInfo.getInstance().getServerAddress());
                postJsonOrLog("queryController/executeSql", para, item);
                appData.setCode(200);
                SaleActionHandler.getInstance().sendSuccess(appData);
            } else {
                appData.setCode(201);
                appData.setMessage("Update exception_order_date ko thanh cong.");
                SaleActionHandler.getInstance().sendError(appData);
            }
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
            appData.setMessage(ex.getMessage());
            appData.setCode(201);
            appData.setMessage("Update exception_order_date ko thanh cong.");
            SaleActionHandler.getInstance().sendError(appData);
        }
    }

    /**
     * Returns a two-element list read by position: index 0 is the visit plan's CustomerInfoDto and
     * index 1 is the staff location as JsonLatLng. Either element may be whatever DatabaseManager
     * returned, including null.
     */
    public ArrayList<Object> getCustomerInfoPair(RequestContext item) {
        AppMessage appData = new AppMessage();
        appData.setContext(item);
        Bundle args = (Bundle) item.requestBody;
        CustomerInfoDto personalInfo = DatabaseManager.getInstance().getVisitPlan(args);
        JsonLatLng jsonLocation = DatabaseManager.getInstance().getStaffInfo(args);
        ArrayList<Object> data = new ArrayList<>();
        data.add(personalInfo);
        data.add(jsonLocation);
        return data;
    }

    /**
     * Loads the report header and the per-month rows, then picks out the amounts for this month
     * and the two before it. The AppMessage is filled in, but only the ReportData is returned.
     */
    public Object getMonthlyReport(RequestContext item) {
        AppMessage appData = new AppMessage();
        appData.setContext(item);
        Bundle args = (Bundle) item.requestBody;
        ReportData data = DatabaseManager.getInstance().loadReport(args);
        data.monthlyReports = DatabaseManager.getInstance().getReports(args);
        // Calendar.MONTH is zero-based, so one is added. In March month is 3, which gives
        // month_current 3, month_before 2 and month_before2 1. In January it is 1, giving 1, 12 and 11.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int totals = data.monthlyReports.size();
        int currentMonth = month + 0;
        // Adding 12 before the modulo keeps the result non-negative. For example, in February
        // before2Month is 0, giving 12 % 12 = 0, which maps to 12 (December).
        int mod_month_current = (currentMonth + 12) % 12;
        int month_current = mod_month_current == 0 ? 12 : mod_month_current;
        int beforeMonth = month - 1;
        int mod_month_before = (beforeMonth + 12) % 12;
        int month_before = mod_month_before == 0 ? 12 : mod_month_before;
        int before2Month = month - 2;
        int mod_month_before2 = (before2Month + 12) % 12;
        int month_before2 = mod_month_before2 == 0 ? 12 : mod_month_before2;
        // Rows are matched only by saleMonth and the year is not checked. If two rows share a
        // month, the later one wins. Rows for any other month are ignored, and a month with no row
        // leaves its value at the ReportData default.
        for (int i = 0; i < totals; i++) {
            if (data.monthlyReports.get(i).saleMonth == month_current) {
                data.currentMonthValue = data.monthlyReports.get(i).amount;
            } else if (data.monthlyReports.get(i).saleMonth == month_before) {
                data.previousMonthValue = data.monthlyReports.get(i).amount;
            } else if (data.monthlyReports.get(i).saleMonth == month_before2) {
                data.twoMonthsAgoValue = data.monthlyReports.get(i).amount;
            }
        }
        appData.setData(data);
        appData.setCode(200);
        return data;
    }

    /**
     * Returns DatabaseManager's customer detail for the Bundle unchanged. The AppMessage is not
     * sent anywhere.
     */
    public Object getCustomerDetail(RequestContext item) {
        final AppMessage appData = new AppMessage();
        appData.setContext(item);
        Bundle args = (Bundle) item.requestBody;
        final Object data = DatabaseManager.getInstance().getCustomerDetailInfo(args);
        return data;
    }

    /**
     * Tries to save the action log through saveOrder. If that returns false, it falls back to
     * insertActionLog, which inserts the row and queues it. The return value is the first
     * attempt's result, so it is false even when the fallback insert succeeds.
     */
    public Object saveActionLog(RequestContext item) {
        boolean isSuccess = false;
        UserSession userLog = (UserSession) item.requestBody;
        userLog.setTable(BaseDto.Table.ACTION_LOG);
        isSuccess = DatabaseManager.getInstance().saveOrder(userLog);
        if (!isSuccess) {
            insertActionLog(item);
        }
        return isSuccess;
    }

    /**
     * Inserts the action log locally and, on success, queues its insert statement and reports
     * success at once. The returned HttpRequest is whatever postJsonOrLog gave back. The method
     * returns null after a failed insert or a caught Throwable.
     */
    public HttpRequest insertActionLog(RequestContext item) {
        AppMessage appData = new AppMessage();
        appData.setContext(item);
        UserSession userLog = (UserSession) item.requestBody;
        userLog.setTable(BaseDto.Table.ACTION_LOG);
        try {
            // insertActionLog returns -1 on failure. Any other value lets the server request go
            // ahead.
            long result = DatabaseManager.getInstance().insertActionLog(userLog);
            if (result != -1) {
                JsonMap debitObj = userLog.buildInsert();
                JsonList val = new JsonList();
                val.add(debitObj);
                String logId = ViewUtils.generateLogId();
                item.extraObject = logId;
                Vector para = new Vector();
                para.add("listSql");
                para.add(val.toString());
                para.add("md5Data");
                para.add(StringUtils.md5(val.toString()));
                para.add("logId");
                para.add(logId);
                para.add("IMEI");
                para.add(GlobalInfo.getInstance().getDeviceImei());
                para.add("password");
                para.add(GlobalInfo.getInstance().getServerAddress());
                HttpRequest request = null;
                request = postJsonOrLog("queryController/executeSql", para, item);
                appData.setCode(200);
                SaleActionHandler.getInstance().sendSuccess(appData);
                return request;
            } else {
                LogUtils.log("inserActionLogToDB - " + userLog.objectType, 2);
                // Failures here are reported with showToast false, so listeners get the error
                // without a toast flag.
                appData.setShowToast(false);
                appData.setCode(201);
                appData.setMessage("Insert action log kh\u0102\u00b4ng th\u0102\u00a0nh c\u0102\u00b4ng. Ki\u00e1\u00bb\u0192m tra l\u00e1\u00ba\u00a1i d\u00e1\u00bb\u00af li\u00e1\u00bb\u2021u.");
                SaleActionHandler.getInstance().sendError(appData);
            }
        } catch (Throwable ex) {
            DebugLog.logStackTrace(ex);
            LogUtils.log("inserActionLogToDB - " + ex.getMessage(), 0);
            appData.setShowToast(false);
            appData.setCode(201);
            appData.setMessage("Insert action log kh\u0102\u00b4ng th\u0102\u00a0nh c\u0102\u00b4ng. Ki\u00e1\u00bb\u0192m tra l\u00e1\u00ba\u00a1i d\u00e1\u00bb\u00af li\u00e1\u00bb\u2021u.");
            SaleActionHandler.getInstance().sendError(appData);
        }
        return null;
    }

    /**
     * Hands the Bundle to getSummary and returns the result as is. ParseException is declared so
     * that date-parsing failures reach the caller.
     */
    public Object getSaleReport(RequestContext item) throws ParseException {
        AppMessage appData = new AppMessage();
        appData.setContext(item);
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getSummary(args);
        return data;
    }

    /**
     * Same as getSaleReport, but the summary comes from getOrderSummary.
     */
    public Object getSaleReportByDate(RequestContext item) throws ParseException {
        AppMessage appData = new AppMessage();
        appData.setContext(item);
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getOrderSummary(args);
        return data;
    }

    /**
     * The staff member's visit started today and not ended yet, or null. requestBody is a
     * key/value vector. The staff id is the element right after the last "staffId" key.
     * Integer.parseInt throws NumberFormatException if that value is not a whole number.
     */
    public Object getShopStaff(RequestContext item) {
        Vector<Object> vt = (Vector<Object>) item.requestBody;
        // lastIndexOf returns -1 when "staffId" is absent, so the first element is read instead.
        // For example, ["staffId", "42"] gives index 0 + 1 = 1, which reads "42".
        String staffId = vt.get(vt.lastIndexOf("staffId") + 1).toString();
        // Parsing and converting back to text normalises the id, so "007" becomes "7" before the
        // query.
        Object data = DatabaseManager.getInstance().getTodayVisit(String.valueOf(Integer.parseInt(staffId)), null, true);
        return data;
    }

    /**
     * The staff member's latest visit today of the customer INTENT_CUSTOMER_ID (bundle: staffId,
     * INTENT_CUSTOMER_ID), or null.
     */
    public Object getCustomerVisit(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getTodayVisit(args.getString("staffId"), args.getString("INTENT_CUSTOMER_ID"), false);
        return data;
    }

    /**
     * Updates the action log row through saveOrderRecord and queues its update statement. A result
     * of 0 or less throws instead of returning, so the caller must handle the exception.
     */
    public Object updateActionLog(RequestContext item) throws Exception {
        UserSession userLog = (UserSession) item.requestBody;
        userLog.setTable(BaseDto.Table.ACTION_LOG);
        long actionResult = 0;
        ArrayList<UserSession> dbActions = new ArrayList<>();
        if (dbActions.size() > 0) {
            for (int i = 0; i < dbActions.size(); i++) {
                if (dbActions.get(i).status != userLog.status) {
                    dbActions.get(i).formattedTime = DateUtils.formatDateTime(dbActions.get(i).rawTime);
                }
            }
            DatabaseManager.getInstance().saveOrders(dbActions);
            JsonList val = new UserSession().buildList(dbActions);
            String logId = ViewUtils.generateLogId();
            item.extraObject = logId;
            Vector para = new Vector();
            para.add("listSql");
            para.add(val.toString());
            para.add("md5Data");
            para.add(StringUtils.md5(val.toString()));
            para.add("logId");
            para.add(logId);
            para.add("IMEI");
            para.add(GlobalInfo.getInstance().getDeviceImei());
            para.add("password");
            para.add(GlobalInfo.getInstance().getServerAddress());
            postJsonOrLog("queryController/executeSql", para, item);
        }
        // Only a count above zero counts as success here. This is stricter than the -1 check used
        // by insertActionLog.
        actionResult = DatabaseManager.getInstance().saveOrderRecord(userLog);
        if (actionResult > 0) {
            JsonMap debitObj = userLog.buildUpdate();
            JsonList val = new JsonList();
            val.add(debitObj);
            String logId = ViewUtils.generateLogId();
            item.extraObject = logId;
            // This vector carries listSql, logId, IMEI and password but no md5Data entry.
            Vector para = new Vector();
            para.add("listSql");
            para.add(val.toString());
            para.add("logId");
            para.add(logId);
            para.add("IMEI");
            para.add(GlobalInfo.getInstance().getDeviceImei());
            para.add("password");
            para.add(GlobalInfo.getInstance().getServerAddress());
            postJsonOrLog("queryController/executeSql", para, item);
        } else {
            throw new Exception("Update action log không thành công. Vui lòng kiểm tra lại");
        }
        return actionResult;
    }

    /**
     * Saves the note on the action log through updateOrder and queues the note statement from
     * buildNote. As in updateActionLog, a result of 0 or less throws.
     */
    public Object addActionLogNote(RequestContext item) throws Exception {
        UserSession userLog = (UserSession) item.requestBody;
        userLog.setTable(BaseDto.Table.ACTION_LOG);
        long actionResult = 0;
        actionResult = DatabaseManager.getInstance().updateOrder(userLog);
        if (actionResult > 0) {
            JsonMap debitObj = userLog.buildNote();
            JsonList val = new JsonList();
            val.add(debitObj);
            String logId = ViewUtils.generateLogId();
            item.extraObject = logId;
            Vector para = new Vector();
            para.add("listSql");
            para.add(val.toString());
            para.add("logId");
            para.add(logId);
            para.add("IMEI");
            para.add(GlobalInfo.getInstance().getDeviceImei());
            para.add("password");
            para.add(GlobalInfo.getInstance().getServerAddress());
            postJsonOrLog("queryController/executeSql", para, item);
        } else {
            throw new Exception("Ghi chú action log không thành công. Vui lòng kiểm tra lại");
        }
        return actionResult;
    }

    /**
     * Copies the routing, shop and coordinates from the position log onto the stored customer and
     * saves it. Then it posts the customer insert and the log insert together, in that order, and
     * returns the request from postJson. A save result of 0 or less returns null with no error
     * sent.
     */
    public HttpRequest saveCustomerPosition(RequestContext item) {
        AppMessage appData = new AppMessage();
        appData.setContext(item);
        try {
            Bundle args = (Bundle) item.requestBody;
            String customerCode = args.getString("CUSTOMER_ID");
            // A customer id with no row leads to a NullPointerException on the next assignments.
            // The catch reports it as error 201.
            CustomerEntity customer = DatabaseManager.getInstance().getCustomerById(customerCode);
            CustomerPositionLog drawings = (CustomerPositionLog) args.getSerializable("CUSTOMER_POSITION_LOG");
            customer.routingId = drawings.routingId;
            customer.shopId = drawings.shopId;
            // the position set (or -1 for a deleted one) travels in the log
            customer.lat = drawings.lat;
            customer.lng = drawings.lng;
            // The log row takes the customer's code, so the server can tie the position entry to
            // the customer.
            drawings.customerCode = customer.getCustomerCode();
            long result = DatabaseManager.getInstance().saveCustomer(customer);
            if (result > 0) {
                JsonMap customerObj = customer.buildInsertJson();
                JsonMap objJson = drawings.buildInsertQuery();
                JsonList val = new JsonList();
                val.add(customerObj);
                val.add(objJson);
                String logId = ViewUtils.generateLogId();
                item.extraObject = logId;
                Vector para = new Vector();
                para.add("listSql");
                para.add(val.toString());
                para.add("md5Data");
                para.add(StringUtils.md5(val.toString()));
                para.add("logId");
                para.add(logId);
                para.add("IMEI");
                para.add(GlobalInfo.getInstance().getDeviceImei());
                para.add("password");
                para.add(GlobalInfo.getInstance().getServerAddress());
                return postJson("queryController/executeSql", para, item);
            }
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
            appData.setMessage(ex.getMessage());
            appData.setCode(201);
            SaleActionHandler.getInstance().sendError(appData);
        }
        return null;
    }

    /**
     * Same steps as saveCustomerPosition, but the request goes through postJsonOrLog and the
     * method returns the local save result. That result stays 0 when an exception is thrown before
     * the save.
     */
    public Object updateCustomerPosition(RequestContext item) {
        long result = 0;
        AppMessage appData = new AppMessage();
        appData.setContext(item);
        try {
            Bundle args = (Bundle) item.requestBody;
            String customerCode = args.getString("CUSTOMER_ID");
            CustomerEntity customer = DatabaseManager.getInstance().getCustomerById(customerCode);
            CustomerPositionLog drawings = (CustomerPositionLog) args.getSerializable("CUSTOMER_POSITION_LOG");
            customer.routingId = drawings.routingId;
            customer.shopId = drawings.shopId;
            customer.lat = drawings.lat;
            customer.lng = drawings.lng;
            drawings.customerCode = customer.getCustomerCode();
            result = DatabaseManager.getInstance().saveCustomer(customer);
            if (result > 0) {
                JsonMap customerObj = customer.buildInsertJson();
                JsonMap objJson = drawings.buildInsertQuery();
                JsonList val = new JsonList();
                val.add(customerObj);
                val.add(objJson);
                String logId = ViewUtils.generateLogId();
                item.extraObject = logId;
                Vector para = new Vector();
                para.add("listSql");
                para.add(val.toString());
                para.add("md5Data");
                para.add(StringUtils.md5(val.toString()));
                para.add("logId");
                para.add(logId);
                para.add("IMEI");
                para.add(GlobalInfo.getInstance().getDeviceImei());
                para.add("password");
                para.add(GlobalInfo.getInstance().getServerAddress());
                postJsonOrLog("queryController/executeSql", para, item);
            }
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
            appData.setMessage(ex.getMessage());
            appData.setCode(201);
            SaleActionHandler.getInstance().sendError(appData);
        }
        return result;
    }

    /**
     * Passes the Bundle to DatabaseManager.removeData and always returns null, so the caller gets
     * no count or status.
     */
    public Object removeData(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        DatabaseManager.getInstance().removeData(args);
        return null;
    }

    /**
     * Returns the category list for the Bundle filters from getCategoriesAll unchanged.
     */
    public ArrayList<ProblemTypeDto> getSearchResults(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        ArrayList<ProblemTypeDto> data = DatabaseManager.getInstance().getCategoriesAll(args);
        return data;
    }

    /**
     * Returns getComboData's result as a plain Object. searchCustomerByState calls the same query
     * but types its result as SupervisorData.
     */
    public Object getCustomerStatus(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getComboData(args);
        return data;
    }

    /**
     * Same query as getCustomerStatus, returned as SupervisorData. The AppMessage is not used
     * further.
     */
    public SupervisorData searchCustomerByState(RequestContext item) {
        AppMessage appData = new AppMessage();
        appData.setContext(item);
        Bundle args = (Bundle) item.requestBody;
        SupervisorData data = DatabaseManager.getInstance().getComboData(args);
        return data;
    }

    /**
     * Reads the filters with defaults ("" for strings, 0 for ints, false for "key") and passes
     * them by position to queryDetails. The order is the "staffId" value, "shopId",
     * "CUSTOMER_NAME", "state", "key" and "page".
     */
    public Object findCustomersByState(RequestContext item) {
        AppMessage appData = new AppMessage();
        appData.setContext(item);
        Bundle args = (Bundle) item.requestBody;
        String staffOwnerId = args.getString("staffId", "");
        String maxPage = args.getString("shopId", "");
        String search = args.getString("CUSTOMER_NAME", "");
        int month = args.getInt("state", 0);
        boolean idx = args.getBoolean("key", false);
        int year = args.getInt("page", 0);
        com.jalrolix.function.dto.view.CustomerPage page = DatabaseManager.getInstance().queryDetails(staffOwnerId, maxPage, search, month, idx, year);
        // The new-customer list reads a CustomerListDto.
        com.jalrolix.function.dto.view.CustomerListDto data = new com.jalrolix.function.dto.view.CustomerListDto();
        // The customers are appended to the list the DTO already holds, so the DTO's own list must
        // be created before this line.
        data.customerList.addAll(page.customers);
        data.totalCustomer = page.total;
        return data;
    }

    /**
     * Sets the customer's status to -1, saves it with saveCustomerAndStock using the routing id,
     * and queues the matching statements. The queue holds the customer update and the routing
     * change of type 0, then the history insert and update when a history is present. It returns
     * the save result, which is 0 or less when nothing was queued.
     */
    public Object saveCustomerHistory(RequestContext item) {
        long max = 0;
        Bundle args = (Bundle) item.requestBody;
        // getLong returns 0 for a missing key, so a missing id looks up the customer "0". If no
        // such customer exists, setStatus throws NullPointerException.
        long customerId = args.getLong("CUSTOMER_ID");
        long staffId = args.getLong("INTENT_ROUTING_CUSTOMER_ID");
        CustomerHistory customerHistory = (CustomerHistory) args.getSerializable("customerHistory");
        CustomerEntity customer = DatabaseManager.getInstance().getCustomerById(String.valueOf(customerId));
        customer.setStatus(-1);
        RoutingInfo routing = new RoutingInfo();
        routing.routingId = staffId;
        routing.customerId = customerId;
        routing.type = 0;
        customer.setTable(BaseDto.Table.CUSTOMER);
        max = DatabaseManager.getInstance().saveCustomerAndStock(customer, staffId);
        if (max > 0) {
            JsonList vals = new JsonList();
            vals.add(customer.buildUpdateJson());
            vals.add(routing.buildRoutingMap());
            if (customerHistory != null) {
                vals.add(customerHistory.buildInsertQuery());
                vals.add(customerHistory.buildUpdateMap());
            }
            String logId = ViewUtils.generateLogId();
            item.extraObject = logId;
            Vector para = new Vector();
            para.add("listSql");
            para.add(vals.toString());
            para.add("md5Data");
            para.add(StringUtils.md5(vals.toString()));
            para.add("logId");
            para.add(logId);
            para.add("IMEI");
            para.add(GlobalInfo.getInstance().getDeviceImei());
            para.add("password");
            para.add(GlobalInfo.getInstance().getServerAddress());
            postJsonOrLog("queryController/executeSql", para, item);
        }
        return max;
    }

    /**
     * Saves the feedback locally, throws when the result is -1 and otherwise queues it. With no
     * staffIds there is one statement. With staffIds, there is one statement per map returned by
     * buildFeedbackList, all using the same feedbackId.
     */
    public Object saveFeedback(RequestContext item) throws Exception {
        long result = 0;
        Bundle args = (Bundle) item.requestBody;
        FeedbackRequest serializable = (FeedbackRequest) args.getSerializable("FEEDBACK_DTO");
        serializable.setTable(BaseDto.Table.FEEDBACK_TABLE);
        result = DatabaseManager.getInstance().saveCustomerRecord(serializable);
        // Only -1 is treated as failure, so a result of 0 still goes on to queue the statements.
        if (result == -1) {
            throw new Exception("Lỗi cập nhật dữ liệu không thành công.");
        } else {
            JsonList tmp = new JsonList();
            if (serializable.staffIds == null) {
                tmp.add(serializable.buildFeedbackMap(serializable.feedbackId));
            } else {
                for (JsonMap oj : serializable.buildFeedbackList(serializable.feedbackId)) {
                    tmp.add(oj);
                }
            }
            String logId = ViewUtils.generateLogId();
            item.extraObject = logId;
            Vector para = new Vector();
            para.add("listSql");
            para.add(tmp.toString());
            para.add("md5Data");
            para.add(StringUtils.md5(tmp.toString()));
            para.add("logId");
            para.add(logId);
            para.add("IMEI");
            para.add(GlobalInfo.getInstance().getDeviceImei());
            para.add("password");
            para.add(GlobalInfo.getInstance().getServerAddress());
            postJsonOrLog("queryController/executeSql", para, item);
        }
        return result;
    }

    /**
     * Returns getCustomerPlans' list for the Bundle unchanged.
     */
    public ArrayList<ProblemTypeDto> getCustomerRoutes(final RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        ArrayList<ProblemTypeDto> data = DatabaseManager.getInstance().getCustomerPlans(args);
        return data;
    }

    /**
     * Saves a customer with saveOrderWithPay and, on success, queues its statements in a fixed
     * order. First comes the customer list and the profile map, then the location map, then the
     * history update, then one insert per attribute, then the extra record, then the position log.
     * The result is cast to Long, so the save must return a long value.
     */
    public Object saveCustomerWithHistory(RequestContext item) {
        Object result = 0L;
        Bundle args = (Bundle) item.requestBody;
        CustomerDto customer = (CustomerDto) args.getSerializable("CUSTOMER");
        int staffId = args.getInt("staffSaleId");
        CustomerHistory history = (CustomerHistory) args.getSerializable("customerHistory");
        CustomerPositionLog drawings = (CustomerPositionLog) args.getSerializable("CUSTOMER_POSITION_LOG");
        result = DatabaseManager.getInstance().saveOrderWithPay(customer, staffId);
        if ((Long) result > 0) {
            JsonList jsonList = customer.buildQueryList(customer);
            JsonMap object = customer.buildProfileMap();
            jsonList.add(object);
            JsonMap custj = customer.location.buildInfoMap();
            jsonList.add(custj);
            if (history != null) {
                // The history gets the customer's id before its update map is built, so the
                // statement refers to this customer.
                history.setCustomerId(customer.customerId);
                jsonList.add(history.buildUpdateMap());
            }
            // customer.attributes is iterated without a null check, so it must be at least an
            // empty list.
            for (CustomerAttrHistory customerAttrHistory : customer.attributes) {
                JsonMap attrj = customerAttrHistory.buildInsertQuery();
                jsonList.add(attrj);
            }
            // The extra record is sent only for a positive staff id. With staff id 0, from a
            // missing "staffSaleId", it is left out even when present.
            if (staffId > 0 && customer.extra != null) {
                JsonMap attrl = customer.extra.buildInsertOrUpdate();
                jsonList.add(attrl);
            }
            if (drawings != null) {
                // The position log takes the customer id and the location's shop code as its staff
                // code before its insert is built.
                drawings.customerId = customer.customerId;
                drawings.staffCode = customer.location.shopCode;
                JsonMap lj = drawings.buildInsertQuery();
                jsonList.add(lj);
            }
            String logId = ViewUtils.generateLogId();
            item.extraObject = logId;
            Vector para = new Vector();
            para.add("listSql");
            para.add(jsonList.toString());
            para.add("md5Data");
            para.add(StringUtils.md5(jsonList.toString()));
            para.add("logId");
            para.add(logId);
            para.add("IMEI");
            para.add(GlobalInfo.getInstance().getDeviceImei());
            para.add("password");
            para.add(GlobalInfo.getInstance().getServerAddress());
            postJsonOrLog("queryController/executeSql", para, item);
        }
        return result;
    }

    /**
     * Updates an existing customer through updateCustomer and, when the result is above zero,
     * queues the customer list and the contact map. It also queues the history insert and update,
     * and the position log, when each is present.
     */
    public Object saveCustomer(RequestContext item) {
        Object result = 0L;
        Bundle args = (Bundle) item.requestBody;
        CustomerDto customer = (CustomerDto) args.getSerializable("CUSTOMER");
        CustomerHistory tts = (CustomerHistory) args.getSerializable("customerHistory");
        CustomerPositionLog drawings = (CustomerPositionLog) args.getSerializable("CUSTOMER_POSITION_LOG");
        result = DatabaseManager.getInstance().updateCustomer(customer);
        if ((Long) result > 0) {
            JsonList jsonList = customer.buildQueryList(customer);

            JsonMap orderj = customer.buildContactMap();
            jsonList.add(orderj);

            if (tts != null) {
                JsonMap ttsj = tts.buildInsertQuery();
                jsonList.add(ttsj);
                JsonMap logj = tts.buildUpdateMap();
                jsonList.add(logj);
            }
            if (drawings != null) {
                drawings.customerId = customer.customerId;
                drawings.staffCode = customer.location.shopCode;
                JsonMap lj = drawings.buildInsertQuery();
                jsonList.add(lj);
            }
            String logId = ViewUtils.generateLogId();
            item.extraObject = logId;
            Vector para = new Vector();
            para.add("listSql");
            para.add(jsonList.toString());
            para.add("md5Data");
            para.add(StringUtils.md5(jsonList.toString()));
            para.add("logId");
            para.add(logId);
            para.add("IMEI");
            para.add(GlobalInfo.getInstance().getDeviceImei());
            para.add("password");
            para.add(GlobalInfo.getInstance().getServerAddress());
            postJsonOrLog("queryController/executeSql", para, item);
        }
        return result;
    }

    /**
     * Combines a page of orders (Pair.first) with the total count (Pair.second). When
     * INTENT_GET_LIST_LOG is set, it also attaches the session permission data. If the page is
     * null, the count and permission data are dropped and null is returned.
     */
    public OrderListData getCustomerWithLogs(RequestContext item) throws Exception {
        OrderListData order = null;

        Bundle args = (Bundle) item.requestBody;
        Pair result = DatabaseManager.getInstance().getFindOrderPage(args);
        order = (OrderListData) result.first;
        int requestIndex = (Integer) result.second;
        OrderPermissionData lastSync = null;
        boolean isGetRefundList = args.getBoolean("INTENT_GET_LIST_LOG");
        if (isGetRefundList) {
            lastSync = DatabaseManager.getInstance().loadSessionData();
        }
        if (order != null) {
            order.total = requestIndex;
            order.permissionData = lastSync;
        }
        return order;
    }

    /**
     * Loads the order's detail rows, builds an action log entry with object type "4" for it,
     * resolves the order's routing code and hands all three to confirmOrder. It returns the order
     * on success and null on failure or on any exception, including a missing INTENT_SALE_ORDER.
     */
    public OrderItem deleteSaleOrder(RequestContext item) {
        OrderItem order = null;
        Bundle args = (Bundle) item.requestBody;
        order = (OrderItem) args.getSerializable("INTENT_SALE_ORDER");

        try {
            // get ds product
            DatabaseManager.getInstance();
            SQLiteDatabase db = DatabaseManager.getDatabase();
            SaleOrderDetailDao orderProductDao = new SaleOrderDetailDao(db);
            List<PriceDto> lsProducts = orderProductDao.getDetailsByOrderId(order.saleOrder.saleOrderId);

            UserSession stockTotal = new UserSession();
            stockTotal.objectType = "4";
            stockTotal.objectId = String.valueOf(order.saleOrder.saleOrderId);
            stockTotal.objectCode = order.saleOrder.orderNumber;
            stockTotal.customerId = String.valueOf(order.saleOrder.customerId);
            stockTotal.staffId = order.saleOrder.staffId;

            // resolve routing code
            DatabaseManager.getInstance();
            RoutingCodeDao statusDao = new RoutingCodeDao(DatabaseManager.getDatabase());
            order.routingCode = statusDao.resolveRouting(order);
            order.customer.setRoutingCode(order.routingCode);

            // calculate type routing
            if (StringUtils.isNullOrEmpty(order.routingCode)
                    || !order.routingCode.equals(order.saleOrder.originalRoutingCode)) {
                order.routingType = 1;
            } else {
                order.routingType = 0;
            }

            boolean isSuccess = DatabaseManager.getInstance().confirmOrder(order, lsProducts, stockTotal);
            if (isSuccess) {
                // Sale type 2 sends the full order message built from the order, its rows and the
                // action log. Any other type sends just the action log entry.
                if (order.saleOrder.saleType == 2) {
                    JsonList lsSql = DatabaseManager.getInstance().buildOrderMessage(order, lsProducts, stockTotal);
                    String logId = ViewUtils.generateLogId();
                    item.extraObject = logId;
                    Vector para = new Vector();
                    para.add("listSql");
                    // The JsonList itself goes into the vector, while md5Data is computed over its
                    // text. Most other senders here put the text in both places.
                    para.add(lsSql);
                    para.add("md5Data");
                    para.add(StringUtils.md5(lsSql.toString()));
                    para.add("logId");
                    para.add(logId);
                    para.add("IMEI");
                    para.add(GlobalInfo.getInstance().getDeviceImei());
                    para.add("password");
                    para.add(GlobalInfo.getInstance().getServerAddress());
                    postJsonOrLog("queryController/executeSql", para, item);
                } else {
                    JsonList jsonList = new JsonList();
                    JsonMap objMap = stockTotal.buildOrderMap();
                    jsonList.add(objMap);
                    String logId = ViewUtils.generateLogId();
                    item.extraObject = logId;
                    Vector para = new Vector();
                    para.add("listSql");
                    para.add(jsonList);
                    para.add("md5Data");
                    para.add(StringUtils.md5(jsonList.toString()));
                    para.add("logId");
                    para.add(logId);
                    para.add("IMEI");
                    para.add(GlobalInfo.getInstance().getDeviceImei());
                    para.add("password");
                    para.add(GlobalInfo.getInstance().getServerAddress());
                    postJsonOrLog("queryController/executeSql", para, item);
                }
            } else {
                LogUtils.log("Xóa đơn hàng " + order.getOrderNumber() + " không thành công.", 2);
                order = null;
            }
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
            LogUtils.log(e.getMessage(), 0);
            order = null;
        }
        return order;
    }

    /**
     * Rebuilds the order view from the Bundle and applies it with processOrder using the
     * "refundType" value. On success it queues the full message from buildOrderMessageFull. A
     * failed processOrder, or any exception from the rebuild or the save, makes it return null.
     */
    public OrderItem refundSaleOrder(RequestContext item) {
        OrderItem order = null;
        Bundle args = (Bundle) item.requestBody;
        order = (OrderItem) args.getSerializable("INTENT_SALE_ORDER");
        int currentAction = args.getInt("refundType");
        RouteSheetView orders = null;
        try {
            orders = buildSaleOrder(args);
            boolean isSuccess = DatabaseManager.getInstance().processOrder(orders, order, currentAction);
            if (isSuccess) {
                JsonList lsSql = DatabaseManager.getInstance().buildOrderMessageFull(orders, order, currentAction);
                String logId = ViewUtils.generateLogId();
                item.extraObject = logId;
                Vector para = new Vector();
                para.add("listSql");
                para.add(lsSql);
                para.add("md5Data");
                para.add(StringUtils.md5(lsSql.toString()));
                para.add("logId");
                para.add(logId);
                para.add("IMEI");
                para.add(GlobalInfo.getInstance().getDeviceImei());
                para.add("password");
                para.add(GlobalInfo.getInstance().getServerAddress());
                postJsonOrLog("queryController/executeSql", para, item);
            } else {
                LogUtils.log("Trả đơn hàng " + order.saleOrder.saleOrderId + " không thành công.", 2);
                order = null;
            }
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
            LogUtils.log(e.getMessage(), 0);
            order = null;
        }
        return order;
    }

    /**
     * Builds the order view from its header and sold rows, then applies the promotion rows. It
     * reads the order id from "ORDER" as a long, so a missing or non-numeric value throws
     * NumberFormatException. The "staffId" and "shopId" values are passed to both queries in the
     * positions shown.
     */
    public RouteSheetView buildSaleOrder(Bundle args) {
        RouteSheetView orders = new RouteSheetView();
        String OrderId = args.getString("ORDER");
        long orderId = Long.parseLong(OrderId);
        String orderType = args.getString("staffId");
        String shopOwnerId = args.getString("shopId");
        VisitResult infoOrder = DatabaseManager.getInstance().loadVisitResult(orderId, shopOwnerId, orderType, false);
        orders.saleConfig = infoOrder.saleOrder;
        orders.sellItems = infoOrder.details;
        // A second query fetches rows by the order's routing code and price type. Its rows are
        // either folded into the sold rows or kept as returnItems.
        VisitResult pair = DatabaseManager.getInstance().getOrderDetails(orderId, orders.saleConfig.routingCode, shopOwnerId, orderType, String.valueOf(orders.saleConfig.priceType));
        // merge promotion rows into their parent product or into the order itself
        if (pair != null && pair.details.size() > 0 && orders.saleConfig.promotionFlag == 1) {
            // A row with a parentId gives its discount type and rate, plus the value when the type
            // is 0, to the sold row whose itemId matches. A row with itemId 0 or less sets the
            // order-level discount. Both kinds are removed, and the rest stay as returnItems.
            for (int j = 0, lenJ = pair.details.size(); j < lenJ; j++) {
                // Null entries are skipped but not removed, so they remain in returnItems.
                if (pair.details.get(j) == null) continue;
                PriceDto product = pair.details.get(j).detail;
                if (product.parentId > 0) {
                    for (int k = 0, lenK = orders.sellItems.size(); k < lenK; k++) {
                        if (product.parentId == orders.sellItems.get(k).detail.itemId) {
                            orders.sellItems.get(k).detail.discountType = product.discountType;
                            if (product.discountType == 0) {
                                orders.sellItems.get(k).detail.discountValue = product.discountValue;
                            }
                            orders.sellItems.get(k).detail.discountRate = product.discountRate;
                            break;
                        }
                    }
                    // remove
                    pair.details.remove(j);
                    // Stepping the index and the length back keeps the loop on the element that
                    // slid into this slot. For example, removing index 0 from [A, B] leaves B at
                    // index 0, which is visited next.
                    j--;
                    lenJ--;
                } else if (product.itemId <= 0) {
                    orders.saleConfig.discountType = product.discountType;
                    if (orders.saleConfig.discountType == 0) {
                        orders.saleConfig.discountAmount = product.discountValue;
                    }
                    orders.saleConfig.promotionValue = product.discountRate;
                    // remove
                    pair.details.remove(j);
                    j--;
                    lenJ--;
                }
            }
        }
        // When the second query returns null, returnItems keeps the value RouteSheetView was
        // created with.
        if (pair != null) {
            orders.returnItems = pair.details;
        }
        // The routing lookup must find a row. A null result throws NullPointerException on the
        // next line.
        final RoutingInfo routing = DatabaseManager.getInstance().getRoutingInfo(String.valueOf(orders.saleConfig.shopId), String.valueOf(orders.saleConfig.staffId), String.valueOf(orders.saleConfig.customerId));
        orders.routingInfo.setRoutingId(String.valueOf(routing.routingId));
        orders.routingInfo.setCustomerCode(routing.routingCode);
        return orders;
    }

    /**
     * Returns the same view buildSaleOrder builds, with no promotion handling beyond what that
     * method does.
     */
    public Object getOrderDetailByBundle(RequestContext item) {
        RouteSheetView order = null;
        Bundle args = (Bundle) item.requestBody;
        order = buildSaleOrder(args);
        return order;
    }

    public Object getOrderInfo(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getOrderDetailInfo(args);
        return data;
    }

    public Object getOrderSummary(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getVisitInfo(args);
        return data;
    }

    /**
     * Saves a new order taken from "ORDER" and throws when the save reports no success. Otherwise
     * it queues the order's sale packet under its order id and returns the SaveResult.
     */
    public Object getCustomerOrderSummary(RequestContext item) throws Exception {
        Bundle args = (Bundle) item.requestBody;
        RouteSheetView order = (RouteSheetView) args.getSerializable("ORDER");
        SaveResult data = DatabaseManager.getInstance().saveSaleOrder(order);
        if (!data.success) {
            throw new Exception("Không thể thêm vào CSDL");
        }
        postJsonSaleOrder(item, order.buildSalePacket(), order.saleConfig.saleOrderId);
        return data;
    }

    public Object editSaleOrder(RequestContext item) throws Exception {
        RouteSheetView order = null;
        Bundle bundle = (Bundle) item.requestBody;
        order = (RouteSheetView) bundle.getSerializable("ORDER");

        DatabaseManager.getInstance();
        SQLiteDatabase database = DatabaseManager.getDatabase();
        SaleOrderDetailDao OrderItemDao = new SaleOrderDetailDao(database);

        // The existing detail rows are read before the save, so both the save and the type 2
        // message can use them.
        List<PriceDto> lsPromotion = OrderItemDao.getDetailsByOrderId(order.saleConfig.saleOrderId);
        // The order is saved with saleType 0, and the real type is restored afterwards so the
        // branch below sees it. For example, type 2 is saved as 0, set back to 2, and sent through
        // buildOrderMessageSimple. If the save throws, the restore is skipped and the order object
        // keeps type 0.
        int tmpSaleType = order.saleConfig.saleType;
        order.saleConfig.saleType = 0;

        boolean isSuccess = DatabaseManager.getInstance().saveOrderWithDetail(order, lsPromotion);
        order.saleConfig.saleType = tmpSaleType;

        if (!isSuccess) {
            throw new Exception("Sửa đơn hàng không thành công. Kiểm tra lại dữ liệu.");
        }

        if (order.saleConfig.saleType == 2) {
            JsonList jsonList = DatabaseManager.getInstance().buildOrderMessageSimple(order, lsPromotion);
            postJsonSaleOrder(item, jsonList, order.saleConfig.saleOrderId);
        } else {
            JsonList jsonList = order.buildSalePacket();
            postJsonSaleOrder(item, jsonList, order.saleConfig.saleOrderId);
        }

        return isSuccess;
    }

    /**
     * Returns the session permission data, the same object getCustomerWithLogs attaches when
     * asked. The context is not read.
     */
    public Object getAllData(RequestContext item) {
        OrderPermissionData data = DatabaseManager.getInstance().loadSessionData();
        return data;
    }

    /**
     * Looks up a product from the Bundle and, when its productId is above zero, attaches the order
     * info for that id. A null product or an id of 0 or less is returned without the extra lookup.
     */
    public Object getCustomerInfo(RequestContext item) {
        ProductDto sale = null;
        Bundle args = (Bundle) item.requestBody;
        sale = DatabaseManager.getInstance().getProductInfo(args);
        if (sale != null && sale.productId > 0) {
            sale.orderInfo = DatabaseManager.getInstance().getCustomerOrderInfo(String.valueOf(sale.productId));
        }
        return sale;
    }

    /**
     * Passes the Bundle to getInStock and returns its result.
     */
    public Object getStockData(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getInStock(args);
        return data;
    }

    /**
     * Passes the Bundle to getSoStock and returns its result.
     */
    public Object getProductInfo(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getSoStock(args);
        return data;
    }

    /**
     * Uses the "INTENT_PRODUCT_ID" text as the key for getCustomerOrderInfo, the same lookup
     * getCustomerInfo makes after it finds a product.
     */
    public Object getProductById(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        String productId = args.getString("INTENT_PRODUCT_ID");
        Object data = DatabaseManager.getInstance().getCustomerOrderInfo(productId);
        return data;
    }

    /**
     * Takes no input from the context and returns getStaffInfoSummary's result.
     */
    public Object getAllProducts(RequestContext item) {
        Object data = DatabaseManager.getInstance().getStaffInfoSummary();
        return data;
    }

    /**
     * Passes the Bundle to getOrderByBundle and returns its result.
     */
    public Object getInventory(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getOrderByBundle(args);
        return data;
    }

    /**
     * Passes the Bundle to getOrderInfo and returns its result.
     */
    public Object getWarehouse(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getOrderInfo(args);
        return data;
    }

    /**
     * Passes the Bundle to loadOrderDetail and returns its result.
     */
    public Object getStaffTarget(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().loadOrderDetail(args);
        return data;
    }

    /**
     * A page of ten of the problems of a customer or staff member (bundle: customerCode, dates,
     * staffId, state, type, page from 1; see DatabaseManager.getFeedbackList), with the number in all pages.
     */
    public Object getCustomerProblems(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        ArrayList<com.jalrolix.function.dto.view.FeedbackDto> all = DatabaseManager.getInstance().getFeedbackList(args);
        com.jalrolix.function.dto.view.NoteListDto data = new com.jalrolix.function.dto.view.NoteListDto();
        // Pages below 1 are raised to 1, and both ends are capped at the list size. With 23
        // problems, page 3 gives items 20 to 23 (three items), and page 4 gives 23 to 23, an empty
        // page.
        int page = Math.max(args.getInt("page", 1), 1);
        int from = Math.min((page - 1) * 10, all.size());
        int to = Math.min(page * 10, all.size());
        data.items.addAll(all.subList(from, to));
        data.setTotalSize(all.size());
        // the supervisor's list asks for its filter choices (staff, problem types) with a page
        if (args.getBoolean("check_request_combobox")) {
            data.filterData = DatabaseManager.getInstance().getComboData(args);
        }
        return data;
    }

    /**
     * The sales staff's KPI report (see DatabaseManager.getStaffKpiReport).
     */
    public Object getKpiReport(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getStaffKpiReport(args);
        return data;
    }

    /**
     * One customer for the customer info and customer location screens (see
     * DatabaseManager.getCustomerOverview).
     */
    public Object getCustomerOverview(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object data = DatabaseManager.getInstance().getCustomerOverview(args);
        return data;
    }

    /**
     * The customer with id INTENT_CUSTOMER_ID (sent as a long or as text), as the customer form
     * edits it; null when there is none.
     */
    public Object getSaleOrder(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object customerId = args.get("INTENT_CUSTOMER_ID");
        // Bundle.get accepts either a long or text. When the key is missing, String.valueOf turns
        // the null into the text "null" before the lookup.
        Object data = DatabaseManager.getInstance().getCustomerById(String.valueOf(customerId));
        return data;
    }

    /**
     * Passes the album filters by position to getAlbumImagesPaged: customer id, album type, images
     * per page, page, "shopId", the "isGetCount" flag and then "staffOwnerId". Missing int keys
     * become "0".
     */
    public Object getAlbumImages(RequestContext item) {
        Object data = null;
        Bundle args = (Bundle) item.requestBody;
        String customerId = args.getString("INTENT_CUSTOMER_ID");
        String album_type = String.valueOf(args.getInt("album_type"));
        String maxPage = String.valueOf(args.getInt("max_image_per_page"));
        String page = String.valueOf(args.getInt("page"));
        String maxId = args.getString("shopId");
        String userInfo = args.getString("staffOwnerId");
        boolean isUp = args.getBoolean("isGetCount");
        // The album page goes back wrapped in a SessionInfo, as for getAlbumImagesByDate.
        SessionInfo album = new SessionInfo();
        album.getConfig().getImages().addAll(DatabaseManager.getInstance().getAlbumImagesPaged(customerId, album_type, maxPage, page, maxId, isUp, userInfo));
        data = album;
        return data;
    }

    /**
     * Passes the filters by position to getAlbumImagesByDateRange. The fifth, sixth and seventh
     * arguments are the values of FROM_DATE, TO_DATE and shopId, in that order.
     */
    public Object getAlbumImagesByDate(RequestContext item) {
        ArrayList<ProductInfo> albums = null;
        SessionInfo data = new SessionInfo();
        Bundle args = (Bundle) item.requestBody;
        // get image album theo ngay
        String customerId = args.getString("INTENT_CUSTOMER_ID");
        String albumType = String.valueOf(args.getInt("album_type"));
        String startPage = String.valueOf(args.getInt("max_image_per_page"));
        String endPage = String.valueOf(args.getInt("page"));
        String shopId = args.getString("FROM_DATE");
        String fromDate = args.getString("TO_DATE");
        String toDate = args.getString("shopId");
        albums = DatabaseManager.getInstance().getAlbumImagesByDateRange(customerId, albumType, startPage, endPage, shopId, fromDate, toDate);
        // The returned list is added without a null check, so getAlbumImagesByDateRange must
        // return a list, even an empty one.
        data.getConfig().getImages().addAll(albums);
        return data;
    }

    /**
     * Inserts the action log like insertActionLog, but queues the statement from
     * buildServiceInsert to queryService/executeSql with no password entry. It returns the queued
     * request, or null after a failed insert or an exception.
     */
    public HttpRequest getVatPriceRequest(RequestContext item) {
        AppMessage appData = new AppMessage();
        appData.setContext(item);
        UserSession userLog = (UserSession) item.requestBody;
        userLog.setTable(BaseDto.Table.ACTION_LOG);
        HttpRequest request = null;
        try {
            if (DatabaseManager.getInstance().insertActionLog(userLog) != -1) {
                JsonMap debitObj = userLog.buildServiceInsert();
                JsonList val = new JsonList();
                val.add(debitObj);
                String logId = ViewUtils.generateLogId();
                item.extraObject = logId;
                Vector para = new Vector();
                para.add("listSql");
                para.add(val.toString());
                para.add("md5Data");
                para.add(StringUtils.md5(val.toString()));
                para.add("logId");
                para.add(logId);
                para.add("IMEI");
                para.add(GlobalInfo.getInstance().getDeviceImei());
                request = postJsonOrLog("queryService/executeSql", para, item);
                appData.setCode(200);
                SaleActionHandler.getInstance().sendSuccess(appData);
            } else {
                appData.setCode(201);
                appData.setMessage("Insert action log không thành công. Kiểm tra lại dữ liệu.");
                SaleActionHandler.getInstance().sendError(appData);
                request = null;
            }
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
            appData.setCode(201);
            appData.setMessage("Insert action log không thành công. Kiểm tra lại dữ liệu.");
            SaleActionHandler.getInstance().sendError(appData);
        }
        return request;
    }

    /**
     * Looks up the price for the "vatPercent" text and returns findVatPrice's result unchanged.
     */
    public Object getVatPrice(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        String vatPercent = args.getString("vatPercent");
        Object result = DatabaseManager.getInstance().findVatPrice(vatPercent);
        return result;
    }

    /**
     * Passes the Bundle to queryVatList and returns its result.
     */
    public Object getVatList(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        Object result = DatabaseManager.getInstance().queryVatList(args);
        return result;
    }

    /**
     * Loads the promotion data for the Bundle and records the filter used on it. The customer type
     * is stored as text, so a missing type becomes "0". getPromotionInfo must not return null, or
     * setFilter throws.
     */
    public Object getCustomerFilter(RequestContext item) {
        CustomerQueryData data = null;
        Bundle args = (Bundle) item.requestBody;
        String shopId = args.getString("shopId", "");
        String staffId = args.getString("INTENT_CUSTOMER_ID", "");
        int customerType = args.getInt("INTENT_CUSTOMER_TYPE_ID", 0);
        data = DatabaseManager.getInstance().getPromotionInfo(args);
        data.setFilter(shopId, staffId, String.valueOf(customerType));
        return data;
    }

    /**
     * Saves the list of DebitRecords and, when the count is above zero, queues one statement per
     * record to queryService/executeSql without a password entry. Records whose buildJson returns
     * null are left out of the queue, even though they were part of the local save.
     */
    public Object saveCustomerDataList(final RequestContext item) {
        long result = 0L;
        Bundle args = (Bundle) item.requestBody;
        ArrayList<DebitRecord> updates = (ArrayList<DebitRecord>) args.getSerializable("INTENT_DATA");
        result = DatabaseManager.getInstance().saveDebitList(updates);
        if (result > 0) {
            JsonList valList = new JsonList();
            for (DebitRecord item1 : updates) {
                JsonMap object = item1.buildJson();
                if (object != null) valList.add(object);
            }
            String logId = ViewUtils.generateLogId();
            item.extraObject = logId;
            Vector para = new Vector();
            para.add("listSql");
            para.add(valList.toString());
            para.add("md5Data");
            para.add(StringUtils.md5(valList.toString()));
            para.add("logId");
            para.add(logId);
            para.add("IMEI");
            para.add(GlobalInfo.getInstance().getDeviceImei());
            postJsonOrLog("queryService/executeSql", para, item);
        }
        return result;
    }

    /**
     * Reads the paging and search values with defaults (page 1, count requested, empty strings)
     * and passes them by position to getProductPageData.
     */
    public AccumulatedBillData getProductPage(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        String shopOwnerId = args.getString("shopId", "");
        String shopCode = args.getString("staffId", "");
        int startPage = args.getInt("page", 1);
        boolean getPlans = args.getBoolean("GET_TOTAL_PAGE", true);
        String keyword = args.getString("INTENT_PRODUCT_CODE", "");

        String sortType = args.getString("value", "");
        AccumulatedBillData data = DatabaseManager.getInstance().getProductPageData(shopOwnerId, shopCode, startPage, getPlans, keyword, sortType);
        return data;
    }

    /**
     * Same defaults as getProductPage. The "staffId" value goes second and the "value" text goes
     * last, as passed to searchProducts.
     */
    public SalePlanResult getProductSearch(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        String shopOwnerId = args.getString("shopId", "");
        String customerId = args.getString("staffId", "");

        int startPage = args.getInt("page", 1);
        boolean getPlans = args.getBoolean("GET_TOTAL_PAGE", true);
        String keyword = args.getString("INTENT_PRODUCT_CODE", "");

        String specificDate = args.getString("value", "");
        SalePlanResult data = DatabaseManager.getInstance().searchProducts(shopOwnerId, customerId, startPage, getPlans, keyword, specificDate);
        return data;
    }

    /**
     * Returns the code rows findShopCodes gives for the "shopId" value, or for "" when it is
     * absent.
     */
    public ArrayList<String[]> getShopCodes(RequestContext item) {
        // request params
        Bundle args = (Bundle) item.requestBody;
        String shopOwnerId = args.getString("shopId", "");

        ArrayList<String[]> result = DatabaseManager.getInstance().findShopCodes(shopOwnerId);

        return result;
    }

    /**
     * Reads the filters with defaults ("" for SHOP_ID, "0" for staffGroupId, 0 for STAFF_ID, page
     * 1, count requested). It passes them in the order centre, STAFF_ID value, group, count flag,
     * page, search text, from date and to date.
     */
    public Object searchPromotion(RequestContext item) {
        Bundle args = (Bundle) item.requestBody;
        String centerId = args.getString("SHOP_ID", "");
        String catId = args.getString("staffGroupId", "0");
        String customerId = String.valueOf(args.getInt("STAFF_ID", 0));
        String province = args.getString("intentSearchPromotion");
        String from = args.getString("FROM_DATE");
        String to = args.getString("TO_DATE");
        boolean getPlans = args.getBoolean("GET_TOTAL_PAGE", true);
        int position = args.getInt("PAGE", 1);
        Object result = null;
        result = DatabaseManager.getInstance().searchPromotionData(centerId, customerId, catId, getPlans, position, province, from, to);
        return result;

    }

    /**
     * requestBody is the RouteSheetView itself rather than a Bundle. The result of calculateOrder
     * is returned unchanged.
     */
    public Object calculateOrder(RequestContext item) {
        Object result = null;
        RouteSheetView tts = (RouteSheetView) item.requestBody;
        result = DatabaseManager.getInstance().calculateOrder(tts);
        return result;
    }

    /**
     * Hands the RouteSheetView in requestBody to updateSaleOrder. Nothing is returned or queued to
     * the server here.
     */
    public void updateOrder(RequestContext item) {
        RouteSheetView tts = (RouteSheetView) item.requestBody;
        DatabaseManager.getInstance().updateSaleOrder(tts);
    }

    /**
     * Returns getSaleOrderProduct's result for the Bundle.
     */
    public Object getPromotionData(RequestContext item) {
        Object promotions = null;
        Bundle args = (Bundle) item.requestBody;
        promotions = DatabaseManager.getInstance().getSaleOrderProduct(args);
        return promotions;
    }

    /**
     * Returns getSaleOrderProducts' result for the Bundle.
     */
    public Object getRewardData(RequestContext item) {
        Object promotions = null;
        Bundle args = (Bundle) item.requestBody;
        promotions = DatabaseManager.getInstance().getSaleOrderProducts(args);
        return promotions;
    }

    /**
     * Saves the DialogState from "STOCKLOCK_DTO" with savePayment and, unless that returns -1,
     * returns the request from postJson. A -1 result is thrown and caught here, so the caller gets
     * null and listeners get error 201.
     */
    public Object lockStock(RequestContext item) {
        AppMessage appData = null;
        appData = new AppMessage();
        appData.setContext(item);
        try {
            Bundle args = (Bundle) item.requestBody;
            DialogState stock = (DialogState) args.getSerializable("STOCKLOCK_DTO");
            long resultCode = DatabaseManager.getInstance().savePayment(stock);
            if (resultCode != -1) {
                JsonList data = stock.buildJsonList();
                String logId = ViewUtils.generateLogId();
                item.extraObject = logId;
                // The DialogState is kept on the context as requestTag along with the log id, so
                // it travels with the request.
                item.requestTag = stock;
                Vector para = new Vector();
                para.add("listSql");
                para.add(data.toString());
                para.add("md5Data");
                para.add(StringUtils.md5(data.toString()));
                para.add("logId");
                para.add(logId);
                para.add("IMEI");
                para.add(GlobalInfo.getInstance().getDeviceImei());
                para.add("password");
                para.add(GlobalInfo.getInstance().getServerAddress());
                return postJson("queryController/executeSql", para, item);
            } else {
                throw new Exception("Lỗi chốt kho không thành công.");
            }
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
            appData.setMessage(ex.getMessage());
            appData.setCode(201);
            SaleActionHandler.getInstance().sendError(appData);
        }
        return null;
    }

    /**
     * Passes the "staffId" and "INTENT_CUSTOMER_ID" values, in that order, to getOrderByCode.
     */
    public Object getCustomerByStaff(RequestContext item) {
        Object data = null;
        Bundle args = (Bundle) item.requestBody;
        String sortType = args.getString("staffId");
        String groupType = args.getString("INTENT_CUSTOMER_ID");
        data = DatabaseManager.getInstance().getOrderByCode(sortType, groupType);
        return data;
    }

    /**
     * Fills the form data from three queries. The form info and plans depend on the Bundle, while
     * the extra attributes are read without it.
     */
    public Object getCustomerSummary(RequestContext item) {
        CustomerFormData data = new CustomerFormData();
        Bundle args = (Bundle) item.requestBody;
        data.setFormInfo(DatabaseManager.getInstance().getCustomerFormInfo(args));
        data.setPlans(DatabaseManager.getInstance().getCustomerFormPlans(args));
        // the form builds its extra attribute inputs from these
        data.getExtraAttributes().addAll(DatabaseManager.getInstance().getCustomerFormAttributes());
        return data;
    }

    /**
     * Returns getSimilarCustomers' result for the Bundle.
     */
    public Object getCustomerStatistics(RequestContext item) {
        Object data = null;
        Bundle args = (Bundle) item.requestBody;
        data = DatabaseManager.getInstance().getSimilarCustomers(args);
        return data;
    }

    /**
     * Pairs the feedback list with the stock details, both read with the same Bundle.
     */
    public Object getCustomerReport(RequestContext item) {
        ProblemDetailResponse data = new ProblemDetailResponse();
        Bundle args = (Bundle) item.requestBody;
        data.feedbacks = DatabaseManager.getInstance().getFeedbackList(args);
        data.evaluations = DatabaseManager.getInstance().getStockDetails(args);
        return data;
    }

    /**
     * Any exception is logged and gives 0, so a failed count looks the same to the caller as a
     * customer with no orders.
     */
    public int countOrdersForCustomer(String staffId, String customerId) {
        int count = 0;
        try {
            count = DatabaseManager.getInstance().countOrdersForCustomer(staffId, customerId);
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
            DebugLog.logInfo("Exception Get NumOrderForCustomer: ", e.toString());
        }
        return count;
    }

    /**
     * Shared sender for sale orders. It replaces item.extraObject with a fresh log id and posts
     * through postJsonWithLog with the value 3, the order id as text and "SALE_ORDER". The
     * JsonList itself goes into the vector, while md5Data is computed over its text.
     */
    private HttpRequest postJsonSaleOrder(final RequestContext item, JsonList lsSql, long orderId) {
        HttpRequest request = null;
        String logId = ViewUtils.generateLogId();
        item.extraObject = logId;
        Vector para = new Vector();
        para.add("listSql");
        para.add(lsSql);
        para.add("md5Data");
        para.add(StringUtils.md5(lsSql.toString()));
        para.add("logId");
        para.add(logId);
        para.add("IMEI");
        para.add(GlobalInfo.getInstance().getDeviceImei());
        para.add("password");
        para.add(GlobalInfo.getInstance().getServerAddress());
        request = postJsonWithLog("queryController/executeSql", para, item,
                3, String.valueOf(orderId), "SALE_ORDER");
        return request;
    }
}
