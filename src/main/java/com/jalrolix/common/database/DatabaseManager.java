package com.jalrolix.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.common.database.dao.FeedbackDao;
import com.jalrolix.common.database.dao.RecordDao;
import com.jalrolix.common.database.dao.EntityDao;
import com.jalrolix.common.database.dao.CategoryDao;
import com.jalrolix.common.database.dao.SettingsDao;
import com.jalrolix.common.database.dao.StatusDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.dto.db.DbItem;
import com.jalrolix.common.dto.db.SyncRecord;
import com.jalrolix.common.storage.AppPaths;
import com.jalrolix.common.geo.JsonLatLng;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.common.util.LogUtils;
import com.jalrolix.function.dao.attribute.SaleOrderDetailDao;
import com.jalrolix.function.dao.attribute.OrderDao;
import com.jalrolix.function.dao.attribute.VisitDao;
import com.jalrolix.function.dao.attribute.StockTotalDao;
import com.jalrolix.function.dao.attribute.IdGenerator;
import com.jalrolix.function.dao.attribute.SearchDao;
import com.jalrolix.function.dto.debit.StaffCustomer;
import com.jalrolix.function.dto.debit.EntityRecord;
import com.jalrolix.function.dto.view.VisitResult;
import com.jalrolix.function.dto.view.OrderPermissionData;
import com.jalrolix.function.dto.view.RouteSheetView;
import com.jalrolix.function.dto.view.OrderSummary;
import com.jalrolix.function.dto.view.ReportData;
import com.jalrolix.function.dto.view.ItemPair;
import com.jalrolix.function.dto.view.CustomerInfoDto;
import com.jalrolix.function.dto.view.ProductPriceStock;
import com.jalrolix.function.dto.debit.SaleConfig;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseManager {
    protected static final String TAG = "SQLUtils";

    private static DatabaseManager instance = null;

    /**
     * Volatile so that a handle reopened or cleared by one thread is seen by another thread's
     * unlocked null/isOpen check.
     */
    private static volatile SQLiteDatabase database;
    /**
     * Guards both singleton creation and database opening, here and in initDatabase, so two
     * threads never open the file twice.
     */
    public static final Object lock = new Object();

    public boolean inTransaction = false;

    /**
     * Returns the singleton and reopens the shared database whenever it is null or closed. Writes
     * close it when GlobalInfo.mapReady is set, so callers should fetch the manager through here
     * before each use. If opening fails, the error is only logged and the instance comes back with
     * a null database. The guarded methods then return -1, an empty list or an empty object.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }

        if (database == null || !database.isOpen()) {
            synchronized (lock) {
                if (database == null || !database.isOpen()) {
                    try {
                        //doc database
                        SQLiteDatabase db = SQLiteDatabase
                                .openDatabase(getDatabasePath(),
                                        "<database-password>", null, 0, null);
                        setDatabase(db);
                    } catch (Throwable ex) {
                        DebugLog.logStackTrace(ex);
                    }
                }
            }
        }

        return instance;
    }

    public static void setDatabase(SQLiteDatabase db) {
        DatabaseManager.database = db;
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    private long insertLog(BaseDto dto) {
        if (BaseDto.Type.LOG.equals(dto.getType())) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            return LOGDao.insert(dto);
        } else {
            return -1;
        }
    }

    private long updateLog(BaseDto dto) {
        if (BaseDto.Type.LOG.equals(dto.getType())) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            return LOGDao.update(dto);
        } else {
            return -1;
        }
    }

    private long deleteLog(BaseDto dto) {
        if (BaseDto.Type.LOG.equals(dto.getType())) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            return LOGDao.delete(dto);
        } else {
            return -1;
        }
    }

    /**
     * Each action is tested on its own, so an action matching none leaves -1. Only LOG-type
     * objects reach the table; any other type also gives -1.
     */
    private long applyChange(BaseDto dto) {
        long rowId = -1;
        if (BaseDto.OperationType.INSERT.equals(dto.getAction())) {
            rowId = insertLog(dto);
        }
        if (BaseDto.OperationType.UPDATE.equals(dto.getAction())) {
            rowId = updateLog(dto);
        }
        if (BaseDto.OperationType.DELETE.equals(dto.getAction())) {
            rowId = deleteLog(dto);
        }
        return rowId;
    }

    /**
     * Pattern shared by every write below: open a transaction, do the work, mark it successful,
     * then end it in finally. If the work throws before the success mark, endTransaction rolls the
     * work back.
     */
    public synchronized void insertRecord(BaseDto dto) {
        if (getDatabase() != null && dto != null && getDatabase().isOpen()) {
            try {
                inTransaction = true;
                getDatabase().beginTransaction();
                insertLog(dto);
                getDatabase().setTransactionSuccessful();
            } catch (Exception ex) {
                DebugLog.logStackTrace(ex);
            } finally {
                try {
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    inTransaction = false;
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
            // When the map is ready the handle is released after each write. The next getInstance
            // reopens it.
            GlobalInfo globals = GlobalInfo.getInstance();
            if (globals.mapReady) {
                closeDatabase();
            }
        }
    }

    public synchronized void updateRecord(BaseDto dto) {
        if (getDatabase() != null && dto != null && getDatabase().isOpen()) {
            try {
                inTransaction = true;
                getDatabase().beginTransaction();
                updateLog(dto);
                getDatabase().setTransactionSuccessful();
            } catch (Exception ex) {
                DebugLog.logStackTrace(ex);
            } finally {
                try {
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    inTransaction = false;
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
            GlobalInfo globals = GlobalInfo.getInstance();
            if (globals.mapReady) {
                closeDatabase();
            }
        }
    }

    public void updateSyncStatus(SyncRecord record, String fromStatus) {
        if (getDatabase() != null && record != null && getDatabase().isOpen()) {
            //thuc hien cap nhat
            try {
                inTransaction = true;
                getDatabase().beginTransaction();
                //cap nhat trang thai gui web
                updateLog(record);
                //cap nhat bang chinh
                OrderDao saleOrderDao = new OrderDao(getDatabase());
                // A state that is not a number throws NumberFormatException. There is no catch
                // here, so the log update rolls back and the exception reaches the caller.
                saleOrderDao.updateState(fromStatus, Integer.parseInt(record.state));
                getDatabase().setTransactionSuccessful();
            } finally {
                try {
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    inTransaction = false;
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
            GlobalInfo globals = GlobalInfo.getInstance();
            if (globals.mapReady) {
                closeDatabase();
            }
        }
    }

    /**
     * Exceptions from the work are not caught here or in saveRecord and insertRecords. They
     * propagate after the rollback, and the mapReady close is then skipped.
     */
    public synchronized long deleteRecord(BaseDto dto) {
        long r = -1;
        if (getDatabase() != null && dto != null && getDatabase().isOpen()) {
            try {
                inTransaction = true;
                getDatabase().beginTransaction();
                r = deleteLog(dto);
                getDatabase().setTransactionSuccessful();
            } finally {
                try {
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    inTransaction = false;
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
            GlobalInfo globals = GlobalInfo.getInstance();
            if (globals.mapReady) {
                closeDatabase();
            }
        }
        return r;
    }

    public synchronized long saveRecord(BaseDto dto) {
        long r = -1;
        if (getDatabase() != null && dto != null && getDatabase().isOpen()) {
            try {
                inTransaction = true;
                getDatabase().beginTransaction();
                r = applyChange(dto);
                getDatabase().setTransactionSuccessful();
            } finally {
                try {
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    inTransaction = false;
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
            GlobalInfo globals = GlobalInfo.getInstance();
            if (globals.mapReady) {
                closeDatabase();
            }
        }
        return r;
    }

    public synchronized void insertRecords(ArrayList<BaseDto> list) {
        if (getDatabase() != null && list != null && getDatabase().isOpen()) {
            try {
                inTransaction = true;
                getDatabase().beginTransaction();
                for (BaseDto dto : list) {
                    applyChange(dto);
                }
                getDatabase().setTransactionSuccessful();
            } finally {
                try {
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    inTransaction = false;
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
            GlobalInfo globals = GlobalInfo.getInstance();
            if (globals.mapReady) {
                closeDatabase();
            }
        }
    }

    /**
     * Returns null when the database is closed. Otherwise the caller owns the cursor and must
     * close it.
     */
    public Cursor rawQuery2(String sql, String[] values) {
        Cursor mCursor = null;
        if (getDatabase() != null && getDatabase().isOpen()) {
            mCursor = getDatabase().rawQuery(sql, values);
        }
        return mCursor;
    }

    /**
     * field is the WHERE clause with ? placeholders bound from params; a null clause matches every
     * row. Returns the affected row count, or -1 when the database is closed. updateRows follows
     * the same rules.
     */
    public int deleteRows(String tableName, String field, String[] params) {
        int n = -1;
        if (getDatabase() != null && getDatabase().isOpen()) {
            try {
                inTransaction = true;
                getDatabase().beginTransaction();
                n = getDatabase().delete(tableName, field, params);
                DebugLog.logInfo(TAG, "delete: " + String.valueOf(n));
                getDatabase().setTransactionSuccessful();
            } finally {
                try {
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    inTransaction = false;
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
            GlobalInfo globals = GlobalInfo.getInstance();
            if (globals.mapReady) {
                closeDatabase();
            }
        }
        return n;
    }

    public int updateRows(String tableName, ContentValues values, String field, String[] params) {
        int n = -1;
        if (getDatabase() != null && getDatabase().isOpen()) {
            try {
                inTransaction = true;
                getDatabase().beginTransaction();
                n = getDatabase().update(tableName, values, field, params);
                DebugLog.logInfo(TAG, "Truong, update - " + String.valueOf(n));
                getDatabase().setTransactionSuccessful();
            } finally {
                try {
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    inTransaction = false;
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
            GlobalInfo globals = GlobalInfo.getInstance();
            if (globals.mapReady) {
                closeDatabase();
            }
        }
        return n;
    }

    /**
     * Stamps createdTime with the current time before inserting. Errors are logged and give -1.
     * The handle is not closed afterwards, even when the map is ready.
     */
    public synchronized long insertEntity(EntityRecord record) {
        if (getDatabase() != null && getDatabase().isOpen()) {
            try {
                getDatabase().beginTransaction();
                getInstance();
                SQLiteDatabase db = getDatabase();
                IdGenerator ids = new IdGenerator(db);
                long now = currentTime();
                SQLiteDatabase db2 = getDatabase();
                EntityDao dao = new EntityDao(db2);
                record.createdTime = now;
                long r = dao.insert(record);
                getDatabase().setTransactionSuccessful();
                return r;
            } catch (Exception ex) {
                DebugLog.logStackTrace(ex);
                LogUtils.log(ex.getMessage(), 0);
            } finally {
                try {
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    inTransaction = false;
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
        }
        return -1;
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    public long insertRow(String tableName, String nullColumnHack, ContentValues values) {
        long r = -1;
        if (getDatabase() != null && getDatabase().isOpen()) {
            try {
                inTransaction = true;
                getDatabase().beginTransaction();
                // Android's insert returns -1 on a constraint or SQL error instead of throwing, so
                // -1 means either failure or a closed database.
                r = getDatabase().insert(tableName, nullColumnHack, values);
                DebugLog.logInfo(TAG, "Truong, insert - " + String.valueOf(r));
                getDatabase().setTransactionSuccessful();
            } finally {
                try {
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    inTransaction = false;
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
            GlobalInfo globals = GlobalInfo.getInstance();
            if (globals.mapReady) {
                closeDatabase();
            }
        }
        return r;
    }

    /**
     * Ends any open transaction without a success mark, so its pending work is rolled back before
     * close. Clearing the field makes the next getInstance open a fresh handle.
     */
    public void closeDatabase() {
        try {
            if (getDatabase() != null) {
                if (getDatabase().inTransaction()) {
                    getDatabase().endTransaction();
                }
                if (getDatabase().isOpen()) {
                    getDatabase().close();
                }
                setDatabase(null);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public ArrayList<DbItem> loadItems() {
        CategoryDao boothDao = new CategoryDao(getDatabase());
        return boothDao.getItems();
    }

    public HashMap<String, DbItem> loadItemMap() {
        CategoryDao classDao = new CategoryDao(getDatabase());
        return classDao.getItemMap();
    }

    /**
     * Returns an empty list, never null, when the database is closed. The same holds for the sent
     * and failed lists.
     */
    public ArrayList<SyncRecord> getUnsentTasks() {
        ArrayList<SyncRecord> list = new ArrayList<>();
        if (getDatabase() != null && getDatabase().isOpen()) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            list = LOGDao.getUnsentRecords();
        }
        return list;
    }

    public ArrayList<SyncRecord> getSentTasks() {
        ArrayList<SyncRecord> list = new ArrayList<>();
        if (getDatabase() != null && getDatabase().isOpen()) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            list = LOGDao.getSentRecords();
        }
        return list;
    }

    public ArrayList<SyncRecord> getFailedTasks() {
        ArrayList<SyncRecord> list = new ArrayList<>();
        if (getDatabase() != null && getDatabase().isOpen()) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            list = LOGDao.getFailedRecords();
        }
        return list;
    }

    /**
     * Starts at 1 and becomes -1 if either cleanup returns a negative value or anything throws.
     * Later steps still run after a negative cleanup result. A closed database leaves the result
     * at 1. These deletes run without a transaction.
     */
    public long cleanupFeedback() {
        long result = 1;
        if (getDatabase() != null && getDatabase().isOpen()) {
            try {
                RecordDao LOGDao = new RecordDao(getDatabase());
                if (LOGDao.cleanup() < 0) {
                    result = -1;
                }
                FeedbackDao feedbackDao = new FeedbackDao(getDatabase());
                if (feedbackDao.cleanup() < 0) {
                    result = -1;
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append("DELETE FROM FEEDBACK ");
                // Also removes feedback rows whose creator id is zero or negative.
                buffer.append("WHERE  CREATE_USER_ID <= 0 ");
                getDatabase().execSQL(buffer.toString());
            } catch (Throwable throwable) {
                DebugLog.logStackTrace(throwable);
                result = -1;
            }

        }
        return result;
    }

    public boolean checkStatus(String treeCode, int customerId) {
        StatusDao statusDao = new StatusDao(getDatabase());
        return statusDao.checkStatus(treeCode, customerId);
    }

    /**
     * The transaction starts outside the try, so if beginTransaction throws there is nothing to
     * end. A null obj returns -1 without touching the database.
     */
    public long insertAux(StaffCustomer obj) {
        long r = -1;
        if (obj != null) {
            getDatabase().beginTransaction();
            try {
                VisitDao auxDao = new VisitDao(getDatabase());
                r = auxDao.insert(obj);
                getDatabase().setTransactionSuccessful();
            } finally {
                try {
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
        }
        return r;
    }

    public CustomerInfoDto searchItems(int loadAll, int afterId, String keyword, boolean nextPage, String periodName) {
        SearchDao searchDao = new SearchDao(getDatabase());
        try {
            return searchDao.search(loadAll, afterId, null, keyword, nextPage, -1, 1, periodName);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public JsonLatLng loadProductById(int displayProgrameLvId) {
        SettingsDao productDao = new SettingsDao(getDatabase());
        return productDao.getById(displayProgrameLvId);
    }

    /**
     * Returns an empty object when the database is closed. Otherwise exceptions propagate. The
     * current profile and its user info must already be loaded.
     */
    public OrderPermissionData loadSessionData() {
        OrderPermissionData dt = new OrderPermissionData();
        if (getDatabase() != null && getDatabase().isOpen()) {
            try {
                RecordDao LOGDao = new RecordDao(getDatabase());
                dt.recordSummary = LOGDao.getRecordSummary();
                //thuc hien nap du lieu
                OrderDao saleOrderDao = new OrderDao(
                        getDatabase());
                dt.staffOrders = saleOrderDao.getStaffOrders(GlobalInfo
                    .getInstance().getProfile().getUserInfo().staffId);
            } catch (Exception ex) {
                throw ex;
            }
        }
        return dt;
    }

    public ArrayList<OrderSummary> loadFeedbacks(String category, String entityCode, int fromIndex, int toIndex) {
        OrderDao saleOrderDao = new OrderDao(getDatabase());
        try {
            return saleOrderDao.getOrders(category, entityCode, fromIndex, toIndex);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public ReportData loadReport(Bundle bundle) {
        SaleOrderDetailDao detailDao = new SaleOrderDetailDao(getDatabase());
        return detailDao.getCustomerStockHistory(bundle);
    }

    public DbItem getItemByCode(String itemCode) {
        CategoryDao defectDao = new CategoryDao(getDatabase());
        return defectDao.getItemByCode(itemCode);
    }

    public ItemPair loadOrderDetail(Bundle bundle) {
        StockTotalDao orderDao = new StockTotalDao(getDatabase());
        return orderDao.findSaleInfo(bundle);
    }

    /**
     * Loads the visit through the DatabaseManager in com.jalrolix.function.database, not this
     * class. A non-numeric visitId throws NumberFormatException, which is logged like any other
     * error. Nothing is thrown to the caller.
     */
    public void processVisit(String visitId) {
        try {
            RouteSheetView order = new RouteSheetView();
            VisitResult visit = com.jalrolix.common.database.DatabaseManager.getInstance().loadVisitResult(Long.valueOf(visitId), GlobalInfo.getInstance().getProfile().getUserInfo().shopId, String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId), true);
            order.saleConfig = visit.saleOrder;
            order.sellItems = visit.details;
            //thuc hien kiem tra tao bang tong cho mathang
            if ("SO".equals(visit.saleOrder.orderType)) {
                if (visit.details.size() > 0) {
                    StockTotalDao totalDao = new StockTotalDao(getDatabase());
                    for (int i = 0, size = visit.details.size(); i < size; i++) {
                        totalDao.subtractQuantities(ItemPair.create(order, visit.details.get(i).detail));
                    }
                }
            }
        } catch (NumberFormatException ex) {
            DebugLog.logStackTrace(ex);
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
        }
    }

    /**
     * The whole list is applied in one transaction. Any exception rolls back every record in the
     * list, and it is logged rather than thrown. A null list fails the same way.
     */
    public void syncTasks(ArrayList<SyncRecord> list) {
        if (getDatabase() != null && getDatabase().isOpen()) {
            try {
                getDatabase().beginTransaction();
                RecordDao LOGDao = new RecordDao(getDatabase());
                OrderDao saleOrderDao = new OrderDao(getDatabase());
                for (int i = 0, size = list.size(); i < size; i++) {
                    SyncRecord logDto = list.get(i);
                    LOGDao.updateSyncRecord(logDto);
                    //doi voi ban hang thi cap nhat ra trang thai
                    if (logDto.referenceType == 3) {
                        if (!StringUtils.isNullOrEmpty(logDto.referenceId)) {
                            saleOrderDao.updateState(logDto.referenceId, Integer.parseInt("3"));
                            //thuc hien tong hop lai cac mat hang
                            processVisit(logDto.referenceId);
                        }
                    }
                }
                getDatabase().setTransactionSuccessful();
            } catch (Exception ex) {
                DebugLog.logStackTrace(ex);
            } finally {
                try {
                    // Always called, even if beginTransaction itself threw; that second failure is
                    // only logged.
                    getDatabase().endTransaction();
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }

        }
    }

    /**
     * The result reflects only the database file and is false if it did not exist. temp.zip is
     * deleted best-effort and its result is ignored.
     */
    public static boolean deleteDatabaseFiles(Context context) {
        boolean r = false;
        File fileCheck = new File(getDatabasePath());
        if (fileCheck.exists()) {
            r = fileCheck.delete();
        }
        //xoa file temp
        File fileCheck2 = new File(context.getFilesDir().getPath() + "/temp.zip");
        if (fileCheck2.exists()) {
            fileCheck2.delete();
        }
        return r;
    }

    /**
     * Needs GlobalInfo's app context to be set before it is called, since the storage directory is
     * derived from it.
     */
    public static String getDatabasePath() {
        return AppPaths.getDatabaseDir(GlobalInfo.getInstance().getAppContext()).getAbsolutePath() + "/DMSDatabase";
    }

    public static void initDatabase() {
        if (database == null || !database.isOpen()) {
            synchronized (lock) {
                if (database == null || !database.isOpen()) {
                    try {
                        // SQLCipher's native libraries must be loaded before the first
                        // openDatabase call. getInstance opens without loading them, so this
                        // method has to run first.
                        SQLiteDatabase.loadLibs(GlobalInfo.getInstance().getApplicationContext()); //To load SQLCipher extended functionality -- Load library

                        // Flag 0 opens read-write without CREATE_IF_NECESSARY. A missing file
                        // makes the open throw, and the error is only logged.
                        SQLiteDatabase db = SQLiteDatabase
                                .openDatabase(getDatabasePath(),
                                        "<database-password>", null, 0, null);

                        setDatabase(db);
                    } catch (Throwable ex) {
                        DebugLog.logStackTrace(ex);
                    }
                }
            }
        }
    }

    /**
     * Drops the sync log rows of one uploaded object (tableId, a sale order id) once the server has
     * taken it. Returns the number of rows removed, -1 when the database is closed.
     */
    public int deleteById(String tableId) {
        int n = -1;
        if (getDatabase() != null && getDatabase().isOpen()) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            n = LOGDao.deleteByTableId(tableId);
        }
        return n;
    }

    /**
     * Number of the staff's orders the back office sent back (bundle: staffId, shopId).
     */
    public int getOrderCount(Bundle bundle) {
        int count = 0;
        if (getDatabase() != null && getDatabase().isOpen()) {
            String staffId = bundle.getString("staffId");
            if (!StringUtils.isNullOrEmpty(staffId)) {
                OrderDao saleOrderDao = new OrderDao(getDatabase());
                count = saleOrderDao.getStaffOrders(Integer.parseInt(staffId));
            }
        }
        return count;
    }

    /**
     * True when the stock row of a product already exists for this owner (OBJECT_ID, OBJECT_TYPE).
     */
    public boolean checkExists(int objectId, int objectType, int productId) {
        StockTotalDao totalDao = new StockTotalDao(getDatabase());
        return totalDao.countStock(objectId, objectType, productId) > 0;
    }

    /**
     * True when a line of the same packet comes before the return line at index with this product:
     * any sold line, or a return line before it. That line already creates the product's stock row.
     */
    public boolean hasItemWithType(ArrayList<ProductPriceStock> sellItems, ArrayList<ProductPriceStock> returnItems,
                                   int index, int productId) {
        for (ProductPriceStock item : sellItems) {
            if (item.detail.productId == productId && item.detail.quantity >= 0) {
                return true;
            }
        }
        for (int i = 0; i < index && i < returnItems.size(); i++) {
            if (returnItems.get(i).detail.productId == productId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A stored sale order: its header and its lines with the PO quantities and the stock of the
     * order's warehouse (or van). The free (promotion) lines are included when withFreeItems is true.
     * Without such an order the result holds an empty header and no lines.
     */
    public VisitResult loadVisitResult(long saleOrderId, String shopId, String staffId, boolean withFreeItems) {
        VisitResult result = new VisitResult();
        OrderDao saleOrderDao = new OrderDao(getDatabase());
        SaleConfig order = saleOrderDao.getOrder(saleOrderId);
        if (order != null) {
            result.saleOrder = order;
            SaleOrderDetailDao detailDao = new SaleOrderDetailDao(getDatabase());
            result.details.addAll(detailDao.loadOrderDetailsForPo(String.valueOf(saleOrderId), order.orderType,
                    shopId, staffId, String.valueOf(order.warehouseId), withFreeItems, 0));
        }
        return result;
    }

    /**
     * 1 when the staff already has an approved and synced sale to this customer, else 0.
     */
    public int countOrdersForCustomer(String customerId, String staffId) {
        SaleOrderDetailDao detailDao = new SaleOrderDetailDao(getDatabase());
        return detailDao.hasApprovedOrder(customerId, staffId);
    }
}
