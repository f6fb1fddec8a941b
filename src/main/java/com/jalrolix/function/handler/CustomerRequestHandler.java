/*
 * Serves customer, staff, visit and feedback requests from the local database, and for a few edits
 * also writes locally and then syncs to the server. Each load method casts the RequestContext's
 * requestBody to a Bundle. It either hands that Bundle whole to the shared DatabaseManager or
 * pulls named keys out of it, and returns the query result unchanged. The save methods write to
 * the local database first. Only when that succeeds do they build a JsonList of SQL statements,
 * put a fresh log id in context.extraObject and post the list, its MD5, the log id, the device
 * IMEI and the password to queryController/executeSql through BaseRequest. Every caller works
 * through one handler object obtained from getInstance.
 */
package com.jalrolix.function.handler;

import android.os.Bundle;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.request.BaseRequest;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.core.net.event.NetworkEvent;
import com.jalrolix.core.net.event.RequestWrapper;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.function.dto.debit.CustomerAttrHistory;
import com.jalrolix.function.dto.debit.CustomerHistory;
import com.jalrolix.function.dto.debit.CustomerPositionLog;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.function.dto.debit.StaffCustomer;
import com.jalrolix.function.dto.view.AlbumModel;
import com.jalrolix.function.dto.view.AttendanceListDto;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.CustomerInfoDto;
import com.jalrolix.function.dto.view.CustomerPositionItem;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.dto.view.ImageListDto;
import com.jalrolix.function.dto.view.KpiReport;
import com.jalrolix.function.dto.view.ProductDetail;
import com.jalrolix.function.dto.view.ProductInfo;
import com.jalrolix.function.dto.view.SaleProgressData;
import com.jalrolix.function.dto.view.SessionInfo;
import com.jalrolix.function.dto.view.ShopStaffInfo;
import com.jalrolix.function.dto.view.RouteCheckResult;
import com.jalrolix.function.dto.view.VisitReport;
import com.jalrolix.function.dto.view.WrongPlanData;
import com.jalrolix.function.dto.view.VisitPlanDto;
import com.jalrolix.utils.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Vector;

public class CustomerRequestHandler extends BaseRequest {
    private static final long serialVersionUID = 1L;
    /**
     * The single handler handed out by getInstance; it stays null until the first call.
     */
    protected static volatile CustomerRequestHandler instance = null;

    /**
     * Creates the handler on the first call and returns that same object on every later call, so
     * all screens share one handler.
     */
    public static CustomerRequestHandler getInstance() {
        if (instance == null)
            instance = new CustomerRequestHandler();
        return instance;
    }

    /**
     * Both callbacks only delegate to BaseRequest, so network events and completed requests are
     * handled entirely there.
     */
    @Override
    public void onEvent(NetworkEvent evt) {
        super.onEvent(evt);
    }

    @Override
    public void onRequestComplete(RequestWrapper requestWrapper) {
        super.onRequestComplete(requestWrapper);

    }

    /**
     * This method and loadRoutingDataByStaff run the same query, getShopList on the whole bundle,
     * so they return identical results for the same bundle.
     */
    public Object loadRoutingData(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager lDb = DatabaseManager.getInstance();
        return lDb.getShopList(bundle);
    }

    public Object loadRoutingDataByStaff(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager lDb = DatabaseManager.getInstance();
        return lDb.getShopList(bundle);
    }

    /**
     * "shopId" arrives as a String and is parsed, so a missing or non-numeric value throws
     * NumberFormatException. A missing "staffGroupId" becomes "0", and missing "ORDER" or "isAll"
     * flags read as false.
     */
    public Object loadOrderList(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        int shopId = Integer.parseInt(bundle.getString("shopId"));
        String staffId = bundle.getString("staffOwnerId");
        boolean orderModal = bundle.getBoolean("ORDER");
        boolean isAll = bundle.getBoolean("isAll");
        String groupId = bundle.getString("staffGroupId", "0");
        DatabaseManager db = DatabaseManager.getInstance();
        // Without the ORDER flag the plain customer page is returned and the staff list is left
        // unfiltered.
        if (!orderModal) {
            return db.getCustomerPage(shopId, staffId, groupId);
        }
        com.jalrolix.function.dto.view.RouteList list = db.getShopCustomers(shopId, staffId, isAll, groupId);
        // Replaces the route's staff list with the salesmen under the shop, using the same isAll
        // flag that drove the customer query.
        list.staffList = db.salesmenUnder(shopId, list.staffList, isAll);
        return list;
    }

