/*
 * Read-only handlers for report and view screens. Each method takes the RequestContext's
 * requestBody as a Bundle and either passes it whole to DatabaseManager or extracts named keys
 * with their Bundle defaults. It then returns the query result unchanged. No method here writes to
 * the database or posts to the server, and all callers share one handler from getInstance.
 */
package com.jalrolix.function.handler;

import android.os.Bundle;

import com.jalrolix.common.global.AppMessage;
import com.jalrolix.common.global.RequestContext;
import com.jalrolix.common.request.BaseRequest;
import com.jalrolix.core.net.event.NetworkEvent;
import com.jalrolix.core.net.event.RequestWrapper;
import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.view.AttendanceSummary;
import com.jalrolix.function.dto.view.CustomerReport;
import com.jalrolix.function.dto.view.ImageListDto;
import com.jalrolix.function.dto.view.RouteTotalDto;
import com.jalrolix.function.dto.view.ShopItem;
import com.jalrolix.function.dto.view.ShopStaffInfo;
import com.jalrolix.function.dto.view.SupervisorData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ViewRequestHandler extends BaseRequest {
    private static final long serialVersionUID = 1L;
    /**
     * The single handler given out by getInstance; it stays null until the first call.
     */
    protected static volatile ViewRequestHandler instance = null;

    /**
     * Creates the handler on the first call and returns that same object afterwards.
     */
    public static ViewRequestHandler getInstance() {
        if (instance == null)
            instance = new ViewRequestHandler();
        return instance;
    }

    /**
     * Both callbacks only delegate to BaseRequest.
     */
    @Override
    public void onEvent(NetworkEvent evt) {
        super.onEvent(evt);
    }

    @Override
    public void onRequestComplete(RequestWrapper requestWrapper) {
        super.onRequestComplete(requestWrapper);
    }

    public CustomerReport loadDetailView(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        return databaseManager.getCustomerFull(bundle);
    }

    public ShopStaffInfo loadStaffsByOwner(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        String staffOwnerId = bundle.getString("staffOwnerId");
        // A missing "isAll" reads as false.
        boolean isAll = bundle.getBoolean("isAll");
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        return databaseManager.getShopData(staffOwnerId, isAll);
    }

    public Object searchCustomers(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        // The owner comes from "staffOwnerId" and the staff being searched from "staffIdSearch". A
        // missing "page" gives 0.
        String staffId = bundle.getString("staffOwnerId");
        String shopId = bundle.getString("shopId");
        String staffIdSearch = bundle.getString("staffIdSearch");
        String intentSearchCustomer = bundle.getString("CUSTOMER_NAME");
        int currentPage = bundle.getInt("page");
        String visitPlanString = bundle.getString("VISIT_PLAN");
        DatabaseManager lDb = DatabaseManager.getInstance();
        return lDb.getCustomerSearch(shopId, staffId, staffIdSearch,
                intentSearchCustomer, visitPlanString, currentPage);
    }

    public ImageListDto loadRouteView(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        // Returns getVisitInfo's result as it is, without the staff choices that
        // CustomerRequestHandler.loadFeedbackDetail adds on first load.
        return databaseManager.getVisitInfo(bundle);
    }

    public Object loadPlanData(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getProductsPaged(bundle);
    }

    public Object searchPromotions(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        String shopId = bundle.getString("SHOP_ID", "");
        // "staffOwnerId" is stored as an int and turned into text; for example, 42 becomes "42",
        // and an absent key becomes "0".
        String staffId = String.valueOf(bundle.getInt("staffOwnerId", 0));
        boolean isTotalPages = bundle.getBoolean("GET_TOTAL_PAGE", true);
        String intentSearchPromotion = bundle.getString("intentSearchPromotion");
        String fromDate = bundle.getString("FROM_DATE");
        String toDate = bundle.getString("TO_DATE");
        // Paging here starts from 1 when "PAGE" is absent, and total pages are requested unless
        // "GET_TOTAL_PAGE" is false.
        int currentPage = bundle.getInt("PAGE", 1);
        DatabaseManager lDb = DatabaseManager.getInstance();
        return lDb.getPaymentList(shopId, staffId, isTotalPages,
                currentPage, intentSearchPromotion, fromDate, toDate);
    }


    public Object loadReport(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        return databaseManager.getStaffCustomers(bundle);
    }

    public List<ShopItem> loadItemList(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager mDb = DatabaseManager.getInstance();
        return mDb.getStaffShopList(bundle);
    }


    public Object loadStaffById(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        // The owner id is read as an int and becomes 0 when absent.
        int id = bundle.getInt("staffOwnerId");
        DatabaseManager mDb = DatabaseManager.getInstance();
        return mDb.getCustomerDetailById(id);
    }

    public AttendanceSummary loadDetail(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getCustomerSummary(bundle);
    }

    public Object loadStatistics(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getCustomerFilter(bundle);
    }

    public Object loadSummary(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getCustomerQuery(bundle);
    }

    /**
     * Ignores the request body and returns all combo data.
     */
    public SupervisorData loadConfig(RequestContext context) {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getComboDataAll();
    }

    public Object loadByDate(RequestContext context) throws ParseException {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        return db.getVisitSummary(bundle);
    }

    /**
     * Route monitoring of an area manager's staff today (bundle: staffOwnerId, an int).
     */
    public RouteTotalDto loadRouteTotals(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        // Bundle.getInt returns 0 when the key is absent or holds a non-int value, so a String
        // owner id queries owner 0.
        return db.getRouteTotals(bundle.getInt("staffOwnerId"));
    }

    /**
     * The supervisors of an area manager with their last positions (bundle: staffOwnerId, an int).
     */
    public ArrayList<CustomerDto> loadSupervisorPositions(RequestContext context) {
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager db = DatabaseManager.getInstance();
        // As in loadRouteTotals, an absent or non-int "staffOwnerId" reads as 0.
        return db.getSupervisorPositions(bundle.getInt("staffOwnerId"));
    }

    /**
     * Passes the whole bundle to getVisitStatistics and returns its result.
     */
    public Object loadHistory(RequestContext context) throws ParseException {
        AppMessage msg = new AppMessage();
        msg.setContext(context);
        Bundle bundle = (Bundle) context.requestBody;
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        return databaseManager.getVisitStatistics(bundle);
    }

}