    public Object loadStaffDetail(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager lDb = DatabaseManager.getInstance();
        return lDb.getCustomerView(bundle);
    }

    public Object searchStaffVisits(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        // "staffId" is read as an int, so an absent key yields 0 while the string keys yield null.
        int staffId = bundle.getInt("staffId");
        String day = bundle.getString("day");
        String groupId = bundle.getString("GROUP_ID");
        String intentSearchStaff = bundle.getString("intentSearchStaff");
        DatabaseManager lDb = DatabaseManager.getInstance();
        return lDb.getCustomerInfo(staffId, day, groupId, intentSearchStaff);
    }

    public Object loadVisitPlan(RequestContext context) {
        Bundle b = (Bundle) context.requestBody;
        DatabaseManager lDb = DatabaseManager.getInstance();
        return lDb.getVisitPlan(b);
    }

    public Object searchCustomerVisits(RequestContext context) {
        Bundle b = (Bundle) context.requestBody;
        String staffId = b.getString("staffId");
        String shopId = b.getString("shopId");
        String customerName = b.getString("CUSTOMER_NAME");
        // A missing "page" gives 0. userId is read late but passed first, which is the argument
        // order getCustomerList takes.
        int currentPage = b.getInt("page");
        String visitPlanString = b.getString("VISIT_PLAN");
        String userId = b.getString("userId");
        String groupId = b.getString("GROUP_ID");
        DatabaseManager lDb = DatabaseManager.getInstance();
        return lDb.getCustomerList(userId, shopId, staffId, customerName,
                visitPlanString, currentPage, groupId);
    }

    public Object loadVisitSummary(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getCustomerFilterData(bundle);
    }

    public Object loadCustomerList(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getCustomerCombo(bundle);
    }

    /**
     * Every key has a default (empty strings, state 0, key false, page 0), so even an empty bundle
     * produces a query rather than nulls.
     */
    public Object searchCustomersByState(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        String staffId = bundle.getString("staffId", "");
        String shopId = bundle.getString("shopId", "");
        String customerName = bundle.getString("CUSTOMER_NAME", "");
        int type = bundle.getInt("state", 0);
        boolean key = bundle.getBoolean("key", false);
        int currentPage = bundle.getInt("page", 0);
        DatabaseManager lDb = DatabaseManager.getInstance();
        return lDb.queryDetails(staffId, shopId, customerName, type, key, currentPage);
    }

    public Object loadCustomerData(RequestContext context) {
        Bundle b = (Bundle) context.requestBody;
        DatabaseManager lDb = DatabaseManager.getInstance();
        return lDb.getCustomerDetail(b);
    }

    public Object loadStaffRoute(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle b = (Bundle) context.requestBody;
        String staffId = b.getString("staffId");
        String groupId = b.getString("GROUP_ID");
        DatabaseManager lDb = DatabaseManager.getInstance();
        return lDb.getStaffShops(staffId, groupId);
    }

    public ArrayList<CustomerPositionItem> loadRoutes(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        String customerId = bundle.getString("CUSTOMER_ID");
        // "ROUTING_ID" is read as a long and defaults to 0. Note the call order is customerId,
        // groupId and then routingId.
        long routingId = bundle.getLong("ROUTING_ID");
        String groupId = bundle.getString("GROUP_ID");
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getCustomerByGroup(customerId, groupId, routingId);
    }

    public Object loadCustomerStatus(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getProductList(bundle);
    }

    /**
     * Updates the feedback locally, then sends the generated SQL to the server.
     */
    public Object saveFeedback(RequestContext context) throws Exception {
        Bundle bundle = (Bundle) context.requestBody;
        FeedbackDto b = (FeedbackDto) bundle.getSerializable("FEEDBACK_DTO");
        // A result of -1 is the failure case. The method then throws and nothing is sent to the
        // server.
        long id = DatabaseManager.getInstance().updateFeedback(b);
        if (id == -1) {
            throw new Exception("Cập nhật trạng thái vấn đề không thành công. Kiểm tra lại dữ liệu.");
        } else {
            String logID = ViewUtils.generateLogId();
            JsonList list = new JsonList();
            // The update statement comes first, so the server applies it before the optional
            // detail insert added next.
            list.add(b.buildUpdateQuery(b));
            if (b.detail != null) {
                list.add(b.detail.buildInsertQuery());
            }
            // The log id is kept on the context and is also sent as the "logId" parameter, so both
            // refer to the same request.
            context.extraObject = logID;
            // The parameters alternate name and value: five pairs, ten entries, in the order
            // listSql, md5Data, logId, IMEI and password.
            Vector<String> listparams = new Vector<String>();
            listparams.add("listSql");
            listparams.add(list.toString());
            listparams.add("md5Data");
            // The hash is computed over the same list.toString() sent as listSql, so the list must
            // not change between the two calls.
            listparams.add(StringUtils.md5(list.toString()));
            listparams.add("logId");
            listparams.add(logID);
            listparams.add("IMEI");
            listparams.add(GlobalInfo.getInstance().getDeviceImei());
            listparams.add("password");
            listparams.add(GlobalInfo.getInstance().getPassword());
            // Unlike the other saves, this one uses postJsonWithLog and also passes 0, the
            // feedback id as a string, and the "FEEDBACK" tag.
            postJsonWithLog(
                    "queryController/executeSql",
                    listparams,
                    context,
                    0, String.valueOf(b.id),
                    "FEEDBACK");
        }

        // Returns the local id. The outcome of the server post is not reflected in the return
        // value.
        return id;
    }

    public ImageListDto loadFeedbackDetail(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        // Search requests stop with this image data. Only the first load adds the staff choices
        // below.
        ImageListDto data = databaseManager.getVisitInfo(bundle);
        // the staff spinner's choices (the screen appends them), with the first load only
        if (!bundle.getBoolean("isSearch")) {
            // Passes null as the group id, whereas loadOrderList defaults it to "0". A missing
            // "shopId" makes parseInt throw here.
            data.staffInfo = databaseManager.getCustomerPage(Integer.parseInt(bundle.getString("shopId")), bundle.getString("staffOwnerId"), null);
            // the photos are the salesmen's: an area manager chooses among those under his supervisors
            data.staffInfo.staffList = databaseManager.salesmenUnder(Integer.parseInt(bundle.getString("shopId")), data.staffInfo.staffList, true);
        }
        // When "isSearch" is true, staffInfo is returned exactly as getVisitInfo set it.
        return data;
    }

    public AlbumModel loadAlbumImages(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        return databaseManager.getCustomerDetailInfo(bundle);
    }

    public SessionInfo loadTimeline(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        String customerId = bundle.getString("INTENT_CUSTOMER_ID");
        String shopId = bundle.getString("shopId");
        // The int keys are turned into strings, so absent keys become "0"; for example, page 2
        // becomes "2".
        String albumType = String.valueOf(bundle.getInt("album_type"));
        String maxImage = String.valueOf(bundle.getInt("max_image_per_page"));
        String nextPage = String.valueOf(bundle.getInt("page"));
        String staffOwnerId = bundle.getString("staffOwnerId");
        String staffId = bundle.getString("staffId");
        SessionInfo container = new SessionInfo();
        ArrayList<ProductInfo> response = DatabaseManager.getInstance().getAlbumImages(customerId, albumType, maxImage, nextPage, shopId, staffId, staffOwnerId);
        // The rows are appended to the new container's image list, so the result holds only this
        // one query's images.
        container.getConfig().getImages().addAll(response);
        return container;
    }

    /**
     * Updates the staff customer locally, then sends the generated SQL to the server.
     */
    public Object saveStaffCustomerOrder(RequestContext context) throws Exception {
        Bundle bundle = (Bundle) context.requestBody;
        StaffCustomer staffCustomerDTO = (StaffCustomer) bundle.getSerializable("staffCustomerDTO");
        // As with saveFeedback, -1 aborts with an exception before any statement is built.
        long id = DatabaseManager.getInstance().updateStaffCustomer(staffCustomerDTO);
        if (id == -1) {
            throw new Exception("Cho phep dat hang tu xa ko thanh cong. Kiểm tra lại dữ liệu.");
        } else {
            // Only the exception-date update is sent, as a single-statement list.
            JsonMap jsonMap = staffCustomerDTO.buildExceptionDateUpdate();
            JsonList list = new JsonList();
            list.add(jsonMap);
            String logID = ViewUtils.generateLogId();
            context.extraObject = logID;

            Vector<String> listparams = new Vector<String>();
            listparams.add("listSql");
            listparams.add(list.toString());
            listparams.add("md5Data");
            listparams.add(StringUtils.md5(list.toString()));
            listparams.add("logId");
            listparams.add(logID);
            listparams.add("IMEI");
            listparams.add(GlobalInfo.getInstance().getDeviceImei());
            listparams.add("password");
            listparams.add(GlobalInfo.getInstance().getPassword());
            // Uses plain postJson, whereas saveFeedback uses postJsonWithLog and the other two
            // saves use postJsonOrLog.
            postJson("queryController/executeSql",
                    listparams,
                    context);
        }
        return id;
    }

    public Object loadSchedule(RequestContext context) throws ParseException {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getProductSummary(bundle);
    }

    public Object loadAttendance(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getProductData(bundle);
    }

    public Object loadVisitInfo(RequestContext context)
            throws ParseException {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getOrderStatistics(bundle);
    }

    public ProductDetail loadProductInfo(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.createEmptyDetail(bundle);
    }

    public SaleProgressData loadRoutingInfo(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getOrderReport(bundle);
    }

    /**
     * This method and loadCustomerPositions both return getDetailView for the whole bundle, so
     * they give the same report.
     */
    public VisitReport loadCustomerProfile(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getDetailView(bundle);
    }

    public KpiReport loadCustomerOrder(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        String customerId = bundle.getString("INTENT_CUSTOMER_ID");
        String staffId = bundle.getString("staffId");
        // "INTENT_ROUTING_ID" is read as an int and becomes 0 when absent.
        int routingId = bundle.getInt("INTENT_ROUTING_ID");
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getCustomerKpi(customerId, staffId, routingId);
    }

    public ShopStaffInfo loadPromotion(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getShopDetail(bundle);
    }

    public VisitReport loadCustomerPositions(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getDetailView(bundle);
    }

    /**
     * Updates the customer locally; on success sends the customer, history,
     * attribute history and optional position log SQL to the server.
     */
    public Object saveCustomerHistory(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        CustomerDto customer = (CustomerDto) bundle.getSerializable("CUSTOMER");
        CustomerHistory customerHis = (CustomerHistory) bundle.getSerializable("customerHistory");
        CustomerPositionLog customerLog = (CustomerPositionLog)
                bundle.getSerializable("CUSTOMER_POSITION_LOG");
        DatabaseManager db = DatabaseManager.getInstance();
        // Success here means id > 0. Unlike the other saves, a failed update throws nothing: it
        // just returns the id unsent.
        long id = db.updateCustomer(customer);

        if (id > 0) {
            // The history must carry the customer's id before its insert statement is built from
            // it.
            customerHis.setCustomerId(customer.customerId);
            // The statement order is the list from buildUpdateList, then the customer update, the
            // history insert, and one insert per attribute history.
            JsonList a = customer.buildUpdateList(customer);
            a.add(customer.buildUpdateQuery());
            a.add(customerHis.buildInsertQuery());
            for (CustomerAttrHistory item : customer.attributes) {
                a.add(item.buildInsertQuery());
            }

            // The position log is optional. When present, it takes its customerId and refId from
            // the customer before its insert is appended last.
            if (customerLog != null) {
                customerLog.customerId = customer.customerId;
                customerLog.refId = customer.extraInfo.refId;
                a.add(customerLog.buildInsertQuery());
            }

            String logId = ViewUtils.generateLogId();
            context.extraObject = logId;

            Vector<String> listparams = new Vector<String>();
            listparams.add("listSql");
            listparams.add(a.toString());
            listparams.add("md5Data");
            listparams.add(StringUtils.md5(a.toString()));
            listparams.add("logId");
            listparams.add(logId);
            listparams.add("IMEI");
            listparams.add(GlobalInfo.getInstance().getDeviceImei());
            listparams.add("password");
            listparams.add(GlobalInfo.getInstance().getPassword());
            postJsonOrLog("queryController/executeSql",
                    listparams,
                    context);
        }

        // Returns the local id whether or not anything was posted.
        return id;
    }

    public Object loadCustomerDetailsByArea(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getSimilarCustomers(bundle);
    }

    /**
     * Inserts the feedback detail locally, then sends the generated SQL to the server.
     */
    public Object saveFeedbackDetail(RequestContext context) throws Exception {
        Bundle bundle = (Bundle) context.requestBody;
        FeedbackDetailDto feedbackDetail = (FeedbackDetailDto)
                bundle.getSerializable("FEEDBACK_DETAIL_DTO");
        long id = DatabaseManager.getInstance().insertFeedbackDetail(feedbackDetail);
        // Success is any id other than -1, so the send is in the if branch and the exception is in
        // the else branch.
        if (id != -1) {
            JsonList list = new JsonList();
            list.add(feedbackDetail.buildInsertQuery());
            String logID = ViewUtils.generateLogId();
            context.extraObject = logID;
            Vector<String> listparams = new Vector<String>();
            listparams.add("listSql");
            listparams.add(list.toString());
            listparams.add("md5Data");
            listparams.add(StringUtils.md5(list.toString()));
            listparams.add("logId");
            listparams.add(logID);
            listparams.add("IMEI");
            listparams.add(GlobalInfo.getInstance().getDeviceImei());
            listparams.add("password");
            listparams.add(GlobalInfo.getInstance().getPassword());
            postJsonOrLog("queryController/executeSql",
                    listparams,
                    context);
        } else {
            throw new Exception("Tạo chi tiết vấn đề không thành công. Kiểm tra lại dữ liệu.");
        }
        return id;
    }

    /**
     * Customers of a staff's route without an order since fromDate, one page of 5 (StaffInfoView).
     */
    public CustomerInfoDto loadCustomersWithoutOrders(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        // "INTENT_ROUTING_ID" and "page" are read as ints, so absent keys give routing 0 and page
        // 0.
        return db.getCustomersWithoutOrders(bundle.getString("staffId"), bundle.getInt("INTENT_ROUTING_ID"),
                bundle.getString("fromDate"), bundle.getInt("page"));
    }

    /**
     * The positions the staff's device sent today, the latest first (bundle: staffId).
     */
    public VisitPlanDto loadAlerts(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        // A missing "staffId" passes null to getStaffPositions.
        return db.getStaffPositions(bundle.getString("staffId"));
    }

    /**
     * The attendance check of a supervisor's staff today (bundle: staffId, shopId, GROUP_ID,
     * intentSearchStaffattendence).
     */
    public AttendanceListDto loadAttendanceList(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getAttendanceList(bundle.getString("staffId"), bundle.getString("shopId"),
                bundle.getString("GROUP_ID"), bundle.getString("intentSearchStaffattendence"));
    }

    /**
     * A staff's visits today to customers off today's route (bundle: staffId).
     */
    public WrongPlanData loadWrongPlanVisits(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        // A missing "staffId" passes null to getWrongPlanVisits.
        return DatabaseManager.getInstance().getWrongPlanVisits(bundle.getString("staffId"));
    }

    /**
     * A staff's visits today under 2 minutes or over 30 minutes (bundle: staffId, LESS_THAN_2_MINS).
     */
    public RouteCheckResult loadVisitsByDuration(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        // An absent "LESS_THAN_2_MINS" flag reads as false.
        return DatabaseManager.getInstance().getVisitsByDuration(bundle.getString("staffId"),
                bundle.getBoolean("LESS_THAN_2_MINS"));
    }

    /**
     * Passes the whole bundle to getStaffStores and returns its result.
     */
    public Object loadStaffStores(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getStaffStores(bundle);
    }

}
