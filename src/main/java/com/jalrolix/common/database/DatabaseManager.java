/*
 * Keeps one process-wide SQLCipher database handle and routes the app's local reads and writes
 * through it: sync log records, visits, customers, problems, sale orders with their stock
 * movements, and the reports of salesmen, supervisors and area managers. getInstance or
 * initDatabase open the encrypted file into the static database field, and methods reach it
 * through getDatabase, so a method run after closeDatabase sees null until getInstance reopens it.
 * Write helpers wrap one change in their own transaction and, when GlobalInfo.mapReady is set,
 * close the database afterwards, which is why the multi-row inserts here call getInstance between
 * writes. Multi-step order changes open one transaction and write through the raw handle so that
 * no inner helper commits or closes part way. Queries build SQL text with ? placeholders, read
 * cursors into view objects and close each cursor in a finally block.
 */
package com.jalrolix.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;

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
import com.jalrolix.function.dao.attribute.AttributeValueDetailDao;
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
import com.jalrolix.function.dto.view.VisitPlanDto;
import com.jalrolix.function.dto.view.RouteCheckResult;
import com.jalrolix.function.dto.view.WrongPlanData;
import com.jalrolix.common.geo.LatLng2;
import com.jalrolix.function.dto.debit.AttendanceParamDto;
import com.jalrolix.function.dto.view.StaffAttendanceDto;
import com.jalrolix.function.dto.view.AttendanceListDto;
import com.jalrolix.function.dto.view.RouteTotalDto;
import com.jalrolix.function.dto.view.CustomerDetailModel;
import com.jalrolix.function.dto.view.ProductPriceStock;
import com.jalrolix.function.dto.debit.SaleConfig;
import com.jalrolix.common.dto.db.UserSession;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.data.json.core.JsonList;
import com.jalrolix.data.json.core.JsonMap;
import com.jalrolix.function.dao.attribute.FeedbackDetailDao;
import com.jalrolix.function.dao.attribute.NoteTypeDao;
import com.jalrolix.function.dao.attribute.ProductDao;
import com.jalrolix.function.dao.attribute.RoutingCodeDao;
import com.jalrolix.function.dao.attribute.RoutingSaleDao;
import com.jalrolix.function.dao.attribute.SaleReportDao;
import com.jalrolix.function.dao.attribute.StockLockDao;
import com.jalrolix.function.dto.debit.AttributeValue;
import com.jalrolix.function.dto.debit.AttributeValueDetail;
import com.jalrolix.function.dto.debit.CustomerDto;
import com.jalrolix.function.dto.debit.ExtraAttribute;
import com.jalrolix.function.dto.debit.CustomerEntity;
import com.jalrolix.function.dto.debit.FeedbackDetailDto;
import com.jalrolix.function.dto.debit.FeedbackRequest;
import com.jalrolix.function.dto.debit.PriceDto;
import com.jalrolix.function.dto.debit.ProblemTypeDto;
import com.jalrolix.function.dto.debit.ProductDto;
import com.jalrolix.function.dto.debit.RoutingInfo;
import com.jalrolix.function.dto.view.DialogState;
import com.jalrolix.function.dto.view.KpiReport;
import com.jalrolix.function.dto.view.MonthlySale;
import com.jalrolix.function.dto.view.OrderItem;
import com.jalrolix.function.dto.view.ProductListResult;
import com.jalrolix.function.dto.view.SalePlanResult;
import com.jalrolix.function.dto.view.SaveResult;
import com.jalrolix.function.dto.view.StatisticsSummary;
import com.jalrolix.function.dto.view.StockLockDTO;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.function.dto.debit.ChannelType;
import com.jalrolix.function.dto.debit.Config;
import com.jalrolix.function.dto.debit.CustomerPositionLog;
import com.jalrolix.function.dto.debit.DebitRecord;
import com.jalrolix.function.dto.debit.MediaItem;
import com.jalrolix.function.dto.view.AccumulatedBillData;
import com.jalrolix.function.dto.view.AlbumInfo;
import com.jalrolix.function.dto.view.AlbumModel;
import com.jalrolix.function.dto.view.AttendanceSummary;
import com.jalrolix.function.dto.view.BillProductItem;
import com.jalrolix.function.dto.view.CustomerPositionItem;
import com.jalrolix.function.dto.view.CustomerQueryData;
import com.jalrolix.function.dto.view.CustomerReport;
import com.jalrolix.function.dto.view.CustomerVisit;
import com.jalrolix.function.dto.view.CustomerPage;
import com.jalrolix.function.dto.view.CustomerSimilarDTO;
import com.jalrolix.function.dto.view.DailyKpiReport;
import com.jalrolix.function.dto.view.FeedbackDto;
import com.jalrolix.function.dto.view.GroupKpiReport;
import com.jalrolix.function.dto.view.ImageListDto;
import com.jalrolix.function.dto.view.KpiItem;
import com.jalrolix.function.dto.view.KpiStaffRow;
import com.jalrolix.function.dto.view.OrderListData;
import com.jalrolix.function.dto.view.ProductDetail;
import com.jalrolix.function.dto.view.ProductInfo;
import com.jalrolix.function.dto.view.ProductStockView;
import com.jalrolix.function.dto.view.PromotionProgram;
import com.jalrolix.function.dto.view.PromotionProgramList;
import com.jalrolix.function.dto.view.ResultList;
import com.jalrolix.function.dto.view.RouteList;
import com.jalrolix.function.dto.view.SaleProgressData;
import com.jalrolix.function.dto.view.SelectItem;
import com.jalrolix.function.dto.view.ShopItem;
import com.jalrolix.function.dto.view.ShopStaffInfo;
import com.jalrolix.function.dto.view.StaffDto;
import com.jalrolix.function.dto.view.StockSummary;
import com.jalrolix.function.dto.view.SummaryGroup;
import com.jalrolix.function.dto.view.SupervisorData;
import com.jalrolix.function.dto.view.VisitReport;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A singleton: getInstance hands out one shared object, while the SQLite handle itself lives in a
 * static field that any code can replace through setDatabase. The only per-instance state is the
 * inTransaction flag; everything else is read from the handle, GlobalInfo or the arguments at each
 * call.
 */
public class DatabaseManager {
    /**
     * Tag of the DebugLog info lines written by deleteRows, updateRows and insertRow with their
     * row counts.
     */
    protected static final String TAG = "SQLUtils";

    /**
     * Created lazily under lock in getInstance and never reset, unlike database, which
     * closeDatabase sets back to null.
     */
    private static DatabaseManager instance = null;

    /**
     * volatile so a handle opened or nulled on one thread is seen by others at the double-checked
     * tests in getInstance and initDatabase. Null means closed or never opened: closeDatabase sets
     * it so, and a failed open leaves it so, in which case the null checks below make most methods
     * return their empty defaults.
     */
    private static volatile SQLiteDatabase database;
    /**
     * Guards creating the singleton and opening the handle; it is public, so other code can
     * synchronize on the same monitor.
     */
    public static final Object lock = new Object();

    /**
     * Public flag raised before a write helper begins its transaction and lowered in its finally
     * block after endTransaction.
     */
    public boolean inTransaction = false;

    /**
     * Returns the singleton and, on every call, makes sure the shared handle is open, so it
     * doubles as the way to reopen the database after closeDatabase.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }

        // Checked on every call, not only the first: after a write helper has closed and nulled
        // the handle because mapReady is set, this is what opens it again.
        if (database == null || !database.isOpen()) {
            synchronized (lock) {
                // Second test under the lock so two threads that both saw a closed handle open the
                // file only once.
                if (database == null || !database.isOpen()) {
                    // Flags 0 open the file read-write without creating it, so the file must
                    // already exist at getDatabasePath. Any failure, a missing file included, is
                    // only logged and leaves database null; callers then see null from
                    // getDatabase.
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

        // Returned even when the open failed; the methods below test getDatabase() for null or
        // closed before their work where they do so.
        return instance;
    }

    /**
     * Replaces the shared handle without closing the one it held; closeDatabase closes first and
     * then passes null here.
     */
    public static void setDatabase(SQLiteDatabase db) {
        DatabaseManager.database = db;
    }

    /**
     * The methods below call this again at each step rather than keeping a local copy, so a close
     * in the middle of a method shows up as null at its next call.
     */
    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Only DTOs of Type.LOG reach RecordDao; any other type writes nothing and returns -1. The
     * value returned is RecordDao.insert's, which callers treat as the row id.
     */
    private long insertLog(BaseDto dto) {
        if (BaseDto.Type.LOG.equals(dto.getType())) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            return LOGDao.insert(dto);
        } else {
            return -1;
        }
    }

    /**
     * As insertLog, for RecordDao.update; a non-log DTO gives -1.
     */
    private long updateLog(BaseDto dto) {
        if (BaseDto.Type.LOG.equals(dto.getType())) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            return LOGDao.update(dto);
        } else {
            return -1;
        }
    }

    /**
     * As insertLog, for RecordDao.delete; a non-log DTO gives -1.
     */
    private long deleteLog(BaseDto dto) {
        if (BaseDto.Type.LOG.equals(dto.getType())) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            return LOGDao.delete(dto);
        } else {
            return -1;
        }
    }

    /**
     * Dispatches on the DTO's action to the log helpers above; a null or unknown action leaves -1.
     * The three tests are separate ifs, so only the helper whose constant equals the action runs,
     * and a non-log DTO still returns -1 from that helper.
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
     * The single-record write pattern shared by the helpers below: skip when the handle is null or
     * closed or the DTO null, begin, write, mark successful, then end in finally, which commits
     * only when setTransactionSuccessful was reached. Exceptions are logged, not thrown, so a
     * failed insert rolls back and the caller cannot tell.
     */
    public synchronized void insertRecord(BaseDto dto) {
        if (getDatabase() != null && dto != null && getDatabase().isOpen()) {
            try {
                // The flag goes up before beginTransaction and comes down in the finally block
                // whatever the outcome.
                inTransaction = true;
                getDatabase().beginTransaction();
                insertLog(dto);
                getDatabase().setTransactionSuccessful();
            } catch (Exception ex) {
                DebugLog.logStackTrace(ex);
            } finally {
                try {
                    // Tests inTransaction() before ending so that a beginTransaction that threw
                    // does not make endTransaction throw a second time.
                    if (getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    inTransaction = false;
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
            // With GlobalInfo.mapReady set, the handle is closed and nulled after each write;
            // getDatabase then returns null until getInstance reopens it.
            GlobalInfo globals = GlobalInfo.getInstance();
            if (globals.mapReady) {
                closeDatabase();
            }
        }
    }

    /**
     * Same pattern as insertRecord, with updateLog; the DAO's result is discarded and failures are
     * only logged.
     */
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

    /**
     * Unlike the helpers above it is not synchronized and has no catch: an exception from
     * updateLog, OrderDao.updateState or parsing record.state (a non-numeric state throws
     * NumberFormatException) reaches the caller after the finally block has ended, and so rolled
     * back, the transaction.
     */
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
                // fromStatus is OrderDao.updateState's first argument and the parsed record.state
                // its new value; the log update and this change commit or roll back together.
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
     * Returns deleteLog's result, or -1 when nothing ran or the DTO is not a log. There is no
     * catch, so a failure rolls back and propagates to the caller after the flag is lowered.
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

    /**
     * Applies one DTO by its own action (applyChange) in a transaction of its own; returns the
     * DAO's result, or -1 for a closed handle, a null DTO, a non-log type or an unknown action.
     */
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

    /**
     * Every DTO of the list goes through applyChange in one transaction, so the list may mix
     * inserts, updates and deletes; if any of them throws, none is kept and the exception reaches
     * the caller. An empty list commits an empty transaction.
     */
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
     * Returns null, not an empty cursor, when the handle is null or closed, so each reader below
     * tests c != null before moveToFirst. The caller owns the returned cursor and closes it.
     */
    public Cursor rawQuery2(String sql, String[] values) {
        Cursor mCursor = null;
        if (getDatabase() != null && getDatabase().isOpen()) {
            mCursor = getDatabase().rawQuery(sql, values);
        }
        return mCursor;
    }

    /**
     * field is the WHERE clause with ? placeholders and params its values; a null clause deletes
     * every row of the table, as SQLiteDatabase.delete does. Returns the number deleted, or -1
     * only when the handle is null or closed; an exception rolls back and propagates.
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

    /**
     * values holds the columns to set, field and params the WHERE clause as in deleteRows. Returns
     * the rows changed, 0 when none matches, or -1 when the handle is null or closed; an exception
     * rolls back and propagates.
     */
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
     * Stamps createdTime with the current epoch milliseconds and inserts through EntityDao in a
     * transaction. Errors go to both DebugLog and LogUtils and give -1. The return inside try
     * still runs the finally block, so the transaction is committed before the row id reaches the
     * caller.
     */
    public synchronized long insertEntity(EntityRecord record) {
        if (getDatabase() != null && getDatabase().isOpen()) {
            try {
                getDatabase().beginTransaction();
                // With the transaction open the handle is open, so this call only returns the
                // singleton and the handle read on the next lines is the same one.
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

    /**
     * Epoch milliseconds from the system clock, used for EntityRecord.createdTime.
     */
    private long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Generic single-row insert; SQLiteDatabase.insert returns -1 when the row is refused instead
     * of throwing. Because it runs its own transaction and may close the handle afterwards, it is
     * not used inside another method's transaction: storeOrder and insertActionLogRow call the raw
     * insert for that reason.
     */
    public long insertRow(String tableName, String nullColumnHack, ContentValues values) {
        long r = -1;
        if (getDatabase() != null && getDatabase().isOpen()) {
            try {
                inTransaction = true;
                getDatabase().beginTransaction();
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
     * Ends any open transaction first, which rolls it back unless it was marked successful, then
     * closes and nulls the shared handle. Exceptions are logged through LogUtils; if close itself
     * throws, database keeps its value.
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

    /**
     * All CategoryDao items as a list; loadItemMap gives the same items keyed by code and
     * getItemByCode reads one.
     */
    public ArrayList<DbItem> loadItems() {
        CategoryDao boothDao = new CategoryDao(getDatabase());
        return boothDao.getItems();
    }

    /**
     * The CategoryDao items as a map, for lookups by key without a query per item.
     */
    public HashMap<String, DbItem> loadItemMap() {
        CategoryDao classDao = new CategoryDao(getDatabase());
        return classDao.getItemMap();
    }

    /**
     * An empty list, never null, when the handle is null or closed; otherwise the unsent sync
     * records from RecordDao.
     */
    public ArrayList<SyncRecord> getUnsentTasks() {
        ArrayList<SyncRecord> list = new ArrayList<>();
        if (getDatabase() != null && getDatabase().isOpen()) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            list = LOGDao.getUnsentRecords();
        }
        return list;
    }

    /**
     * As getUnsentTasks, for the records already sent.
     */
    public ArrayList<SyncRecord> getSentTasks() {
        ArrayList<SyncRecord> list = new ArrayList<>();
        if (getDatabase() != null && getDatabase().isOpen()) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            list = LOGDao.getSentRecords();
        }
        return list;
    }

    /**
     * As getUnsentTasks, for the records whose sending failed.
     */
    public ArrayList<SyncRecord> getFailedTasks() {
        ArrayList<SyncRecord> list = new ArrayList<>();
        if (getDatabase() != null && getDatabase().isOpen()) {
            RecordDao LOGDao = new RecordDao(getDatabase());
            list = LOGDao.getFailedRecords();
        }
        return list;
    }

    /**
     * Runs three cleanups without a transaction, so the earlier ones stay done when a later one
     * fails. 1 means all three ran and neither DAO reported a negative result; -1 covers a
     * negative DAO result or any Throwable. A closed handle skips the work and still returns 1.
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
                // Also deletes FEEDBACK rows whose CREATE_USER_ID is zero or below.
                StringBuffer buffer = new StringBuffer();
                buffer.append("DELETE FROM FEEDBACK ");
                buffer.append("WHERE  CREATE_USER_ID <= 0 ");
                getDatabase().execSQL(buffer.toString());
            } catch (Throwable throwable) {
                DebugLog.logStackTrace(throwable);
                result = -1;
            }

        }
        return result;
    }

    /**
     * Delegates to StatusDao.checkStatus with the tree code and customer id.
     */
    public boolean checkStatus(String treeCode, int customerId) {
        StatusDao statusDao = new StatusDao(getDatabase());
        return statusDao.checkStatus(treeCode, customerId);
    }

    /**
     * Inserts the staff-customer link through VisitDao in its own transaction and returns the
     * DAO's result, -1 for a null link. It makes no handle check; saveOrderWithPay calls
     * getInstance just before calling it. Exceptions roll back and propagate.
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

    /**
     * Forwards to SearchDao.search with a null customer id, page -1 and 1 in the total slot; the
     * catch rethrows the exception unchanged.
     */
    public CustomerInfoDto searchItems(int loadAll, int afterId, String keyword, boolean nextPage, String periodName) {
        SearchDao searchDao = new SearchDao(getDatabase());
        try {
            return searchDao.search(loadAll, afterId, null, keyword, nextPage, -1, 1, periodName);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Reads a JsonLatLng from SettingsDao by id; getStaffInfo calls it with a staff id.
     */
    public JsonLatLng loadProductById(int displayProgrameLvId) {
        SettingsDao productDao = new SettingsDao(getDatabase());
        return productDao.getById(displayProgrameLvId);
    }

    /**
     * Fills the sync-record summary and the staff's order figure; with the handle null or closed
     * it returns a fresh object with neither set. Exceptions are rethrown to the caller.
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
                // The staff id is the logged-in user's, read from GlobalInfo's profile.
                dt.staffOrders = saleOrderDao.getStaffOrders(GlobalInfo
                    .getInstance().getProfile().getUserInfo().staffId);
            } catch (Exception ex) {
                throw ex;
            }
        }
        return dt;
    }

    /**
     * Reads sale-order summaries through OrderDao.getOrders; fromIndex and toIndex bound the rows,
     * as getOrderSummary passes 0 and 5 and getOrderByCode 0 and Integer.MAX_VALUE for all.
     */
    public ArrayList<OrderSummary> loadFeedbacks(String category, String entityCode, int fromIndex, int toIndex) {
        OrderDao saleOrderDao = new OrderDao(getDatabase());
        try {
            return saleOrderDao.getOrders(category, entityCode, fromIndex, toIndex);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * The customer's stock history as SaleOrderDetailDao builds it from the bundle.
     */
    public ReportData loadReport(Bundle bundle) {
        SaleOrderDetailDao detailDao = new SaleOrderDetailDao(getDatabase());
        return detailDao.getCustomerStockHistory(bundle);
    }

    /**
     * One CategoryDao item by its code.
     */
    public DbItem getItemByCode(String itemCode) {
        CategoryDao defectDao = new CategoryDao(getDatabase());
        return defectDao.getItemByCode(itemCode);
    }

    /**
     * The sale information StockTotalDao finds for the bundle's keys.
     */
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
            // Reloads the stored order with its free lines under the logged-in user's shop and
            // staff; visitId must be numeric, as Long.valueOf throws otherwise.
            VisitResult visit = com.jalrolix.common.database.DatabaseManager.getInstance().loadVisitResult(Long.valueOf(visitId), GlobalInfo.getInstance().getProfile().getUserInfo().shopId, String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId), true);
            order.saleConfig = visit.saleOrder;
            order.sellItems = visit.details;
            //thuc hien kiem tra tao bang tong cho mathang
            if ("SO".equals(visit.saleOrder.orderType)) {
                // Only van-sale orders (orderType "SO") with at least one line change the stock
                // totals.
                if (visit.details.size() > 0) {
                    StockTotalDao totalDao = new StockTotalDao(getDatabase());
                    for (int i = 0, size = visit.details.size(); i < size; i++) {
                        // Each line is paired with the order through ItemPair.create and
                        // subtracted separately; an exception part way is caught below, leaving
                        // the earlier subtractions in the caller's transaction.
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
     * Writes the server's answer for each sync record in one transaction. A null list throws
     * inside try and is logged. An exception here skips setTransactionSuccessful, so
     * endTransaction rolls every record back; exceptions inside processVisit are caught there and
     * do not.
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
                        // For records of referenceType 3 the referenceId is used as a sale order
                        // id: the order's state is set to 3 and processVisit takes a van sale's
                        // lines off the stock totals. An empty referenceId skips both.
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
                    // Ends without the inTransaction() test the other writers make; if
                    // beginTransaction failed this throws and is logged.
                    getDatabase().endTransaction();
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }

        }
    }

    /**
     * Returns whether the database file was deleted: false when it did not exist or File.delete
     * failed.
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
     * The file DMSDatabase in AppPaths' database directory for GlobalInfo's app context;
     * getInstance, initDatabase, deleteDatabaseFiles and getSendDatabaseState all use this path.
     */
    public static String getDatabasePath() {
        return AppPaths.getDatabaseDir(GlobalInfo.getInstance().getAppContext()).getAbsolutePath() + "/DMSDatabase";
    }

    /**
     * Same double-checked open as getInstance, preceded by SQLCipher's loadLibs, which has to run
     * before the first open; getInstance does not load the libraries itself. Does nothing while a
     * handle is open.
     */
    public static void initDatabase() {
        if (database == null || !database.isOpen()) {
            synchronized (lock) {
                if (database == null || !database.isOpen()) {
                    try {
                        SQLiteDatabase.loadLibs(GlobalInfo.getInstance().getApplicationContext()); //To load SQLCipher extended functionality -- Load library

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
            // staffId is read as a String; an absent or empty one leaves the count at 0, and
            // non-numeric text throws NumberFormatException.
            String staffId = bundle.getString("staffId");
            if (!StringUtils.isNullOrEmpty(staffId)) {
                OrderDao saleOrderDao = new OrderDao(getDatabase());
                // getStaffOrders returns an int here, the same value loadSessionData stores in
                // staffOrders.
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
        // The stock row counts as present when StockTotalDao finds at least one match for owner
        // and product.
        return totalDao.countStock(objectId, objectType, productId) > 0;
    }

    /**
     * True when a line of the same packet comes before the return line at index with this product:
     * any sold line, or a return line before it. That line already creates the product's stock row.
     */
    public boolean hasItemWithType(ArrayList<ProductPriceStock> sellItems, ArrayList<ProductPriceStock> returnItems,
                                   int index, int productId) {
        // Every sold line with the product counts, as its quantity check is against zero
        // inclusive. Return lines count only before index: with returns [P, Q, P], no sold P and
        // index 2, the search finds P at 0 and returns true; at index 0 it returns false.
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
        // The lines are loaded only when the header exists, so a missing order gives the fresh
        // VisitResult.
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
        // SaleOrderDetailDao.hasApprovedOrder already returns 1 or 0; it is passed through.
        SaleOrderDetailDao detailDao = new SaleOrderDetailDao(getDatabase());
        return detailDao.hasApprovedOrder(customerId, staffId);
    }

    // ------------------------------------------------------------------ visits (ACTION_LOG)

    private ContentValues toActionLogValues(UserSession s) {
        ContentValues v = new ContentValues();
        v.put("SHOP_ID", s.shopId);
        v.put("STAFF_ID", s.staffId);
        // An empty customerId falls back to the attached customer object's id, and OBJECT_ID
        // likewise; OBJECT_TYPE falls back to visitType. A session therefore needs either its
        // string ids or a filled customer object.
        v.put("CUSTOMER_ID", StringUtils.isNullOrEmpty(s.customerId) ? String.valueOf(s.customer.customerId) : s.customerId);
        v.put("ROUTING_ID", s.routingId);
        v.put("OBJECT_ID", StringUtils.isNullOrEmpty(s.objectId) ? String.valueOf(s.customer.customerId) : s.objectId);
        v.put("OBJECT_TYPE", StringUtils.isNullOrEmpty(s.objectType) ? String.valueOf(s.visitType) : s.objectType);
        v.put("START_TIME", s.startTime);
        v.put("END_TIME", s.endTime);
        v.put("LAT", s.latitude);
        v.put("LNG", s.longitude);
        v.put("IS_OR", s.isOr);
        v.put("CODE", s.code);
        // The comment wins over the note when present; saveOrderRecord applies the same rule when
        // the visit ends.
        v.put("NOTE", StringUtils.isNullOrEmpty(s.comment) ? s.note : s.comment);
        // CREATE_DATE repeats START_TIME, and SYN_STATE 0 marks the row as not yet sent.
        v.put("CREATE_DATE", s.startTime);
        v.put("SYN_STATE", 0);
        return v;
    }

    /**
     * Stores a new ACTION_LOG row (a visit started, or the action record of an order) under a new
     * id, written back to session.visitId. Returns the row id, -1 on failure.
     */
    public long insertActionLog(UserSession session) {
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return -1;
        }
        // The id is generated and stored on the session before the insert, so a failed insert
        // still leaves session.visitId changed.
        session.visitId = new IdGenerator(getDatabase()).generateId("ACTION_LOG");
        if (StringUtils.isNullOrEmpty(session.startTime)) {
            // A session without a start time starts now, and the value is written back to the
            // session.
            session.startTime = DateUtils.getCurrentDateTime();
        }
        ContentValues v = toActionLogValues(session);
        v.put("ACTION_LOG_ID", session.visitId);
        // insertRow runs its own transaction and may close the handle afterwards when mapReady is
        // set.
        return insertRow("ACTION_LOG", null, v);
    }

    /**
     * Stores a visit that starts now; true when it was stored.
     */
    public boolean saveOrder(UserSession session) {
        return insertActionLog(session) != -1;
    }

    /**
     * The end of a visit: END_TIME, closing code and reason of the row session.visitId. Returns
     * the number of rows changed.
     */
    public long saveOrderRecord(UserSession session) {
        // Only the closing columns change; START_TIME and the position stay as stored. UPDATE_DATE
        // takes the session's end time rather than the clock.
        ContentValues v = new ContentValues();
        v.put("END_TIME", session.endTime);
        v.put("CODE", session.code);
        v.put("NOTE", StringUtils.isNullOrEmpty(session.comment) ? session.note : session.comment);
        v.put("UPDATE_DATE", session.endTime);
        // visitId must be the id insertActionLog generated; an id with no row changes nothing and
        // returns 0.
        return updateRows("ACTION_LOG", v, "ACTION_LOG_ID = ?", new String[]{String.valueOf(session.visitId)});
    }

    /**
     * Ends each session in turn, each update in its own transaction; a failure part way leaves the
     * earlier ones written, and the counts are discarded.
     */
    public void saveOrders(ArrayList<UserSession> sessions) {
        for (UserSession session : sessions) {
            saveOrderRecord(session);
        }
    }

    /**
     * The note of the visit session.visitId. Returns the number of rows changed.
     */
    public long updateOrder(UserSession session) {
        // Writes session.note as it is, without the comment fallback used when a visit ends.
        ContentValues v = new ContentValues();
        v.put("NOTE", session.note);
        return updateRows("ACTION_LOG", v, "ACTION_LOG_ID = ?", new String[]{String.valueOf(session.visitId)});
    }

    // ------------------------------------------------------------------ visit plans

    /**
     * A salesman's customers on his routings with today's visits (see SearchDao.search). Each one
     * carries its distance from the device's last position, or -1 where either position is unknown.
     */
    public CustomerInfoDto searchVisitPlans(int staffId, int shopId, String customerName, String customerCode,
                                            String visitPlan, boolean wrongPlan, int page, int getTotal,
                                            String customerId) {
        SearchDao searchDao = new SearchDao(getDatabase());
        // The name wins over the code as the search text when both are given.
        CustomerInfoDto result = searchDao.search(staffId, shopId, customerId, StringUtils.isNullOrEmpty(customerName)
                ? customerCode : customerName, wrongPlan, page, getTotal, visitPlan);
        // The device's last position comes from the profile; distances are filled only for the
        // rows of the page the DAO returned.
        double lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        double lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        for (CustomerDetailModel item : result.customerList) {
            // Example: a device at lat 10.8, lng 106.7 and a customer stored with lat 0 gives -1;
            // with all four coordinates above zero the distance is ViewUtils.distanceBetween of
            // the two points.
            item.distance = lat > 0 && lng > 0 && item.customer.lat > 0 && item.customer.lng > 0
                    ? ViewUtils.distanceBetween(new LatLng2(lat, lng), new LatLng2(item.customer.lat, item.customer.lng))
                    : -1;
        }
        return result;
    }

    /**
     * All the customers of a salesman's day (bundle: STAFF_ID, SHOP_ID, VISIT_PLAN, GET_WRONG_PLAN)
     * with the visit counts.
     */
    public CustomerInfoDto getVisitPlan(Bundle bundle) {
        SearchDao searchDao = new SearchDao(getDatabase());
        // STAFF_ID and SHOP_ID arrive as strings and parseInt turns empty ones into 0; page -1 and
        // 1 in the total slot ask for the whole day.
        return searchDao.search(parseInt(bundle.getString("STAFF_ID")), parseInt(bundle.getString("SHOP_ID")), null,
                null, bundle.getBoolean("GET_WRONG_PLAN"), -1, 1, bundle.getString("VISIT_PLAN"));
    }

    /**
     * The last position of the staff (bundle: STAFF_ID).
     */
    public JsonLatLng getStaffInfo(Bundle bundle) {
        // Passes the staff id where loadProductById expects its id.
        return loadProductById(parseInt(bundle.getString("STAFF_ID")));
    }

    /**
     * null or empty gives 0; surrounding spaces are trimmed, so " 12 " gives 12; other non-numeric
     * text throws NumberFormatException.
     */
    private static int parseInt(String value) {
        return StringUtils.isNullOrEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * A customer's sales per month over the last three months (bundle: INTENT_CUSTOMER_ID, shopId):
     * approved sale orders, month number as sale_month.
     */
    public ArrayList<MonthlySale> getReports(Bundle bundle) {
        ArrayList<MonthlySale> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Rows group by year and month but sale_month keeps only the month number. The window
            // starts on the first day of the month two back, so at most three groups; ORDER_DATE
            // is compared by its first ten characters and only TYPE 1, APPROVED 1 orders count.
            c = rawQuery2("SELECT CAST(strftime('%m', ORDER_DATE) AS INTEGER) AS sale_month, SUM(TOTAL) AS amount"
                            + " FROM SALE_ORDER WHERE CUSTOMER_ID = ? AND SHOP_ID = ? AND TYPE = 1 AND APPROVED = 1"
                            + " AND substr(ORDER_DATE, 1, 10) >= ? GROUP BY strftime('%Y-%m', ORDER_DATE)",
                    new String[]{bundle.getString("INTENT_CUSTOMER_ID"), bundle.getString("shopId"),
                            DateUtils.getMonthStartDate("yyyy-MM-dd", -2)});
            if (c != null && c.moveToFirst()) {
                do {
                    MonthlySale sale = new MonthlySale();
                    sale.loadFromCursor(c);
                    list.add(sale);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ customers

    /**
     * A customer by id, or null.
     */
    public CustomerEntity getCustomerById(String customerId) {
        CustomerEntity customer = null;
        Cursor c = null;
        try {
            // SELECT * so CustomerEntity.loadFromCursor sees every column; only the first row is
            // read.
            c = rawQuery2("SELECT * FROM CUSTOMER WHERE CUSTOMER_ID = ?", new String[]{customerId});
            if (c != null && c.moveToFirst()) {
                customer = new CustomerEntity();
                customer.loadFromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return customer;
    }

    /**
     * Writes back a customer's shop, position and status. Returns the rows changed.
     */
    public long saveCustomer(CustomerEntity customer) {
        // Only shop, position and status are written, plus UPDATE_DATE from the clock; other
        // columns keep their stored values.
        ContentValues v = new ContentValues();
        v.put("SHOP_ID", customer.shopId);
        v.put("LAT", customer.lat);
        v.put("LNG", customer.lng);
        v.put("STATUS", customer.status);
        v.put("UPDATE_DATE", DateUtils.getCurrentDateTime());
        return updateRows("CUSTOMER", v, "CUSTOMER_ID = ?", new String[]{String.valueOf(customer.customerId)});
    }

    /**
     * Takes a customer off a routing: the customer's status and its ROUTING_CUSTOMER row (id
     * routingCustomerId) set inactive. Returns the customer rows changed.
     */
    public long saveCustomerAndStock(CustomerEntity customer, long routingCustomerId) {
        long n = saveCustomer(customer);
        // The routing link is changed only when the customer row changed, so a missing customer
        // leaves ROUTING_CUSTOMER as it was; the link update's own count is ignored and the two
        // updates run in separate transactions.
        if (n > 0) {
            ContentValues v = new ContentValues();
            v.put("STATUS", 0);
            updateRows("ROUTING_CUSTOMER", v, "ROUTING_CUSTOMER_ID = ?", new String[]{String.valueOf(routingCustomerId)});
        }
        return n;
    }

    /**
     * Shared by insert and update, so both write the same columns.
     */
    private ContentValues toCustomerValues(CustomerDto customer) {
        ContentValues v = new ContentValues();
        v.put("CUSTOMER_CODE", customer.customerCode);
        v.put("SHORT_CODE", customer.shortCode);
        v.put("CUSTOMER_NAME", customer.customerName);
        // NAME_TEXT holds the normalized name that the LIKE searches on NAME_TEXT compare with, so
        // it is rewritten whenever the name is.
        v.put("NAME_TEXT", StringUtils.normalizeSearchText(customer.customerName));
        v.put("CHANNEL_TYPE_ID", customer.customerTypeId);
        v.put("CONTACT_NAME", customer.contactName);
        v.put("PHONE", customer.phone);
        v.put("MOBIPHONE", customer.mobilePhone);
        v.put("HOUSENUMBER", customer.houseNumber);
        v.put("STREET", customer.street);
        v.put("ADDRESS", customer.getAddress());
        // AREA_ID is written only when positive, so an update without an area keeps the stored
        // one.
        if (customer.areaId > 0) {
            v.put("AREA_ID", customer.areaId);
        }
        v.put("LAT", customer.lat);
        v.put("LNG", customer.lng);
        v.put("STATUS", customer.status);
        return v;
    }

    /**
     * Stores a customer made on the device under a new id (written back to the customer and its
     * position), linked to the salesman staffSaleId when it is positive. Returns the row id, -1 on
     * failure.
     */
    public Long saveOrderWithPay(CustomerDto customer, int staffSaleId) {
        long r = -1;
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return r;
        }
        // The new id is written to the customer and its location before the insert, so a failed
        // insert still leaves them changed.
        customer.customerId = new IdGenerator(getDatabase()).generateId("CUSTOMER");
        customer.location.customerId = customer.customerId;
        customer.location.lat = customer.lat;
        customer.location.lng = customer.lng;
        // An empty shop falls back to the user's shop, and an empty code becomes the id as text:
        // id 5012 gives code "5012".
        if (StringUtils.isNullOrEmpty(customer.shopId)) {
            customer.shopId = GlobalInfo.getInstance().getProfile().getUserInfo().shopId;
        }
        if (StringUtils.isNullOrEmpty(customer.customerCode)) {
            customer.customerCode = String.valueOf(customer.customerId);
        }
        ContentValues v = toCustomerValues(customer);
        v.put("CUSTOMER_ID", customer.customerId);
        v.put("SHOP_ID", customer.shopId);
        v.put("CREATE_USER", GlobalInfo.getInstance().getProfile().getUserInfo().userName);
        v.put("CREATE_USER_ID", GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        v.put("CREATE_DATE", DateUtils.getCurrentDateTime());
        v.put("SYN_STATE", 0);
        // insertRow may close the handle when mapReady is set; getInstance reopens it before
        // insertAux and insertAttributeValues use getDatabase().
        r = insertRow("CUSTOMER", null, v);
        getInstance();
        // The staff link is written only after a stored customer and for a positive staffSaleId;
        // its own result is not checked, and the link object is kept on customer.extra.
        if (r != -1 && staffSaleId > 0) {
            StaffCustomer link = new StaffCustomer();
            link.staffId = staffSaleId;
            link.customerId = customer.customerId;
            link.shopId = parseInt(customer.shopId);
            insertAux(link);
            customer.extra = link;
        }
        // Attribute values follow only a stored customer; their own failures do not change r.
        if (r != -1) {
            insertAttributeValues(customer);
        }
        return r;
    }

    /**
     * The new customer's extra-attribute values (ATTRIBUTE_VALUE) and the choices ticked for them
     * (ATTRIBUTE_VALUE_DETAIL), under new ids that its server statements carry too.
     */
    private void insertAttributeValues(CustomerDto customer) {
        IdGenerator ids = new IdGenerator(getDatabase());
        AttributeValueDetailDao detailDao = new AttributeValueDetailDao(getDatabase());
        for (AttributeValue value : customer.attributeValues) {
            // Each value is bound to the new customer and gets a fresh ATTRIBUTE_VALUE id before
            // its row is built, so the details below can point to it.
            value.setTableId(customer.customerId);
            value.setAttributeValueId(ids.generateId("ATTRIBUTE_VALUE"));
            ContentValues v = new ContentValues();
            v.put("ATTRIBUTE_VALUE_ID", value.getAttributeValueId());
            v.put("ATTRIBUTE_ID", value.getAttributeId());
            v.put("TABLE_NAME", value.getTableName());
            v.put("TABLE_ID", value.getTableId());
            v.put("VALUE", value.getValue());
            v.put("STATUS", value.getStatus());
            v.put("SHOP_ID", customer.shopId);
            v.put("CREATE_USER_ID", value.getCreateUserId());
            v.put("CREATE_USER", value.getCreateUser());
            v.put("CREATE_DATE", value.getCreateDate());
            // insertRow may close the handle, so it is reopened and the generator and detail DAO
            // are built again on it before the next write.
            insertRow("ATTRIBUTE_VALUE", null, v);
            getInstance();
            ids = new IdGenerator(getDatabase());
            detailDao = new AttributeValueDetailDao(getDatabase());
            // Details are keyed by attribute id; an attribute with no ticked choices has no entry
            // and is skipped.
            ArrayList<AttributeValueDetail> details = customer.attributeValueDetails.get(value.getAttributeId());
            if (details != null) {
                for (AttributeValueDetail detail : details) {
                    detail.setAttributeValueId(value.getAttributeValueId());
                    // Each detail takes its parent value's id and gets its own new id from the
                    // DAO.
                    detailDao.insertWithNewId(detail);
                }
            }
        }
    }

    /**
     * Writes an edited customer. Returns the rows changed.
     */
    public long updateCustomer(CustomerDto customer) {
        // Rewrites the same columns as an insert, without the id and creation fields; the update
        // stamps come from the logged-in user and the clock.
        ContentValues v = toCustomerValues(customer);
        v.put("UPDATE_USER", GlobalInfo.getInstance().getProfile().getUserInfo().userName);
        v.put("UPDATE_DATE", DateUtils.getCurrentDateTime());
        return updateRows("CUSTOMER", v, "CUSTOMER_ID = ?", new String[]{String.valueOf(customer.customerId)});
    }

    // ------------------------------------------------------------------ problems (FEEDBACK)

    public ArrayList<ProblemTypeDto> getCategoriesAll(Bundle bundle) {
        NoteTypeDao noteTypeDao = new NoteTypeDao(getDatabase());
        return noteTypeDao.getFeedbackTypes();
    }

    public ArrayList<ProblemTypeDto> getCustomerPlans(Bundle bundle) {
        NoteTypeDao noteTypeDao = new NoteTypeDao(getDatabase());
        return noteTypeDao.getFeedbackTypeSummaries();
    }

    /**
     * Stores a new problem: one FEEDBACK row for its staff member, or one per staff member of
     * staffIds, under consecutive new ids from feedback.feedbackId. Returns the last row id, -1 on
     * failure.
     */
    public long saveCustomerRecord(FeedbackRequest feedback) {
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return -1;
        }
        // staffIds, when set, wins over staffId; an empty staffIds list inserts nothing and
        // returns -1.
        List<String> staff = new ArrayList<>();
        if (feedback.staffIds != null) {
            staff.addAll(feedback.staffIds);
        } else {
            staff.add(String.valueOf(feedback.staffId));
        }
        IdGenerator ids = new IdGenerator(getDatabase());
        long r = -1;
        for (int i = 0; i < staff.size(); i++) {
            // Only the first id is written back to feedback.feedbackId; the rows of the other
            // staff get their own ids. Example: three staff ids and ids 40, 41 and 42 from the
            // generator leave feedbackId 40 and return the row id of 42.
            long id = ids.generateId("FEEDBACK");
            if (i == 0) {
                feedback.feedbackId = id;
            }
            ContentValues v = new ContentValues();
            v.put("FEEDBACK_ID", id);
            v.put("SHOP_ID", feedback.shopId);
            v.put("STAFF_ID", staff.get(i));
            v.put("CUSTOMER_ID", feedback.customerId);
            v.put("TYPE", feedback.problemType);
            v.put("CONTENT", feedback.content);
            v.put("STATUS", feedback.status);
            v.put("REMIND_DATE", feedback.remindDate);
            v.put("NUM_UPDATE", 0);
            v.put("CREATE_USER_ID", feedback.createUserId);
            v.put("CREATE_DATE", feedback.createDate);
            v.put("SYN_STATE", 0);
            // insertRow may close the handle, so getInstance reopens it and the generator is
            // rebuilt on it. A failed row stops the loop and keeps the rows stored before it.
            r = insertRow("FEEDBACK", null, v);
            getInstance();
            ids = new IdGenerator(getDatabase());
            if (r == -1) {
                break;
            }
        }
        return r;
    }

    /**
     * Stores a reply on a problem under a new id. Returns the row id, -1 on failure.
     */
    public long insertFeedbackDetail(FeedbackDetailDto detail) {
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return -1;
        }
        FeedbackDetailDao detailDao = new FeedbackDetailDao(getDatabase());
        // A detail that already has an id keeps it; only an empty one gets a new FEEDBACK_DETAIL
        // id.
        if (StringUtils.isNullOrEmpty(detail.feedbackDetailId)) {
            detail.feedbackDetailId = String.valueOf(new IdGenerator(getDatabase()).generateId("FEEDBACK_DETAIL"));
        }
        return detailDao.insertFeedbackDetail(detail);
    }

    // ------------------------------------------------------------------ staff and stock lock

    /**
     * Writes the day a customer may order outside the visit plan (EXCEPTION_ORDER_DATE of the
     * STAFF_CUSTOMER row). Returns the rows changed, -1 on failure.
     */
    public long updateStaffCustomer(StaffCustomer staffCustomer) {
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return -1;
        }
        // The STAFF_CUSTOMER row is written through VisitDao.update, which gives the rows changed.
        VisitDao auxDao = new VisitDao(getDatabase());
        return auxDao.update(staffCustomer);
    }

    /**
     * Stores a van stock lock request under a new id (written back to state.stockLockId). Returns
     * the row id, -1 on failure.
     */
    public long savePayment(DialogState state) {
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return -1;
        }
        // Maps the dialog onto the lock row: staffId as OBJECT_ID, lockType as OBJECT_TYPE, the
        // lock, approval and active statuses, the user name and lockDate as creation user and
        // date.
        StockLockDTO lock = new StockLockDTO();
        lock.shopId = state.shopId;
        lock.objectId = state.staffId;
        lock.objectType = state.lockType;
        lock.vanLock = state.lockStatus;
        lock.status = state.approveStatus;
        lock.active = state.activeStatus;
        lock.createUser = state.userName;
        lock.createDate = state.lockDate;
        StockLockDao lockDao = new StockLockDao(getDatabase());
        // insertWithNewId fills lock.stockLockId, which is then copied back to the caller's dialog
        // state.
        long r = lockDao.insertWithNewId(lock);
        state.stockLockId = lock.stockLockId;
        return r;
    }

    // ------------------------------------------------------------------ products and reports

    /**
     * A product with its category, units, price and stock (bundle: INTENT_PRODUCT_ID, shopId).
     */
    public ProductDto getProductInfo(Bundle bundle) {
        ProductDao productDao = new ProductDao(getDatabase());
        // Both keys are read as strings and passed as they are to ProductDao.findDetail.
        return productDao.findDetail(bundle.getString("INTENT_PRODUCT_ID"), bundle.getString("shopId"));
    }

    /**
     * The month's sales per product against the plan (see ProductDao.findSalePlanReport).
     */
    public SalePlanResult searchProducts(String shopId, String staffId, int page, boolean getTotal,
                                         String productCode, String productInfoId) {
        ProductDao productDao = new ProductDao(getDatabase());
        return productDao.findSalePlanReport(shopId, staffId, page, getTotal, productCode, productInfoId);
    }

    /**
     * The products an order can take from the stock (see SaleOrderDetailDao.searchOrderProducts).
     */
    public ProductListResult getSaleOrderProduct(Bundle bundle) {
        SaleOrderDetailDao detailDao = new SaleOrderDetailDao(getDatabase());
        return detailDao.searchOrderProducts(bundle);
    }

    /**
     * The products of a customer's order screen (see SaleOrderDetailDao.searchCustomerProducts).
     */
    public ProductListResult getSaleOrderProducts(Bundle bundle) {
        SaleOrderDetailDao detailDao = new SaleOrderDetailDao(getDatabase());
        return detailDao.searchCustomerProducts(bundle);
    }

    /**
     * Working days (Monday to Saturday) of this month: [planned, passed including today, percent].
     */
    private static int[] monthProgress() {
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_MONTH);
        int last = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int plan = 0;
        int sold = 0;
        // Walks each day of the current month on the same Calendar by moving its day field,
        // counting days other than Sunday; days up to today also count as passed. Example: a
        // 30-day month with four Sundays gives plan 26; on the 15th with two Sundays behind, 13
        // passed and 13 * 100 / 26 = 50 percent, by integer division.
        for (int d = 1; d <= last; d++) {
            cal.set(Calendar.DAY_OF_MONTH, d);
            if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                plan++;
                if (d <= today) {
                    sold++;
                }
            }
        }
        // The percent is 0 when plan is 0, which keeps the division from dividing by zero.
        return new int[]{plan, sold, plan > 0 ? sold * 100 / plan : 0};
    }

    /**
     * A salesman's sales of the day and of the month (bundle: staffId as int, shopId) and the
     * month's progress.
     */
    public StatisticsSummary getSummary(Bundle bundle) {
        StatisticsSummary summary = new StatisticsSummary();
        // Daily and monthly figures both come from RoutingSaleDao with the same bundle; the day
        // counts come from the calendar only.
        RoutingSaleDao routingSaleDao = new RoutingSaleDao(getDatabase());
        summary.dailyStats = routingSaleDao.getDailySales(bundle);
        summary.accumulatedStats = routingSaleDao.getMonthlySales(bundle);
        int[] progress = monthProgress();
        summary.planDays = progress[0];
        summary.soldDays = progress[1];
        summary.progress = progress[2];
        return summary;
    }

    /**
     * The visits of a customer this month (see SaleReportDao.getVisitLog).
     */
    public KpiReport getCustomerKpi(String customerId, String staffId, int routingId) {
        SaleReportDao reportDao = new SaleReportDao(getDatabase());
        return reportDao.getVisitLog(customerId, staffId, routingId);
    }

    /**
     * The routing a staff member visits a customer on (id and code).
     */
    public RoutingInfo getRoutingInfo(String shopId, String staffId, String customerId) {
        RoutingCodeDao routingDao = new RoutingCodeDao(getDatabase());
        return routingDao.findRouting(shopId, staffId, customerId);
    }

    /**
     * The free (promotion) lines of a stored order.
     */
    public VisitResult getOrderDetails(long saleOrderId, String routingCode, String shopId, String staffId,
                                       String priceType) {
        VisitResult result = new VisitResult();
        OrderDao saleOrderDao = new OrderDao(getDatabase());
        SaleConfig order = saleOrderDao.getOrder(saleOrderId);
        if (order != null) {
            result.saleOrder = order;
            SaleOrderDetailDao detailDao = new SaleOrderDetailDao(getDatabase());
            result.details.addAll(detailDao.loadFreeItems(String.valueOf(saleOrderId), order.orderType, shopId, staffId,
                    String.valueOf(order.warehouseId)));
        }
        return result;
    }

    // ------------------------------------------------------------------ sale orders

    /**
     * Stores the header and lines of an order (in the open transaction): new ids where missing (a
     * line's discount line takes the id after it), the sync batch id and log indexes the packet
     * uses, the stock row each line moves (taken off the van's available stock for a van sale),
     * the order's action record and the customer's last order date.
     */
    private void storeOrder(RouteSheetView order) {
        SQLiteDatabase db = getDatabase();
        IdGenerator ids = new IdGenerator(db);
        SaleConfig so = order.saleConfig;
        String user = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
        String now = DateUtils.getCurrentDateTime();
        // A zero or negative id means a new order; an edited order keeps its id, so
        // saveOrderWithDetail stores it again over the same header.
        if (so.saleOrderId <= 0) {
            so.saleOrderId = ids.generateId("SALE_ORDER");
        }
        if (StringUtils.isNullOrEmpty(so.orderNumber)) {
            // The default number joins the user's staff code and the id with "_": staff code S01
            // and id 777 give S01_777.
            so.orderNumber = GlobalInfo.getInstance().getProfile().getUserInfo().staffCode + "_" + so.saleOrderId;
        }
        if (StringUtils.isNullOrEmpty(so.orderDate)) {
            so.orderDate = now;
        }
        // A first save stamps the creation date and user; a later save of the same header stamps
        // the update fields and keeps the creation ones.
        if (StringUtils.isNullOrEmpty(so.createDate)) {
            so.createDate = now;
            so.createUser = user;
        } else {
            so.updateDate = now;
            so.updateUser = user;
        }
        // The sync batch id is made once and kept on later saves of the same order; processOrder
        // clears it to get a new one.
        if (StringUtils.isNullOrEmpty(so.syncId)) {
            so.syncId = ViewUtils.generateLogId();
        }
        int sku = 0;
        // sku counts sold lines with a product and a positive total of units and packages; return
        // lines are not counted. Example: lines (P1, 2 units), (P2, 0 units, 0 packages) and (no
        // product, 1 unit) give sku 1.
        for (ProductPriceStock item : order.sellItems) {
            if (item.detail.productId > 0 && item.detail.quantity + item.detail.quantityPackage > 0) {
                sku++;
            }
        }
        so.sku = sku;
        // The header is written before the lines, which carry its id.
        new OrderDao(db).saveOrder(so, 0);

        SaleOrderDetailDao detailDao = new SaleOrderDetailDao(db);
        StockTotalDao totalDao = new StockTotalDao(db);
        // Sold lines come first, then returns, so the log indexes run through the sold lines
        // before the returns.
        ArrayList<ProductPriceStock> lines = new ArrayList<>(order.sellItems);
        lines.addAll(order.returnItems);
        int logIndex = 1;
        for (ProductPriceStock item : lines) {
            PriceDto d = item.detail;
            // Each line object is filled with the header's id, date, staff, shop and routing
            // before its insert, so the caller's lines show what was stored.
            d.saleOrderId = so.saleOrderId;
            d.saleOrderDetailId = ids.generateId("SALE_ORDER_DETAIL");
            d.logIndex = logIndex++;
            // A discount line in an order with discountFlag 1 also uses up the next detail id and
            // log index. Example: lines A, B (with discount) and C get log indexes 1, 2 and 4,
            // index 3 being B's discount line.
            if (so.discountFlag == 1 && d.discount > 0) {
                ids.generateId("SALE_ORDER_DETAIL");
                logIndex++;
            }
            d.orderDate = so.orderDate;
            d.staffId = so.staffId;
            d.shopId = String.valueOf(so.shopId);
            d.routingId = so.routingId;
            d.createUser = user;
            d.createDate = now;
            d.synState = 0;
            // The DAO insert works on the handle given to it, so the line stays in the caller's
            // transaction.
            detailDao.insert(d);
            // Stock moves only when GlobalInfo.getStockTotalAllowed is 1 and the line has a
            // product; the pair is kept on the line as stockPair, which processOrder reads to give
            // the stock back.
            if (GlobalInfo.getInstance().getStockTotalAllowed() == 1 && d.productId > 0) {
                ItemPair pair = ItemPair.create(order, d);
                // availableQuantity is set to the pair's quantity so that subtractAvailable takes
                // the line's whole amount.
                pair.availableQuantity = pair.quantity;
                item.stockPair = pair;
                // Only van sales ("SO") take quantities off the available stock; other order types
                // only record the pair.
                if ("SO".equals(so.orderType)) {
                    totalDao.subtractAvailable(pair);
                }
            }
        }

        // The order's action record points at the order with OBJECT_TYPE "4" and OBJECT_ID the
        // order id, and starts and ends at the same moment.
        order.paymentInfo.objectType = "4";
        order.paymentInfo.objectId = String.valueOf(so.saleOrderId);
        order.paymentInfo.objectCode = so.orderNumber;
        order.paymentInfo.customerId = String.valueOf(so.customerId);
        order.paymentInfo.staffId = so.staffId;
        order.paymentInfo.shopId = String.valueOf(so.shopId);
        order.paymentInfo.routingId = so.routingId;
        order.paymentInfo.startTime = now;
        order.paymentInfo.endTime = now;
        // insertActionLogRow uses the raw handle, keeping the record inside this transaction;
        // insertRow would commit on its own and might close the handle.
        insertActionLogRow(order.paymentInfo);

        // The customer's last order date is set both on the in-memory routing info and in the
        // CUSTOMER row, again through the raw handle.
        order.routingInfo.customerId = so.customerId;
        order.routingInfo.setLastOrderDate(so.orderDate);
        ContentValues v = new ContentValues();
        v.put("LAST_ORDER", so.orderDate);
        db.update("CUSTOMER", v, "CUSTOMER_ID = ?", new String[]{String.valueOf(so.customerId)});
    }

    /**
     * Writes the same row as insertActionLog but without the start-time default and without a
     * transaction of its own; the caller sets startTime and holds the transaction. Returns
     * SQLiteDatabase.insert's row id, -1 when the row is refused.
     */
    private long insertActionLogRow(UserSession session) {
        session.visitId = new IdGenerator(getDatabase()).generateId("ACTION_LOG");
        ContentValues v = toActionLogValues(session);
        v.put("ACTION_LOG_ID", session.visitId);
        return getDatabase().insert("ACTION_LOG", null, v);
    }

    /**
     * Stores a new order (see storeOrder) in one transaction.
     */
    public SaveResult saveSaleOrder(RouteSheetView order) {
        SaveResult result = new SaveResult();
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return result;
        }
        // success stays false for a closed handle or any exception; on an exception the
        // transaction ends unmarked, so nothing of the order is kept, while ids and numbers
        // already written into the order object stay there.
        try {
            getDatabase().beginTransaction();
            storeOrder(order);
            getDatabase().setTransactionSuccessful();
            result.success = true;
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
        } finally {
            if (getDatabase().inTransaction()) {
                getDatabase().endTransaction();
            }
        }
        return result;
    }

    /**
     * Stores an edited order: its former lines (oldLines) are removed, with their van stock given
     * back for a van sale, and the order is stored again under its id.
     */
    public boolean saveOrderWithDetail(RouteSheetView order, List<PriceDto> oldLines) {
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return false;
        }
        boolean ok = false;
        try {
            getDatabase().beginTransaction();
            // Order matters: the old quantities go back to the van first, then the old lines are
            // deleted, then storeOrder takes the new ones off. Example: a line of 10 units edited
            // to 12 gives +10 then -12, a net -2 on the available stock.
            restoreStock(order.saleConfig.orderType, order.saleConfig.staffId, order.saleConfig.warehouseId, oldLines);
            new SaleOrderDetailDao(getDatabase()).deleteByOrderId(order.saleConfig.saleOrderId);
            storeOrder(order);
            getDatabase().setTransactionSuccessful();
            ok = true;
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
        } finally {
            if (getDatabase().inTransaction()) {
                getDatabase().endTransaction();
            }
        }
        return ok;
    }

    /**
     * Gives the lines' quantities back to the van's available stock (van sales only).
     */
    private void restoreStock(String orderType, int staffId, int warehouseId, List<PriceDto> lines) {
        // Returns at once unless the order is a van sale and stock totals are on, the same
        // conditions under which storeOrder subtracted.
        if (!"SO".equals(orderType) || GlobalInfo.getInstance().getStockTotalAllowed() != 1) {
            return;
        }
        StockTotalDao totalDao = new StockTotalDao(getDatabase());
        for (PriceDto line : lines) {
            if (line.productId <= 0) {
                continue;
            }
            ItemPair pair = new ItemPair();
            // The stock row is addressed as object type 2 with the staff id as object.
            pair.objectType = 2;
            pair.objectId = staffId;
            pair.productId = line.productId;
            pair.quantity = 0;
            // Units to give back are totalQuantity when positive, otherwise units plus packages
            // times the conversion factor: quantity 3 and 2 packages of 12 give 27. quantity stays
            // 0, so only the available figure changes.
            pair.availableQuantity = line.totalQuantity > 0 ? line.totalQuantity
                    : line.quantity + line.quantityPackage * line.convfact;
            pair.updateUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
            pair.updateDate = DateUtils.getCurrentDateTime();
            totalDao.addQuantitiesAudited(pair);
        }
    }

    /**
     * A server statement deleting every detail row of the order: type DELETE, no columns to set
     * and one WHERE parameter on SALE_ORDER_ID.
     */
    private static JsonMap deleteDetailsStatement(long saleOrderId) {
        JsonMap json = new JsonMap();
        json.put("type", BaseDto.OperationType.DELETE);
        json.put("tableName", "SALE_ORDER_DETAIL");
        JsonList where = new JsonList();
        where.add(ViewUtils.buildParam("SALE_ORDER_ID", saleOrderId, null));
        json.put("listParam", new JsonList());
        json.put("listWhereParam", where);
        return json;
    }

    /**
     * The statements of an edited order that goes with a purchase order: the header, its former
     * lines removed and its lines inserted again.
     */
    public JsonList buildOrderMessageSimple(RouteSheetView order, List<PriceDto> oldLines) {
        // The server applies the statements in list order: the header update, the delete of all
        // old lines, then one insert per sold line and per return line.
        JsonList list = new JsonList();
        list.add(order.saleConfig.buildUpdateQuery());
        list.add(deleteDetailsStatement(order.saleConfig.saleOrderId));
        for (ProductPriceStock item : order.sellItems) {
            list.add(item.detail.buildInsertRequest());
        }
        for (ProductPriceStock item : order.returnItems) {
            list.add(item.detail.buildInsertRequest());
        }
        return list;
    }

    /**
     * Cancels a stored order (APPROVED 3), gives its van stock back and stores the action record of
     * the change.
     */
    public boolean confirmOrder(OrderItem order, List<PriceDto> lines, UserSession action) {
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return false;
        }
        boolean ok = false;
        try {
            getDatabase().beginTransaction();
            // The stored header is read again, so the stock goes back for the order type, staff
            // and warehouse actually stored; without a stored order nothing is written and false
            // is returned.
            SaleConfig so = new OrderDao(getDatabase()).getOrder(order.saleOrder.saleOrderId);
            if (so != null) {
                new OrderDao(getDatabase()).updateApproved(so.saleOrderId, 3);
                restoreStock(so.orderType, so.staffId, so.warehouseId, lines);
                // The action record starts now when no start time is set, ends at the same moment
                // and takes the order's shop.
                if (StringUtils.isNullOrEmpty(action.startTime)) {
                    action.startTime = DateUtils.getCurrentDateTime();
                }
                action.endTime = action.startTime;
                action.shopId = String.valueOf(so.shopId);
                insertActionLogRow(action);
                getDatabase().setTransactionSuccessful();
                ok = true;
            }
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
        } finally {
            if (getDatabase().inTransaction()) {
                getDatabase().endTransaction();
            }
        }
        return ok;
    }

    /**
     * The statements of a cancelled order: the order's APPROVED 3, the van stock given back and the
     * action record.
     */
    public JsonList buildOrderMessage(OrderItem order, List<PriceDto> lines, UserSession action) {
        // Server-side counterpart of confirmOrder: the APPROVED 3 update keyed by SALE_ORDER_ID,
        // one restore request per line with a product for a van sale with stock totals on, then
        // the action record. The units go into pair.quantity here, worked out as in restoreStock.
        JsonList list = new JsonList();
        JsonMap json = new JsonMap();
        json.put("type", BaseDto.OperationType.UPDATE);
        json.put("tableName", "SALE_ORDER");
        JsonList params = new JsonList();
        params.add(ViewUtils.buildParam("APPROVED", 3, null));
        params.add(ViewUtils.buildParam("UPDATE_USER", GlobalInfo.getInstance().getProfile().getUserInfo().userName, null));
        params.add(ViewUtils.buildParam("UPDATE_DATE", DateUtils.getCurrentDateTime(), null));
        json.put("listParam", params);
        JsonList where = new JsonList();
        where.add(ViewUtils.buildKeyParam("SALE_ORDER_ID", order.saleOrder.saleOrderId, null));
        json.put("listWhereParam", where);
        list.add(json);
        // The stored header decides whether stock statements are added; a missing order leaves
        // only the update and the action record.
        SaleConfig so = new OrderDao(getDatabase()).getOrder(order.saleOrder.saleOrderId);
        if (so != null && "SO".equals(so.orderType) && GlobalInfo.getInstance().getStockTotalAllowed() == 1) {
            for (PriceDto line : lines) {
                if (line.productId <= 0) {
                    continue;
                }
                ItemPair pair = new ItemPair();
                pair.objectType = 2;
                pair.objectId = so.staffId;
                pair.productId = line.productId;
                pair.quantity = line.totalQuantity > 0 ? line.totalQuantity
                        : line.quantity + line.quantityPackage * line.convfact;
                pair.updateUser = GlobalInfo.getInstance().getProfile().getUserInfo().userName;
                pair.updateDate = DateUtils.getCurrentDateTime();
                list.add(pair.buildRestoreRequest());
            }
        }
        list.add(action.buildOrderMap());
        return list;
    }

    /**
     * Stores the return of a stored order: a new order of type 0 ("CO", refundType as its source)
     * made from the order's lines and pointing at it, with the stock given back.
     */
    public boolean processOrder(RouteSheetView orders, OrderItem order, int refundType) {
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return false;
        }
        boolean ok = false;
        try {
            getDatabase().beginTransaction();
            // The header becomes a new order in place: the old id moves to fromSaleOrderId, and
            // id, number, dates and sync id are cleared so storeOrder generates new ones.
            // orderType "CO" is not "SO", so storeOrder takes nothing off the stock.
            SaleConfig so = orders.saleConfig;
            so.fromSaleOrderId = so.saleOrderId;
            so.saleOrderId = 0;
            so.orderNumber = null;
            so.createDate = null;
            so.orderDate = null;
            so.syncId = null;
            so.type = 0;
            so.orderType = "CO";
            so.orderSource = refundType;
            so.approved = 0;
            storeOrder(orders);
            StockTotalDao totalDao = new StockTotalDao(getDatabase());
            // storeOrder left a stockPair on each sold line with a product when stock totals are
            // on; its whole quantity is added back with an audit entry. Return lines get no such
            // add-back.
            for (ProductPriceStock item : orders.sellItems) {
                if (item.stockPair != null) {
                    item.stockPair.availableQuantity = item.stockPair.quantity;
                    totalDao.addQuantitiesAudited(item.stockPair);
                }
            }
            getDatabase().setTransactionSuccessful();
            ok = true;
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
        } finally {
            if (getDatabase().inTransaction()) {
                getDatabase().endTransaction();
            }
        }
        return ok;
    }

    /**
     * The statements of a returned order (see RouteSheetView.buildReturnPacket).
     */
    public JsonList buildOrderMessageFull(RouteSheetView orders, OrderItem order, int refundType) {
        return orders.buildReturnPacket();
    }

    /**
     * Customers on a staff's routing (active routing customers) without a sale order of that staff
     * since fromDate ("yyyy-MM-dd"), by visit order, one page of 5 (page 1 first).
     */
    public CustomerInfoDto getCustomersWithoutOrders(String staffId, int routingId, String fromDate, int page) {
        CustomerInfoDto result = new CustomerInfoDto();
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return result;
        }
        String from = "FROM ROUTING_CUSTOMER RC JOIN CUSTOMER C ON C.CUSTOMER_ID = RC.CUSTOMER_ID"
                + " WHERE RC.ROUTING_ID = ? AND RC.STATUS = 1 AND C.STATUS = 1"
                + " AND NOT EXISTS (SELECT 1 FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = C.CUSTOMER_ID"
                + " AND SO.STAFF_ID = ? AND SUBSTR(SO.ORDER_DATE, 1, 10) >= ?)";
        // The same FROM and WHERE text and the same three arguments serve the count and the page,
        // so both see the same set of customers.
        String[] args = new String[]{String.valueOf(routingId), staffId, fromDate};
        Cursor c = null;
        try {
            c = getDatabase().rawQuery("SELECT COUNT(*) " + from, args);
            if (c.moveToFirst()) {
                result.totalCount = c.getInt(0);
            }
            c.close();
            // The offset is (page - 1) * 5 with a page below 1 read as 1: page 3 gives OFFSET 10.
            // Rows are ordered by visit order, then name.
            c = getDatabase().rawQuery("SELECT C.CUSTOMER_ID, C.CUSTOMER_CODE, C.SHORT_CODE, C.CUSTOMER_NAME,"
                    + " C.HOUSENUMBER, C.STREET, C.ADDRESS, RC.ROUTING_ID " + from
                    + " ORDER BY RC.SEQ, C.CUSTOMER_NAME LIMIT 5 OFFSET ?",
                    new String[]{args[0], args[1], args[2], String.valueOf((Math.max(page, 1) - 1) * 5)});
            while (c.moveToNext()) {
                CustomerDetailModel item = new CustomerDetailModel();
                item.customer.customerId = c.getLong(0);
                item.customer.customerCode = c.getString(1);
                item.customer.shortCode = c.getString(2);
                item.customer.customerName = c.getString(3);
                item.customer.houseNumber = c.getString(4);
                item.customer.street = c.getString(5);
                item.customer.address = c.getString(6);
                item.routingId = c.getLong(7);
                result.customerList.add(item);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // currentPage repeats the page asked for, even when it was 0 or negative.
        result.currentPage = page;
        return result;
    }

    // ------------------------------------------------------------------ order lists

    private static final int PAGE_SIZE = 20;

    /**
     * The "limit a,b" / "limit n offset m" text a screen sends as its page, read as [limit,
     * offset]; null when there is none.
     */
    private static int[] parseLimit(String page) {
        if (StringUtils.isNullOrEmpty(page)) {
            return null;
        }
        // The "a,b" form is read as offset a and limit b, as in LIMIT offset, count: "limit 40,20"
        // gives [20, 40]. Otherwise "limit 10 offset 30" gives [10, 30] and "limit 10" gives [10,
        // 0]; text with neither gives null and the query is not paged.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\s*,\\s*(\\d+)").matcher(page);
        if (m.find()) {
            return new int[]{Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1))};
        }
        m = java.util.regex.Pattern.compile("limit\\s+(\\d+)(?:\\s+offset\\s+(\\d+))?",
                java.util.regex.Pattern.CASE_INSENSITIVE).matcher(page);
        if (m.find()) {
            return new int[]{Integer.parseInt(m.group(1)), m.group(2) == null ? 0 : Integer.parseInt(m.group(2))};
        }
        return null;
    }

    /**
     * A page of a salesman's sale orders with their customers (bundle: INTENT_FIND_ORDER_STAFFID,
     * INTENT_FIND_ORDER_SHOP_ID, TO_DATE, intentFindOrderCustomerInfo, INTENT_FIND_ORDER_STATUS,
     * page): the page and the number of orders matching.
     */
    public Pair<OrderListData, Integer> getFindOrderPage(Bundle bundle) {
        OrderListData data = new OrderListData();
        StringBuilder where = new StringBuilder(" WHERE so.STAFF_ID = ? AND so.SHOP_ID = ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(bundle.getString("INTENT_FIND_ORDER_STAFFID"));
        args.add(bundle.getString("INTENT_FIND_ORDER_SHOP_ID"));
        String toDate = bundle.getString("TO_DATE");
        // Only the day of TO_DATE is matched, both sides cut to their first ten characters.
        if (!StringUtils.isNullOrEmpty(toDate)) {
            where.append(" AND substr(so.ORDER_DATE, 1, 10) = substr(?, 1, 10)");
            args.add(toDate);
        }
        String customer = bundle.getString("intentFindOrderCustomerInfo");
        if (!StringUtils.isNullOrEmpty(customer)) {
            where.append(" AND (upper(c.CUSTOMER_CODE) LIKE upper(?) ESCAPE '^' OR upper(c.NAME_TEXT) LIKE upper(?) ESCAPE '^')");
            // The search text is normalized and LIKE-escaped with '^' as the escape character,
            // then wrapped in % so it matches anywhere in the code or the normalized name.
            String like = "%" + StringUtils.escapeLike(StringUtils.normalizeSearchText(customer)) + "%";
            args.add(like);
            args.add(like);
        }
        String status = bundle.getString("INTENT_FIND_ORDER_STATUS");
        // No status or "-1" means all states; otherwise status has to be 0 to 6 and picks one
        // condition from the array.
        if (!StringUtils.isNullOrEmpty(status) && !"-1".equals(status)) {
            // the list's states (OrderActionListener.STATUS_*) as its rows show them: not sent,
            // waiting, success, sent back for update, wrong, overdue, returned
            String[] states = {"so.SYN_STATE IN (0, 1)", "so.APPROVED = 0 AND so.SYN_STATE = 2",
                    "so.APPROVED = 1 AND so.TYPE = 1 AND so.SYN_STATE = 2", "so.APPROVED = 2",
                    "so.SYN_STATE IN (3, 4)", "so.APPROVED = 4", "so.APPROVED = 1 AND so.TYPE = 0"};
            where.append(" AND ").append(states[Integer.parseInt(status)]);
        }
        String from = " FROM SALE_ORDER so LEFT JOIN CUSTOMER c ON c.CUSTOMER_ID = so.CUSTOMER_ID";
        int total = 0;
        Cursor c = null;
        try {
            // Counts all matching orders and, among them, the ones not yet sent (SYN_STATE 0 or 1)
            // in one pass; the LEFT JOIN keeps orders whose customer is missing locally.
            c = rawQuery2("SELECT COUNT(*), SUM(CASE WHEN so.SYN_STATE IN (0, 1) THEN 1 ELSE 0 END)" + from + where,
                    args.toArray(new String[0]));
            if (c != null && c.moveToFirst()) {
                total = c.getInt(0);
                data.notSentCount = c.getInt(1);
            }
            if (c != null) {
                c.close();
            }
            // A page text parseLimit cannot read gives the whole list, newest first.
            int[] limit = parseLimit(bundle.getString("page"));
            String sql = "SELECT so.SALE_ORDER_ID" + from + where + " ORDER BY so.ORDER_DATE DESC"
                    + (limit == null ? "" : " LIMIT " + limit[0] + " OFFSET " + limit[1]);
            c = rawQuery2(sql, args.toArray(new String[0]));
            OrderDao saleOrderDao = new OrderDao(getDatabase());
            if (c != null && c.moveToFirst()) {
                do {
                    // Each row is reloaded as a full header through OrderDao and gets its customer
                    // with a separate query; an order the DAO cannot read is skipped but stays in
                    // total.
                    SaleConfig so = saleOrderDao.getOrder(c.getLong(0));
                    if (so != null) {
                        OrderItem item = new OrderItem();
                        item.saleOrder = so;
                        CustomerEntity cus = getCustomerById(String.valueOf(so.customerId));
                        if (cus != null) {
                            item.customer = cus;
                        }
                        item.routingCode = so.routingCode;
                        data.items.add(item);
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        data.total = total;
        // The total is returned twice, in data.total and as the pair's second value.
        return new Pair<OrderListData, Integer>(data, total);
    }

    /**
     * A customer's last five sale orders by the staff (bundle: staffId, INTENT_CUSTOMER_ID).
     */
    public ArrayList<OrderSummary> getOrderSummary(Bundle bundle) {
        // bundle.get accepts staffId stored as int or string; a missing one becomes the text
        // "null". Indexes 0 to 5 give the first five orders.
        return loadFeedbacks(String.valueOf(bundle.get("staffId")), bundle.getString("INTENT_CUSTOMER_ID"), 0, 5);
    }

    /**
     * A customer's sale orders by the staff.
     */
    public ArrayList<OrderSummary> getOrderByCode(String staffId, String customerId) {
        // Integer.MAX_VALUE as the upper index reads every order of the customer.
        return loadFeedbacks(staffId, customerId, 0, Integer.MAX_VALUE);
    }

    /**
     * The orders the back office sent back to the staff (APPROVED 2), newest first.
     */
    public ArrayList<OrderSummary> getOrderById(int staffId) {
        ArrayList<OrderSummary> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = rawQuery2("SELECT SALE_ORDER_ID, ORDER_DATE, ORDER_NUMBER, TOTAL, SKU FROM SALE_ORDER"
                    + " WHERE STAFF_ID = ? AND APPROVED = 2 ORDER BY ORDER_DATE DESC", new String[]{String.valueOf(staffId)});
            if (c != null && c.moveToFirst()) {
                do {
                    list.add(OrderSummary.fromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Clears the local data the server has already taken: sent sync logs and removed problems.
     */
    public void removeData(Bundle bundle) {
        // Runs cleanupFeedback and drops its result.
        cleanupFeedback();
    }

    // ------------------------------------------------------------------ products and stock

    /**
     * The products a pre-sale order can take (see ProductDao.searchProducts, "IN").
     */
    public ResultList getInStock(Bundle bundle) {
        // "IN" selects ProductDao's pre-sale search.
        return new ProductDao(getDatabase()).searchProducts(bundle, "IN");
    }

    /**
     * The products a van sale can take (see ProductDao.searchProducts, "SO").
     */
    public ResultList getSoStock(Bundle bundle) {
        // "SO" selects ProductDao's van-sale search.
        return new ProductDao(getDatabase()).searchProducts(bundle, "SO");
    }

    /**
     * A page of the shop's products with their stock (bundle: page, GET_TOTAL_PAGE,
     * intentSearchProductInfo, shopId).
     */
    public ResultList getOrderByBundle(Bundle bundle) {
        // page defaults to 1 and GET_TOTAL_PAGE to 0 when absent from the bundle.
        return new ProductDao(getDatabase()).searchStockProducts(bundle.getInt("page", 1),
                bundle.getInt("GET_TOTAL_PAGE"), bundle.getString("intentSearchProductInfo"), bundle.getString("shopId"));
    }

    /**
     * The codes and names a product search box offers (see SaleOrderDetailDao.searchStockProducts).
     */
    public ProductStockView getOrderInfo(Bundle bundle) {
        return new SaleOrderDetailDao(getDatabase()).searchStockProducts(bundle);
    }

    /**
     * All the products.
     */
    public ResultList getStaffInfoSummary() {
        ResultList result = new ResultList();
        for (ProductDto product : new ProductDao(getDatabase()).findAll()) {
            result.addItem(product);
        }
        // There is no paging, so the count is the number of products returned.
        result.setCount(result.items.size());
        return result;
    }

    /**
     * What the staff ordered of a product this month: the product's sale months (units, amount).
     */
    public ArrayList<MonthlySale> getCustomerOrderInfo(String productId) {
        ArrayList<MonthlySale> list = new ArrayList<>();
        Cursor c = null;
        try {
            // The window starts on the first day of this month, so at most one group. quantity
            // sums units as QUANTITY + QUANTITY_PACKAGE * CONVFACT per line: 3 units and 2
            // packages of 12 give 27. Only TYPE 1 orders of the logged-in staff count, approved or
            // not.
            c = rawQuery2("SELECT CAST(strftime('%m', so.ORDER_DATE) AS INTEGER) AS sale_month, SUM(sod.AMOUNT) AS amount,"
                            + " SUM(sod.QUANTITY + sod.QUANTITY_PACKAGE * sod.CONVFACT) AS quantity"
                            + " FROM SALE_ORDER_DETAIL sod JOIN SALE_ORDER so ON so.SALE_ORDER_ID = sod.SALE_ORDER_ID"
                            + " WHERE sod.PRODUCT_ID = ? AND so.STAFF_ID = ? AND so.TYPE = 1"
                            + " AND substr(so.ORDER_DATE, 1, 10) >= ? GROUP BY strftime('%Y-%m', so.ORDER_DATE)",
                    new String[]{productId, String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId),
                            DateUtils.getMonthStartDate("yyyy-MM-dd", 0)});
            if (c != null && c.moveToFirst()) {
                do {
                    MonthlySale sale = new MonthlySale();
                    sale.loadFromCursor(c);
                    // quantity is read separately by its column name after loadFromCursor.
                    sale.quantity = c.getLong(c.getColumnIndex("quantity"));
                    list.add(sale);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The VAT rates of the shop's prices.
     */
    public ArrayList<String> queryVatList(Bundle bundle) {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Distinct VAT values of the user's shop as text, in SQLite's order of the stored
            // values; prices without VAT are left out.
            c = rawQuery2("SELECT DISTINCT VAT FROM PRICE WHERE SHOP_ID = ? AND STATUS = 1 AND VAT IS NOT NULL ORDER BY VAT",
                    new String[]{GlobalInfo.getInstance().getProfile().getUserInfo().shopId});
            if (c != null && c.moveToFirst()) {
                do {
                    list.add(c.getString(0));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The shop's products priced with a VAT rate: [product code, product name, price].
     */
    public ArrayList<String[]> findVatPrice(String vatPercent) {
        ArrayList<String[]> list = new ArrayList<>();
        Cursor c = null;
        try {
            // vatPercent must equal the stored VAT value; all three fields are read as text, the
            // price included.
            c = rawQuery2("SELECT p.PRODUCT_CODE, p.PRODUCT_NAME, pr.PRICE FROM PRICE pr JOIN PRODUCT p ON p.PRODUCT_ID = pr.PRODUCT_ID"
                            + " WHERE pr.SHOP_ID = ? AND pr.STATUS = 1 AND pr.VAT = ? ORDER BY p.PRODUCT_CODE",
                    new String[]{GlobalInfo.getInstance().getProfile().getUserInfo().shopId, vatPercent});
            if (c != null && c.moveToFirst()) {
                do {
                    list.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The shop's product categories, for the bills' category filter: [name, PRODUCT_INFO_ID].
     */
    public ArrayList<String[]> findShopCodes(String shopId) {
        ArrayList<String[]> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Only active categories of TYPE 1; each entry is [name, id], the id as text.
            c = rawQuery2("SELECT PRODUCT_INFO_NAME, PRODUCT_INFO_ID FROM PRODUCT_INFO WHERE SHOP_ID = ? AND STATUS = 1 AND TYPE = 1"
                    + " ORDER BY PRODUCT_INFO_NAME", new String[]{shopId});
            if (c != null && c.moveToFirst()) {
                do {
                    list.add(new String[]{c.getString(0), c.getString(1)});
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The day's total bill of a staff member per product: units ordered for delivery (pre-sale,
     * "IN") and sold from the van ("SO"), and the amount. Pages of PAGE_SIZE from 1; code filters
     * by product code or name; sortType, when given, is the category (PRODUCT_INFO_ID) the rows keep.
     */
    public AccumulatedBillData getProductPageData(String shopId, String staffId, int page, boolean getTotal,
                                                  String code, String sortType) {
        AccumulatedBillData data = new AccumulatedBillData();
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT p.PRODUCT_CODE, p.PRODUCT_NAME, pi.PRODUCT_INFO_NAME, p.CONVFACT,");
        // Units split by order type: "IN" goes to PRE_SALE and "SO" to VAN_SALE, both as units
        // plus packages times the conversion factor; AMOUNT sums the lines of every type.
        sql.append(" SUM(CASE WHEN so.ORDER_TYPE = 'IN' THEN sod.QUANTITY + sod.QUANTITY_PACKAGE * sod.CONVFACT ELSE 0 END) AS PRE_SALE,");
        sql.append(" SUM(CASE WHEN so.ORDER_TYPE = 'SO' THEN sod.QUANTITY + sod.QUANTITY_PACKAGE * sod.CONVFACT ELSE 0 END) AS VAN_SALE,");
        sql.append(" SUM(sod.AMOUNT) AS AMOUNT");
        sql.append(" FROM SALE_ORDER so JOIN SALE_ORDER_DETAIL sod ON sod.SALE_ORDER_ID = so.SALE_ORDER_ID");
        sql.append(" JOIN PRODUCT p ON p.PRODUCT_ID = sod.PRODUCT_ID");
        sql.append(" LEFT JOIN PRODUCT_INFO pi ON pi.PRODUCT_INFO_ID = p.CAT_ID");
        // Cancelled orders (APPROVED 3, the state confirmOrder writes) are left out; only today's
        // TYPE 1 orders of the staff count.
        sql.append(" WHERE so.SHOP_ID = ? AND so.STAFF_ID = ? AND so.TYPE = 1 AND so.APPROVED <> 3");
        args.add(shopId);
        args.add(staffId);
        sql.append(" AND substr(so.ORDER_DATE, 1, 10) = ?");
        args.add(DateUtils.getCurrentDate("yyyy-MM-dd"));
        if (!StringUtils.isNullOrEmpty(code)) {
            String like = "%" + StringUtils.escapeLike(StringUtils.normalizeSearchText(code)) + "%";
            sql.append(" AND (upper(p.PRODUCT_CODE) LIKE upper(?) ESCAPE '^' OR upper(p.PRODUCT_NAME_TEXT) LIKE upper(?) ESCAPE '^')");
            args.add(like);
            args.add(like);
        }
        if (!StringUtils.isNullOrEmpty(sortType)) {
            sql.append(" AND p.CAT_ID = ?");
            args.add(sortType);
        }
        // One row per product; the count below wraps this grouped query, so the total is the
        // number of products, not of lines.
        sql.append(" GROUP BY p.PRODUCT_ID");
        String[] a = args.toArray(new String[0]);
        Cursor c = null;
        try {
            if (getTotal) {
                c = rawQuery2("SELECT COUNT(*) FROM (" + sql + ")", a);
                if (c != null && c.moveToFirst()) {
                    data.setTotal(c.getInt(0));
                }
                if (c != null) {
                    c.close();
                }
            }
            // ORDER BY and LIMIT are appended after the count so the count sees the whole set;
            // page 2 gives OFFSET 20.
            sql.append(" ORDER BY p.PRODUCT_CODE");
            sql.append(" LIMIT " + PAGE_SIZE + " OFFSET " + (Math.max(page, 1) - 1) * PAGE_SIZE);
            c = rawQuery2(sql.toString(), a);
            if (c != null && c.moveToFirst()) {
                do {
                    BillProductItem item = new BillProductItem();
                    item.productCode = c.getString(0);
                    item.productName = c.getString(1);
                    item.category = c.getString(2);
                    item.convfact = c.getInt(3);
                    item.preSaleCount = c.getLong(4);
                    item.vanSaleCount = c.getLong(5);
                    item.amount = c.getDouble(6);
                    data.getItems().add(item);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }

    /**
     * A page of the promotion programmes in force for the shop, the staff or his group
     * (PROMOTION_GROUP_MAP), matching keyword by code or name and overlapping [from, to].
     */
    public PromotionProgramList searchPromotionData(String shopId, String staffId, String groupId, boolean getTotal,
                                                    int page, String keyword, String from, String to) {
        PromotionProgramList list = new PromotionProgramList();
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT pp.PROMOTION_PROGRAM_ID AS promotion_program_id, pp.PROMOTION_PROGRAM_CODE AS promotion_program_code,");
        sql.append(" pp.PROMOTION_PROGRAM_NAME AS promotion_program_name, pp.DESCRIPTION AS description,");
        sql.append(" pp.FROM_DATE AS from_date, pp.TO_DATE AS to_date FROM PROMOTION_PROGRAM pp");
        // A programme mapped several ways would repeat, which DISTINCT removes.
        sql.append(" JOIN PROMOTION_GROUP_MAP pgm ON pgm.PROMOTION_PROGRAM_ID = pp.PROMOTION_PROGRAM_ID AND pgm.STATUS = 1");
        // GROUP_TYPE 1 is compared with the shop id, 2 with the staff id and 3 with the group id,
        // in the order the arguments are added.
        sql.append(" WHERE pp.STATUS = 1 AND ((pgm.GROUP_TYPE = 1 AND pgm.GROUP_ID = ?) OR (pgm.GROUP_TYPE = 2 AND pgm.GROUP_ID = ?)");
        sql.append(" OR (pgm.GROUP_TYPE = 3 AND pgm.GROUP_ID = ?))");
        args.add(shopId);
        args.add(staffId);
        args.add(groupId);
        if (!StringUtils.isNullOrEmpty(keyword)) {
            // The keyword is LIKE-escaped but not normalized, unlike the customer searches.
            String like = "%" + StringUtils.escapeLike(keyword) + "%";
            sql.append(" AND (upper(pp.PROMOTION_PROGRAM_CODE) LIKE upper(?) ESCAPE '^' OR upper(pp.PROMOTION_PROGRAM_NAME) LIKE upper(?) ESCAPE '^')");
            args.add(like);
            args.add(like);
        }
        // Overlap test: the programme starts on or before to and, when from is given, ends on or
        // after from or has no end date. Example: a search over days 1 to 10 of a month keeps a
        // programme running days 8 to 20.
        if (!StringUtils.isNullOrEmpty(to)) {
            sql.append(" AND substr(pp.FROM_DATE, 1, 10) <= substr(?, 1, 10)");
            args.add(to);
        }
        if (!StringUtils.isNullOrEmpty(from)) {
            sql.append(" AND (pp.TO_DATE IS NULL OR pp.TO_DATE = '' OR substr(pp.TO_DATE, 1, 10) >= substr(?, 1, 10))");
            args.add(from);
        }
        String[] a = args.toArray(new String[0]);
        Cursor c = null;
        try {
            if (getTotal) {
                c = rawQuery2("SELECT COUNT(*) FROM (" + sql + ")", a);
                if (c != null && c.moveToFirst()) {
                    list.setTotal(c.getInt(0));
                }
                if (c != null) {
                    c.close();
                }
            }
            // Newest start first, PAGE_SIZE (20) rows from page 1; a page below 1 is read as 1.
            sql.append(" ORDER BY pp.FROM_DATE DESC LIMIT " + PAGE_SIZE + " OFFSET " + (Math.max(page, 1) - 1) * PAGE_SIZE);
            c = rawQuery2(sql.toString(), a);
            if (c != null && c.moveToFirst()) {
                do {
                    PromotionProgram program = new PromotionProgram();
                    program.loadFromCursor(c);
                    list.getItems().add(program);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The promotion programmes of the user's shop and group (VRH.searchPromotions).
     */
    public PromotionProgramList getPaymentList(String shopId, String staffId, boolean getTotal, int page,
                                               String keyword, String from, String to) {
        // The group id comes from the logged-in profile; the other arguments are passed through.
        return searchPromotionData(shopId, staffId, GlobalInfo.getInstance().getProfile().getUserInfo().groupId,
                getTotal, page, keyword, from, to);
    }

    /**
     * The promotions an order earns (action 189). Each sold line names the programme in force for
     * it (programCode, from the product list); the programme's rule for that product
     * (PROMOTION_PROGRAM_DETAIL) applies once per full SALE_QTY sold: a percent off the line, an
     * amount off, or FREE_QTY of a free product. Key 1 holds the promotion lines, key 10 the free
     * products that have no price.
     */
    public SortedMap<Long, ArrayList<ProductPriceStock>> calculateOrder(RouteSheetView order) {
        ArrayList<ProductPriceStock> lines = new ArrayList<>();
        ArrayList<ProductPriceStock> noPrice = new ArrayList<>();
        for (ProductPriceStock sold : order.sellItems) {
            PriceDto d = sold.detail;
            // A sold line without a programme code earns nothing and makes no query.
            if (StringUtils.isNullOrEmpty(d.programCode)) {
                continue;
            }
            Cursor c = null;
            try {
                // PRODUCT and PRICE are LEFT JOINed on the free product so that a discount rule,
                // which has none, still returns a row. Only the first row is read, so a product
                // with several active PRICE rows takes whichever SQLite returns first.
                c = rawQuery2("SELECT pp.PROMOTION_PROGRAM_ID, pp.TYPE, pp.PROMOTION_PROGRAM_NAME, ppd.SALE_QTY,"
                        + " ppd.DISCOUNT_PERCENT, ppd.DISCOUNT_AMOUNT, ppd.FREE_PRODUCT_ID, ppd.FREE_QTY, p.PRODUCT_CODE,"
                        + " p.PRODUCT_NAME, p.CONVFACT, pr.PRICE FROM PROMOTION_PROGRAM pp JOIN PROMOTION_PROGRAM_DETAIL ppd"
                        + " ON ppd.PROMOTION_PROGRAM_ID = pp.PROMOTION_PROGRAM_ID"
                        + " LEFT JOIN PRODUCT p ON p.PRODUCT_ID = ppd.FREE_PRODUCT_ID"
                        + " LEFT JOIN PRICE pr ON pr.PRODUCT_ID = ppd.FREE_PRODUCT_ID AND pr.STATUS = 1"
                        + " WHERE pp.PROMOTION_PROGRAM_CODE = ? AND ppd.PRODUCT_ID = ?",
                        new String[]{d.programCode, String.valueOf(d.productId)});
                // continue inside try still runs the finally block, which closes the cursor.
                if (c == null || !c.moveToFirst()) {
                    continue;
                }
                // Example: 5 units and 2 packages of 12 give 29 units; with SALE_QTY 10, times is
                // 2. A SALE_QTY of 0 or null makes times 1, and fewer units than SALE_QTY make 0,
                // which skips the line.
                int units = d.quantity + d.quantityPackage * d.convfact;
                int times = c.getDouble(3) > 0 ? (int) (units / c.getDouble(3)) : 1;
                if (times <= 0) {
                    continue;
                }
                ProductPriceStock line = new ProductPriceStock();
                line.promotionId = c.getLong(0);
                line.promotionProgram.code = d.programCode;
                line.promotionProgram.name = c.getString(2);
                line.productName = c.getString(2);
                PriceDto p = line.detail;
                p.productKind = 1;
                p.programType = 2;
                p.isFreeItem = 1;
                p.programCode = d.programCode;
                p.programeTypeCode = c.getString(1);
                p.fromProductId = d.productId;
                // A free product id selects the free-goods case; otherwise a positive percent
                // selects the percent case, and anything else is an amount off.
                if (!c.isNull(6)) {
                    // free goods
                    line.promotionType = 1;
                    line.rowType = 1;
                    p.productId = c.getInt(6);
                    // The free quantity is times * FREE_QTY, truncated: times 2 and FREE_QTY 1
                    // give 2 free units, which is also the line's cap.
                    p.quantity = (int) (times * c.getDouble(7));
                    p.maxQuantityFree = p.quantity;
                    line.realDelivery = String.valueOf(p.quantity);
                    line.productCode = c.getString(8);
                    line.productName = c.getString(9);
                    line.convfact = c.getInt(10);
                    p.convfact = line.convfact;
                    // A free product without an active price goes under key 10 and also stays in
                    // the key-1 list.
                    if (c.isNull(11)) {
                        noPrice.add(line);
                    } else {
                        p.price = c.getDouble(11);
                    }
                } else if (c.getDouble(4) > 0) {
                    // a percent of the sold line (the order screen works out the amount)
                    line.promotionType = 3;
                    line.rowType = 3;
                    // Percent lines copy the sold line's amount and leave the discount amount to
                    // the order screen.
                    p.amount = d.amount;
                    p.discountRate = c.getDouble(4);
                    p.discountPercent = p.discountRate;
                } else {
                    line.promotionType = 2;
                    line.rowType = 2;
                    // The amount off scales with times: times 2 and DISCOUNT_AMOUNT 5000 give
                    // 10000, also stored as the line's cap.
                    p.discountValue = times * c.getDouble(5);
                    p.discount = p.discountValue;
                    p.maxAmountFree = p.discountValue;
                }
                lines.add(line);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // A TreeMap, so the keys iterate 1 then 10; both keys are always present, possibly with
        // empty lists.
        SortedMap<Long, ArrayList<ProductPriceStock>> result = new TreeMap<>();
        result.put(1L, lines);
        result.put(10L, noPrice);
        return result;
    }

    /**
     * Writes an order's header (note, delivery, totals) again.
     */
    public void updateSaleOrder(RouteSheetView order) {
        // Writes the header alone through OrderDao; lines and stock stay as stored.
        new OrderDao(getDatabase()).saveOrder(order.saleConfig, 0);
    }

    // ------------------------------------------------------------------ customers of supervisors

    /**
     * The staff members a supervisor follows in a group (STAFF.STAFF_OWNER_ID), with their routing
     * today and today's visit figures.
     */
    public RouteList getCustomerPage(int shopId, String staffOwnerId, String groupId) {
        // All staff are listed; groupId narrows them to one group unless it is empty or "0".
        return getShopCustomers(shopId, staffOwnerId, true, groupId);
    }

    /**
     * As getCustomerPage; with isAll false only the staff who visited someone today.
     */
    public RouteList getShopCustomers(int shopId, String staffOwnerId, boolean isAll, String groupId) {
        RouteList list = new RouteList();
        // Every figure below is for today, compared with the first ten characters of each stored
        // time.
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT st.STAFF_ID, st.STAFF_CODE, st.STAFF_NAME, st.MOBILEPHONE, st.SHOP_ID,");
        // The staff's routing is taken from an active VISIT_PLAN row (STATUS 0 or 1) that has not
        // ended before today.
        sql.append(" (SELECT r.ROUTING_ID FROM VISIT_PLAN vp JOIN ROUTING r ON r.ROUTING_ID = vp.ROUTING_ID");
        sql.append("   WHERE vp.STAFF_ID = st.STAFF_ID AND vp.STATUS IN (0, 1) AND (vp.TO_DATE IS NULL OR vp.TO_DATE = ''");
        sql.append("   OR substr(vp.TO_DATE, 1, 10) >= ?) LIMIT 1) AS ROUTING_ID,");
        // Each args.add follows the subquery whose ? it fills, so the arguments stay in
        // placeholder order; moving a column means moving its add with it.
        args.add(today);
        sql.append(" (SELECT COUNT(DISTINCT al.CUSTOMER_ID) FROM ACTION_LOG al WHERE al.STAFF_ID = st.STAFF_ID");
        // Visits are ACTION_LOG rows of OBJECT_TYPE 0 or 1; VISITED counts distinct customers, the
        // other figures count rows.
        sql.append("   AND al.OBJECT_TYPE IN (0, 1) AND substr(al.START_TIME, 1, 10) = ?) AS VISITED,");
        args.add(today);
        sql.append(" (SELECT COUNT(*) FROM ACTION_LOG al WHERE al.STAFF_ID = st.STAFF_ID AND al.OBJECT_TYPE IN (0, 1)");
        sql.append("   AND al.IS_OR = 1 AND substr(al.START_TIME, 1, 10) = ?) AS WRONG_ROUTE,");
        args.add(today);
        sql.append(" (SELECT COUNT(*) FROM ACTION_LOG al WHERE al.STAFF_ID = st.STAFF_ID AND al.OBJECT_TYPE IN (0, 1)");
        sql.append("   AND al.END_TIME IS NOT NULL AND substr(al.START_TIME, 1, 10) = ?");
        // Duration in minutes is the difference of the two times in seconds over 60. The bands are
        // under 2, 2 to 30 inclusive and over 30, so an ended visit falls in exactly one; a visit
        // without END_TIME falls in none.
        sql.append("   AND (strftime('%s', al.END_TIME) - strftime('%s', al.START_TIME)) / 60.0 < 2) AS SHORT_VISITS,");
        args.add(today);
        sql.append(" (SELECT COUNT(*) FROM ACTION_LOG al WHERE al.STAFF_ID = st.STAFF_ID AND al.OBJECT_TYPE IN (0, 1)");
        sql.append("   AND al.END_TIME IS NOT NULL AND substr(al.START_TIME, 1, 10) = ?");
        sql.append("   AND (strftime('%s', al.END_TIME) - strftime('%s', al.START_TIME)) / 60.0 > 30) AS LONG_VISITS,");
        args.add(today);
        sql.append(" (SELECT COUNT(*) FROM SALE_ORDER so WHERE so.STAFF_ID = st.STAFF_ID AND so.TYPE = 1");
        sql.append("   AND substr(so.ORDER_DATE, 1, 10) = ?) AS ORDERS,");
        args.add(today);
        sql.append(" (SELECT SUM(so.TOTAL) FROM SALE_ORDER so WHERE so.STAFF_ID = st.STAFF_ID AND so.TYPE = 1");
        sql.append("   AND substr(so.ORDER_DATE, 1, 10) = ?) AS AMOUNT,");
        args.add(today);
        // The last position is packed as lat,lng,time,battery in one column, battery 0 when null,
        // and split again when read.
        sql.append(" (SELECT spl.LAT || ',' || spl.LNG || ',' || spl.CREATE_DATE || ',' || ifnull(spl.BATTERY, 0)");
        sql.append("   FROM STAFF_POSITION_LOG spl WHERE spl.STAFF_ID = st.STAFF_ID ORDER BY spl.CREATE_DATE DESC LIMIT 1) AS POSITION,");
        sql.append(" sg.STAFF_GROUP_ID, sg.STAFF_GROUP_CODE,");
        String[] days = {"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};
        sql.append(" (SELECT COUNT(*) FROM VISIT_PLAN vp JOIN ROUTING_CUSTOMER rc ON rc.ROUTING_ID = vp.ROUTING_ID AND rc.STATUS = 1");
        // The weekday column is picked from the array by DateUtils.getCurrentDayOfWeekIndex, index
        // 0 being MONDAY; PLANNED counts the active routing customers flagged for today.
        sql.append("   AND rc.").append(days[DateUtils.getCurrentDayOfWeekIndex()]).append(" = 1 WHERE vp.STAFF_ID = st.STAFF_ID");
        sql.append("   AND vp.STATUS IN (0, 1) AND (vp.TO_DATE IS NULL OR vp.TO_DATE = '' OR substr(vp.TO_DATE, 1, 10) >= ?)) AS PLANNED,");
        args.add(today);
        sql.append(" (SELECT COUNT(*) FROM ACTION_LOG al WHERE al.STAFF_ID = st.STAFF_ID AND al.OBJECT_TYPE IN (0, 1)");
        // On-route visits are those whose IS_OR is not 1, a null IS_OR included.
        sql.append("   AND ifnull(al.IS_OR, 0) <> 1 AND substr(al.START_TIME, 1, 10) = ?) AS ON_ROUTE,");
        args.add(today);
        sql.append(" (SELECT COUNT(*) FROM ACTION_LOG al WHERE al.STAFF_ID = st.STAFF_ID AND al.OBJECT_TYPE IN (0, 1)");
        sql.append("   AND al.END_TIME IS NOT NULL AND substr(al.START_TIME, 1, 10) = ?");
        sql.append("   AND (strftime('%s', al.END_TIME) - strftime('%s', al.START_TIME)) / 60.0 BETWEEN 2 AND 30) AS MIDDLE_VISITS");
        args.add(today);
        sql.append(" FROM STAFF st LEFT JOIN STAFF_GROUP_DETAIL sgd ON sgd.STAFF_ID = st.STAFF_ID AND sgd.STATUS = 1");
        sql.append(" LEFT JOIN STAFF_GROUP sg ON sg.STAFF_GROUP_ID = sgd.STAFF_GROUP_ID");
        // Only active staff of the shop owned by staffOwnerId; without a group filter the LEFT
        // JOIN gives one row per active group of a staff member.
        sql.append(" WHERE st.STATUS = 1 AND st.SHOP_ID = ? AND st.STAFF_OWNER_ID = ?");
        args.add(String.valueOf(shopId));
        args.add(staffOwnerId);
        if (!StringUtils.isNullOrEmpty(groupId) && !"0".equals(groupId)) {
            sql.append(" AND sgd.STAFF_GROUP_ID = ?");
            args.add(groupId);
        }
        sql.append(" ORDER BY st.STAFF_CODE");
        Cursor c = null;
        try {
            c = rawQuery2(sql.toString(), args.toArray(new String[0]));
            if (c != null && c.moveToFirst()) {
                do {
                    StaffDto staff = new StaffDto();
                    staff.staff.staffId = c.getInt(0);
                    staff.staff.staffCode = c.getString(1);
                    staff.staff.staffName = c.getString(2);
                    staff.staff.phone = c.getString(3);
                    staff.staff.shopId = c.getInt(4);
                    // getLong on a null routing or group id gives 0.
                    staff.routingId = c.getLong(5);
                    staff.visitedCount = c.getInt(6);
                    staff.wrongRouteCount = c.getInt(7);
                    staff.lessThan2MinCount = c.getInt(8);
                    staff.moreThan30MinCount = c.getInt(9);
                    staff.orderCount = c.getInt(10);
                    staff.amount = c.getDouble(11);
                    String position = c.getString(12);
                    if (!StringUtils.isNullOrEmpty(position)) {
                        // Example: the text 10.77,106.69,T,80 with T the stored time gives lat
                        // 10.77, lng 106.69, updateTime T and battery 80.
                        String[] parts = position.split(",");
                        staff.lat = Double.parseDouble(parts[0]);
                        staff.lng = Double.parseDouble(parts[1]);
                        staff.updateTime = parts[2];
                        staff.battery = Double.parseDouble(parts[3]);
                    }
                    staff.setGroupId(c.getLong(13));
                    staff.setGroupCode(c.getString(14));
                    staff.planCount = c.getInt(15);
                    staff.correctRouteCount = c.getInt(16);
                    staff.between2And30MinCount = c.getInt(17);
                    // isAll false keeps only staff who visited at least one customer today.
                    if (isAll || staff.visitedCount > 0) {
                        list.staffList.add(staff);
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The staff members a supervisor follows (bundle: staffId, GROUP_ID) with today's figures.
     */
    public RouteList getStaffShops(String staffId, String groupId) {
        // The shop is the logged-in user's; staffId is the supervisor whose staff are listed.
        return getShopCustomers(parseInt(GlobalInfo.getInstance().getProfile().getUserInfo().shopId), staffId, true,
                groupId);
    }

    /**
     * The customers of the staff a supervisor follows who bought nothing this month (bundle: shopId,
     * staffOwnerId, staffGroupId, staffId, VISIT_PLAN, GET_TOTAL_PAGE, page as "limit n offset m"):
     * with their routing, last order, last month's sales and this month's visits.
     */
    public VisitReport getDetailView(Bundle bundle) {
        VisitReport report = new VisitReport();
        String monthStart = DateUtils.getMonthStartDate("yyyy-MM-dd", 0);
        String lastMonthStart = DateUtils.getMonthStartDate("yyyy-MM-dd", -1);
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT vp.STAFF_ID, c.CUSTOMER_ID, c.CUSTOMER_CODE, c.CUSTOMER_NAME, c.ADDRESS, r.ROUTING_ID, r.ROUTING_NAME,");
        sql.append(" c.LAST_ORDER,");
        sql.append(" (SELECT SUM(so.TOTAL) FROM SALE_ORDER so WHERE so.CUSTOMER_ID = c.CUSTOMER_ID AND so.TYPE = 1");
        // Last month's sales window is from the first day of last month up to, not including, the
        // first day of this month, for TYPE 1 orders of any approval state.
        sql.append("   AND substr(so.ORDER_DATE, 1, 10) >= ? AND substr(so.ORDER_DATE, 1, 10) < ?) AS LAST_MONTH,");
        args.add(lastMonthStart);
        args.add(monthStart);
        sql.append(" (SELECT COUNT(*) FROM ACTION_LOG al WHERE al.CUSTOMER_ID = c.CUSTOMER_ID AND al.OBJECT_TYPE IN (0, 1)");
        sql.append("   AND substr(al.START_TIME, 1, 10) >= ?) AS VISITS");
        args.add(monthStart);
        sql.append(" FROM VISIT_PLAN vp JOIN STAFF st ON st.STAFF_ID = vp.STAFF_ID");
        sql.append(" JOIN ROUTING r ON r.ROUTING_ID = vp.ROUTING_ID");
        sql.append(" JOIN ROUTING_CUSTOMER rc ON rc.ROUTING_ID = vp.ROUTING_ID AND rc.STATUS = 1");
        sql.append(" JOIN CUSTOMER c ON c.CUSTOMER_ID = rc.CUSTOMER_ID AND c.STATUS = 1");
        sql.append(" WHERE vp.STATUS IN (0, 1) AND vp.SHOP_ID = ? AND st.STAFF_OWNER_ID = ?");
        args.add(bundle.getString("shopId"));
        args.add(bundle.getString("staffOwnerId"));
        if (!StringUtils.isNullOrEmpty(bundle.getString("staffId"))) {
            sql.append(" AND vp.STAFF_ID = ?");
            args.add(bundle.getString("staffId"));
        }
        // Keeps customers with no TYPE 1 order this month other than cancelled ones (APPROVED 3).
        sql.append(" AND NOT EXISTS (SELECT 1 FROM SALE_ORDER so WHERE so.CUSTOMER_ID = c.CUSTOMER_ID AND so.TYPE = 1");
        sql.append("   AND so.APPROVED <> 3 AND substr(so.ORDER_DATE, 1, 10) >= ?)");
        args.add(monthStart);
        String[] a = args.toArray(new String[0]);
        Cursor c = null;
        try {
            // The count uses the query as built so far; ORDER BY and LIMIT are added only after
            // it.
            if (bundle.getBoolean("GET_TOTAL_PAGE")) {
                c = rawQuery2("SELECT COUNT(*) FROM (" + sql + ")", a);
                if (c != null && c.moveToFirst()) {
                    report.totalCount = c.getInt(0);
                }
                if (c != null) {
                    c.close();
                }
            }
            sql.append(" ORDER BY vp.STAFF_ID, c.CUSTOMER_NAME");
            // Paging comes from the page text through parseLimit; without a readable one every row
            // is returned.
            int[] limit = parseLimit(bundle.getString("page"));
            if (limit != null) {
                sql.append(" LIMIT " + limit[0] + " OFFSET " + limit[1]);
            }
            c = rawQuery2(sql.toString(), a);
            if (c != null && c.moveToFirst()) {
                do {
                    VisitReport.VisitListener row = new VisitReport.VisitListener();
                    row.staffId = c.getString(0);
                    row.customerId = c.getString(1);
                    row.customerCode = c.getString(2);
                    row.customerName = c.getString(3);
                    row.address = c.getString(4);
                    row.routingId = c.getInt(5);
                    row.route = c.getString(6);
                    row.lastOrder = c.getString(7);
                    row.previousMonthRevenue = c.getDouble(8);
                    row.visitCount = String.valueOf(c.getInt(9));
                    report.customers.add(row);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return report;
    }

    /**
     * For each staff member of a supervisor (bundle: shopId, staffOwnerId): his customers on the
     * routings and how many of them bought this month.
     */
    public CustomerReport getCustomerFull(Bundle bundle) {
        CustomerReport report = new CustomerReport();
        String monthStart = DateUtils.getMonthStartDate("yyyy-MM-dd", 0);
        Cursor c = null;
        try {
            // One row per supervisor of the area manager and sales group: the supervisor's id is
            // the staffOwnerId the row opens, the group code goes where the row shows the group.
            c = rawQuery2("SELECT sup.STAFF_ID, sg.STAFF_GROUP_CODE, sup.STAFF_CODE, sup.STAFF_NAME, sg.STAFF_GROUP_ID, sg.STAFF_GROUP_NAME,"
                            + " COUNT(DISTINCT rc.CUSTOMER_ID) AS TOTAL,"
                            + " COUNT(DISTINCT CASE WHEN EXISTS (SELECT 1 FROM SALE_ORDER so WHERE so.CUSTOMER_ID = rc.CUSTOMER_ID"
                            + "   AND so.TYPE = 1 AND so.APPROVED <> 3 AND substr(so.ORDER_DATE, 1, 10) >= ?) THEN rc.CUSTOMER_ID END) AS PSDS"
                            + " FROM STAFF sup JOIN STAFF st ON st.STAFF_OWNER_ID = sup.STAFF_ID AND st.STATUS = 1"
                            + " JOIN STAFF_GROUP_DETAIL sgd ON sgd.STAFF_ID = st.STAFF_ID AND sgd.STATUS = 1"
                            + " JOIN STAFF_GROUP sg ON sg.STAFF_GROUP_ID = sgd.STAFF_GROUP_ID"
                            + " LEFT JOIN VISIT_PLAN vp ON vp.STAFF_ID = st.STAFF_ID AND vp.STATUS IN (0, 1)"
                            + " LEFT JOIN ROUTING_CUSTOMER rc ON rc.ROUTING_ID = vp.ROUTING_ID AND rc.STATUS = 1"
                            + " WHERE sup.STATUS = 1 AND sup.STAFF_OWNER_ID = ?"
                            + " GROUP BY sup.STAFF_ID, sg.STAFF_GROUP_ID ORDER BY sup.STAFF_CODE, sg.STAFF_GROUP_NAME",
                    new String[]{monthStart, bundle.getString("staffOwnerId")});
            // COUNT(DISTINCT CASE ... END) counts each routing customer once when it has a
            // non-cancelled TYPE 1 sale this month; the CASE gives NULL otherwise, which COUNT
            // skips. Example: 40 distinct customers of whom 25 bought give TOTAL 40 and PSDS 25.
            if (c != null && c.moveToFirst()) {
                do {
                    CustomerReport.CustomerItem item = new CustomerReport.CustomerItem();
                    item.staffOwnerId = c.getLong(0);
                    item.staffName = c.getString(1);
                    item.supervisorCode = c.getString(2);
                    item.supervisorName = c.getString(3);
                    item.staffGroupId = c.getLong(4);
                    item.groupName = c.getString(5);
                    item.totalCustomer = c.getInt(6);
                    item.psdsCustomer = c.getInt(7);
                    report.add(item);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return report;
    }

    // ------------------------------------------------------------------ customer lists

    /**
     * A supervisor's staff and the problem types, as selectable items (bundle: staffOwnerId, shopId;
     * the user's own when absent).
     */
    public SupervisorData getComboData(Bundle bundle) {
        SupervisorData data = new SupervisorData();
        // A null bundle, as getComboDataAll passes, falls back to the logged-in user as the
        // supervisor.
        String owner = bundle == null ? null : bundle.getString("staffOwnerId");
        if (StringUtils.isNullOrEmpty(owner)) {
            owner = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        }
        for (SelectItem staff : getShopData(owner, true).staffs) {
            // the problem screens filter (value) and post (code, as SpinnerItem's id) by the staff id
            staff.value = staff.id;
            staff.code = staff.id;
            data.staffList.add(staff);
        }
        for (ProblemTypeDto type : getCategoriesAll(bundle)) {
            SelectItem item = new SelectItem();
            // Problem types use their code as both id and value.
            item.id = type.code;
            item.name = type.name;
            item.value = type.code;
            data.problemTypes.add(item);
        }
        return data;
    }

    /**
     * getComboData with a null bundle: the logged-in user's own staff and all problem types.
     */
    public SupervisorData getComboDataAll() {
        return getComboData(null);
    }

    /**
     * The staff members of a supervisor (isAll false: only the sales staff).
     */
    public ShopStaffInfo getShopData(String staffOwnerId, boolean isAll) {
        ShopStaffInfo info = new ShopStaffInfo();
        Cursor c = null;
        try {
            c = rawQuery2("SELECT st.STAFF_ID, st.STAFF_CODE, st.STAFF_NAME, st.STAFF_TYPE FROM STAFF st"
                    + " WHERE st.STATUS = 1 AND st.STAFF_OWNER_ID = ?" + (isAll ? "" : " AND st.STAFF_TYPE = 3")
                    + " ORDER BY st.STAFF_CODE", new String[]{staffOwnerId});
            if (c != null && c.moveToFirst()) {
                do {
                    SelectItem item = new SelectItem();
                    // id holds the staff id, value the staff code and name the staff name;
                    // getComboData later sets value and code to the id.
                    item.id = c.getString(0);
                    item.value = c.getString(1);
                    item.name = c.getString(2);
                    item.type = c.getInt(3);
                    info.staffs.add(item);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return info;
    }

    public ShopStaffInfo getShopDetail(Bundle bundle) {
        // An empty staffOwnerId falls back to the logged-in user; every staff type is listed.
        String owner = bundle.getString("staffOwnerId");
        if (StringUtils.isNullOrEmpty(owner)) {
            owner = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        }
        return getShopData(owner, true);
    }

    /**
     * A page (PAGE_SIZE, from 1) of customers: of a shop, matching code or name, of a salesman
     * (staffId, through his routings) when given, with a customer status (state; 0 all).
     */
    private CustomerPage findCustomers(String shopId, String staffId, String name, int state, int page,
                                       boolean withTotal) {
        return findCustomers(shopId, staffId, name, state, page, withTotal, false);
    }

    /**
     * As above; createdBy true takes the customers the staff member created (CREATE_USER_ID)
     * instead of the ones on the staff member's routes.
     */
    private CustomerPage findCustomers(String shopId, String staffId, String name, int state, int page,
                                       boolean withTotal, boolean createdBy) {
        CustomerPage result = new CustomerPage();
        ArrayList<String> args = new ArrayList<>();
        // DISTINCT removes the repeats the routing joins give for a customer on several plans.
        StringBuilder sql = new StringBuilder("SELECT DISTINCT c.* FROM CUSTOMER c");
        // The routing joins apply only to a search by a staff member's routes; with createdBy the
        // staff id filters CREATE_USER_ID instead.
        if (!StringUtils.isNullOrEmpty(staffId) && !createdBy) {
            sql.append(" JOIN ROUTING_CUSTOMER rc ON rc.CUSTOMER_ID = c.CUSTOMER_ID AND rc.STATUS = 1");
            sql.append(" JOIN VISIT_PLAN vp ON vp.ROUTING_ID = rc.ROUTING_ID AND vp.STATUS IN (0, 1) AND vp.STAFF_ID = ?");
            args.add(staffId);
        }
        sql.append(" WHERE c.SHOP_ID = ?");
        // An empty shop id falls back to the logged-in user's shop.
        args.add(StringUtils.isNullOrEmpty(shopId) ? GlobalInfo.getInstance().getProfile().getUserInfo().shopId : shopId);
        if (createdBy) {
            sql.append(" AND c.CREATE_USER_ID = ?");
            args.add(staffId);
        }
        // A non-zero state matches exactly; state 0 keeps all but -1, or for created customers all
        // but -1 and 1.
        if (state != 0) {
            sql.append(" AND c.STATUS = ?");
            args.add(String.valueOf(state));
        } else if (createdBy) {
            // all the states a created customer passes before its approval (1)
            sql.append(" AND c.STATUS NOT IN (-1, 1)");
        } else {
            sql.append(" AND c.STATUS <> -1");
        }
        if (!StringUtils.isNullOrEmpty(name)) {
            String like = "%" + StringUtils.escapeLike(StringUtils.normalizeSearchText(name)) + "%";
            // Matches code, short code or normalized name by substring, each with '^' as the LIKE
            // escape.
            sql.append(" AND (upper(c.CUSTOMER_CODE) LIKE upper(?) ESCAPE '^' OR upper(c.SHORT_CODE) LIKE upper(?) ESCAPE '^'");
            sql.append(" OR upper(c.NAME_TEXT) LIKE upper(?) ESCAPE '^')");
            args.add(like);
            args.add(like);
            args.add(like);
        }
        String[] a = args.toArray(new String[0]);
        Cursor c = null;
        try {
            if (withTotal) {
                c = rawQuery2("SELECT COUNT(*) FROM (" + sql + ")", a);
                if (c != null && c.moveToFirst()) {
                    result.total = c.getInt(0);
                }
                if (c != null) {
                    c.close();
                }
            }
            sql.append(" ORDER BY c.CUSTOMER_NAME");
            // A page of 0 or below returns every row, which getSimilarCustomers and
            // getPromotionInfo ask for with -1.
            if (page > 0) {
                sql.append(" LIMIT " + PAGE_SIZE + " OFFSET " + (page - 1) * PAGE_SIZE);
            }
            c = rawQuery2(sql.toString(), a);
            if (c != null && c.moveToFirst()) {
                do {
                    CustomerDto customer = new CustomerDto();
                    customer.loadFromCursor(c);
                    result.customers.add(customer);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Customers by status (e.g. the new ones waiting for approval): shopId, the customers a salesman
     * created (staffId), code or name, status (0 all), page from 1; key true also counts them.
     */
    public CustomerPage queryDetails(String staffId, String shopId, String name, int state, boolean key, int page) {
        // The count runs on the first page or when key asks for it.
        return findCustomers(shopId, staffId, name, state, page, key || page <= 1, true);
    }

    /**
     * A salesman's customers to pick from (bundle: staffId, shopId, CUSTOMER_NAME, page).
     */
    public CustomerPage getCustomerCombo(Bundle bundle) {
        // staffId may be stored as int or string; an absent one means no staff filter.
        String staffId = bundle.get("staffId") == null ? null : String.valueOf(bundle.get("staffId"));
        int page = bundle.getInt("page", 1);
        // Customers of any status but -1; the count runs on the first page only.
        return findCustomers(bundle.getString("shopId"), staffId, bundle.getString("CUSTOMER_NAME"), 0, page, page <= 1);
    }

    /**
     * Customers of the shop close in name, code or place to the one being made (bundle: CUSTOMER):
     * the same name or code, or within 100 metres.
     */
    public ArrayList<CustomerSimilarDTO> getSimilarCustomers(Bundle bundle) {
        // the screens send the customer being made (CUSTOMER) and list the CustomerSimilarDTO rows
        CustomerDto wanted = (CustomerDto) bundle.getSerializable("CUSTOMER");
        // Name and code are substring searches, so a short name also finds longer names containing
        // it; the code search adds only customers not already listed.
        CustomerPage result = findCustomers(wanted.shopId, null, wanted.customerName, 0, -1, false);
        for (CustomerDto customer : findCustomers(wanted.shopId, null, wanted.customerCode, 0, -1, false).customers) {
            if (!contains(result.customers, customer.customerId)) {
                result.customers.add(customer);
            }
        }
        double lat = wanted.lat;
        double lng = wanted.lng;
        // The position check runs only when both coordinates are positive; it loads every customer
        // of the bundle's shopId and measures each with Location.distanceBetween, in metres.
        if (lat > 0 && lng > 0) {
            CustomerPage near = findCustomers(bundle.getString("shopId"), null, null, 0, -1, false);
            for (CustomerDto customer : near.customers) {
                float[] d = new float[1];
                android.location.Location.distanceBetween(lat, lng, customer.lat, customer.lng, d);
                // Customers 100 metres away or closer are added unless already listed.
                if (d[0] <= 100 && !contains(result.customers, customer.customerId)) {
                    result.customers.add(customer);
                }
            }
        }
        ArrayList<CustomerSimilarDTO> similar = new ArrayList<>();
        for (CustomerDto customer : result.customers) {
            CustomerSimilarDTO row = new CustomerSimilarDTO();
            row.customerCode = customer.customerCode;
            row.customerName = customer.customerName;
            row.address = customer.address;
            row.phoneNumber = customer.phone;
            similar.add(row);
        }
        return similar;
    }

    /**
     * Linear scan by id, used to keep the similar-customer list free of repeats.
     */
    private static boolean contains(ArrayList<CustomerDto> list, long customerId) {
        for (CustomerDto customer : list) {
            if (customer.customerId == customerId) {
                return true;
            }
        }
        return false;
    }

    /**
     * A supervisor's view of a salesman's customers (bundle: staffId, shopId, CUSTOMER_NAME,
     * VISIT_PLAN, page) with today's visits.
     */
    public CustomerInfoDto getCustomerDetail(Bundle bundle) {
        // staffId may be int or string in the bundle; the wrong-plan flag is on and the page
        // defaults to 1.
        return searchVisitPlans(parseInt(String.valueOf(bundle.get("staffId"))), parseInt(bundle.getString("shopId")),
                bundle.getString("CUSTOMER_NAME"), null, bundle.getString("VISIT_PLAN"), true, bundle.getInt("page", 1), 1, null);
    }

    /**
     * A salesman's customers planned on a day, matching a search text.
     */
    public CustomerInfoDto getCustomerInfo(int staffId, String day, String groupId, String search) {
        // The day goes in as the visit plan; page -1 asks for the whole list.
        return searchVisitPlans(staffId, parseInt(GlobalInfo.getInstance().getProfile().getUserInfo().shopId), search,
                null, day, false, -1, 1, null);
    }

    /**
     * A page of a salesman's customers planned on a day, matching a name.
     */
    public CustomerInfoDto getCustomerList(String userId, String shopId, String staffId, String customerName,
                                           String visitPlan, int page, String groupId) {
        CustomerInfoDto result = searchVisitPlans(parseInt(staffId), parseInt(shopId), customerName, null, visitPlan, false, page, 1, null);
        // The supervisor's list names the salesman on each row (allow-order confirmation).
        Cursor c = rawQuery2("SELECT STAFF_ID, STAFF_CODE, STAFF_NAME FROM STAFF WHERE STAFF_ID = ?", new String[]{staffId});
        // One staff lookup fills the same staff fields on every row and converts their
        // allowed-order day; a missing staff row leaves the rows as the search returned them.
        if (c != null) {
            if (c.moveToFirst()) {
                for (CustomerDetailModel item : result.customerList) {
                    item.staff.staffId = c.getInt(0);
                    item.staff.staffCode = c.getString(1);
                    item.staff.staffName = c.getString(2);
                    // the rows compare the allowed day with today as the screen shows a date
                    item.exceptionOrderDate = DateUtils.convertDateFormat(item.exceptionOrderDate,
                            DateUtils.SQL_DATE_PATTERN, DateUtils.DISPLAY_DATE_PATTERN);
                }
            }
            c.close();
        }
        return result;
    }

    /**
     * As getCustomerList, for a salesman (staffIdSearch) of a supervisor.
     */
    public CustomerInfoDto getCustomerSearch(String shopId, String staffOwnerId, String staffIdSearch,
                                             String customerName, String visitPlan, int page) {
        // An empty visit plan turns the wrong-plan flag on.
        return searchVisitPlans(parseInt(staffIdSearch), parseInt(shopId), customerName, null, visitPlan,
                StringUtils.isNullOrEmpty(visitPlan), page, 1, null);
    }

    /**
     * A customer (bundle: CUSTOMER_ID).
     */
    public CustomerEntity getCustomerView(Bundle bundle) {
        // bundle.get accepts a numeric or text CUSTOMER_ID.
        return getCustomerById(String.valueOf(bundle.get("CUSTOMER_ID")));
    }

    /**
     * The positions set for a customer on a routing, newest first, with who set them.
     */
    public ArrayList<CustomerPositionItem> getCustomerByGroup(String customerId, String groupId, long routingId) {
        ArrayList<CustomerPositionItem> list = new ArrayList<>();
        Cursor c = null;
        try {
            // A routingId of 0 or below drops the routing filter and its argument with it.
            c = rawQuery2("SELECT l.*, st.STAFF_CODE AS UPDATER_CODE, st.STAFF_NAME AS UPDATER_NAME"
                            + " FROM CUSTOMER_POSITION_LOG l LEFT JOIN STAFF st ON st.STAFF_ID = l.STAFF_ID"
                            + " WHERE l.CUSTOMER_ID = ?" + (routingId > 0 ? " AND l.ROUTING_ID = ?" : "")
                            + " ORDER BY l.CREATE_DATE DESC",
                    routingId > 0 ? new String[]{customerId, String.valueOf(routingId)} : new String[]{customerId});
            if (c != null && c.moveToFirst()) {
                do {
                    CustomerPositionItem item = new CustomerPositionItem();
                    CustomerPositionLog log = item.positionLog;
                    log.customerId = c.getLong(c.getColumnIndex("CUSTOMER_ID"));
                    log.customerCode = c.getString(c.getColumnIndex("CUSTOMER_CODE"));
                    log.staffId = c.getInt(c.getColumnIndex("STAFF_ID"));
                    log.staffCode = c.getString(c.getColumnIndex("STAFF_CODE"));
                    log.shopId = c.getString(c.getColumnIndex("SHOP_ID"));
                    log.routingId = c.getLong(c.getColumnIndex("ROUTING_ID"));
                    log.lat = c.getDouble(c.getColumnIndex("LAT"));
                    log.lng = c.getDouble(c.getColumnIndex("LNG"));
                    log.objectType = c.getLong(c.getColumnIndex("OBJECT_TYPE"));
                    log.refId = c.getLong(c.getColumnIndex("REF_ID"));
                    log.createDate = c.getString(c.getColumnIndex("CREATE_DATE"));
                    item.updater.code = c.getString(c.getColumnIndex("UPDATER_CODE"));
                    item.updater.name = c.getString(c.getColumnIndex("UPDATER_NAME"));
                    list.add(item);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The customer types and channel types of the customer form (CHANNEL_TYPE of TYPE 3).
     */
    public ArrayList<ChannelType> getCustomerFormInfo(Bundle bundle) {
        ArrayList<ChannelType> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Only active rows of TYPE 3; the arguments are null because the query has no
            // placeholders.
            c = rawQuery2("SELECT CHANNEL_TYPE_ID, CHANNEL_TYPE_CODE, CHANNEL_TYPE_NAME FROM CHANNEL_TYPE"
                    + " WHERE TYPE = 3 AND STATUS = 1 ORDER BY CHANNEL_TYPE_NAME", null);
            if (c != null && c.moveToFirst()) {
                do {
                    ChannelType type = new ChannelType();
                    type.loadFromCursor(c);
                    list.add(type);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The same list as getCustomerFormInfo.
     */
    public ArrayList<ChannelType> getCustomerFormPlans(Bundle bundle) {
        return getCustomerFormInfo(bundle);
    }

    /**
     * The extra attributes of the customer form (ATTRIBUTE of CUSTOMER), with their choices
     * (ATTRIBUTE_DETAIL) joined by ";@;".
     */
    public ArrayList<ExtraAttribute> getCustomerFormAttributes() {
        ArrayList<ExtraAttribute> list = new ArrayList<>();
        Cursor c = null;
        try {
            // One row per active customer attribute; its active ATTRIBUTE_DETAIL rows are folded
            // into two ";@;"-joined strings, one of ids and one of values, and an attribute
            // without choices gets null for both.
            c = rawQuery2("SELECT a.ATTRIBUTE_ID, a.ATTRIBUTE_NAME, a.VALUE_TYPE, group_concat(d.ATTRIBUTE_DETAIL_ID, ';@;'),"
                    + " group_concat(d.VALUE, ';@;') FROM ATTRIBUTE a"
                    + " LEFT JOIN ATTRIBUTE_DETAIL d ON d.ATTRIBUTE_ID = a.ATTRIBUTE_ID AND d.STATUS = 1"
                    + " WHERE a.TABLE_NAME = 'CUSTOMER' AND a.STATUS = 1 GROUP BY a.ATTRIBUTE_ID ORDER BY a.DISPLAY_ORDER", null);
            if (c != null && c.moveToFirst()) {
                do {
                    ExtraAttribute attribute = new ExtraAttribute();
                    attribute.attributeId = c.getLong(0);
                    attribute.name = c.getString(1);
                    attribute.type = c.getInt(2);
                    attribute.optionIdText = c.getString(3);
                    attribute.optionNameText = c.getString(4);
                    list.add(attribute);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Customers of the shop of a customer type (bundle: shopId, INTENT_CUSTOMER_TYPE_ID; all types
     * when 0), matching CUSTOMER_NAME.
     */
    public CustomerQueryData getPromotionInfo(Bundle bundle) {
        CustomerQueryData data = new CustomerQueryData();
        // Type filtering happens in Java after the query, so total counts only the kept customers;
        // type 0 keeps them all.
        int type = bundle.getInt("INTENT_CUSTOMER_TYPE_ID", 0);
        CustomerPage page = findCustomers(bundle.getString("shopId"), null, bundle.getString("CUSTOMER_NAME"), 0, -1, false);
        for (CustomerDto customer : page.customers) {
            if (type == 0 || customer.customerTypeId == type) {
                data.customers.add(customer);
            }
        }
        data.total = data.customers.size();
        return data;
    }

    // ------------------------------------------------------------------ albums (MEDIA_ITEM)

    /**
     * A customer's albums (bundle: INTENT_CUSTOMER_ID, or the image list's customerDTO; shopId):
     * the active album types with the customer's photo count and latest photo in each, and the
     * photo radius.
     */
    public AlbumModel getCustomerDetailInfo(Bundle bundle) {
        AlbumModel model = new AlbumModel();
        String customerId = bundle.getString("INTENT_CUSTOMER_ID");
        // When INTENT_CUSTOMER_ID is absent the id comes from a serialized CustomerDto under
        // customerDTO; a customer that cannot be read leaves model.customer unset.
        if (customerId == null && bundle.getSerializable("customerDTO") instanceof CustomerDto) {
            customerId = ((CustomerDto) bundle.getSerializable("customerDTO")).getCustomerId();
        }
        CustomerEntity customer = StringUtils.isNullOrEmpty(customerId) ? null : getCustomerById(customerId);
        if (customer != null) {
            model.customer = customer;
        }
        // maxDistance is GlobalInfo's radius for visit photos.
        model.maxDistance = GlobalInfo.getInstance().getRadiusVisitCapture();
        Cursor c = null;
        try {
            // One row per active album type, with the customer's active photo count and the
            // thumbnail, or the full URL when there is none, of the newest photo.
            c = rawQuery2("SELECT a.ALBUM_TYPE_ID, a.ALBUM_TYPE_NAME,"
                            + " (SELECT COUNT(*) FROM MEDIA_ITEM m WHERE m.OBJECT_TYPE = 0 AND m.OBJECT_ID = ?"
                            + "   AND m.MEDIA_ALBUM_ID = a.ALBUM_TYPE_ID AND m.STATUS = 1) AS PHOTOS,"
                            + " (SELECT ifnull(m.THUMB_URL, m.URL) FROM MEDIA_ITEM m WHERE m.OBJECT_TYPE = 0 AND m.OBJECT_ID = ?"
                            + "   AND m.MEDIA_ALBUM_ID = a.ALBUM_TYPE_ID AND m.STATUS = 1 ORDER BY m.CREATE_DATE DESC LIMIT 1) AS LAST_PHOTO"
                            + " FROM ALBUM_TYPE a WHERE a.STATUS = 1 ORDER BY a.ORDINAL",
                    new String[]{customerId, customerId});
            if (c != null && c.moveToFirst()) {
                do {
                    AlbumInfo album = new AlbumInfo();
                    album.setAlbumType(c.getInt(0));
                    album.setAlbumName(c.getString(1));
                    album.setImageCount(c.getInt(2));
                    album.setImagePath(c.getString(3));
                    model.albums.add(album);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return model;
    }

    /**
     * Photos of customers (MEDIA_ITEM of OBJECT_TYPE 0), newest first: of one customer and album
     * type when given, of a staff member when given, taken in [fromDate, toDate] when given; a page
     * of perPage photos (page from 1; 0 for all). Each is a ProductInfo: code = media id, name = the
     * photo's path, unit = its thumbnail, type = when it was taken, note = its description,
     * remark = the customer's code and name, price/amount = latitude/longitude.
     */
    private ArrayList<ProductInfo> findPhotos(String customerId, String albumType, String staffId, String fromDate,
                                              String toDate, int perPage, int page) {
        ArrayList<ProductInfo> list = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT m.MEDIA_ITEM_ID, m.URL, m.THUMB_URL, m.CREATE_DATE, m.DESCRIPTION,"
                + " c.CUSTOMER_CODE, c.CUSTOMER_NAME, m.LAT, m.LNG FROM MEDIA_ITEM m"
                + " LEFT JOIN CUSTOMER c ON c.CUSTOMER_ID = m.OBJECT_ID WHERE m.OBJECT_TYPE = 0 AND m.STATUS = 1");
        if (!StringUtils.isNullOrEmpty(customerId)) {
            sql.append(" AND m.OBJECT_ID = ?");
            args.add(customerId);
        }
        // An empty albumType or "0" means every album.
        if (!StringUtils.isNullOrEmpty(albumType) && !"0".equals(albumType)) {
            sql.append(" AND m.MEDIA_ALBUM_ID = ?");
            args.add(albumType);
        }
        if (!StringUtils.isNullOrEmpty(staffId)) {
            sql.append(" AND m.STAFF_ID = ?");
            args.add(staffId);
        }
        if (!StringUtils.isNullOrEmpty(fromDate)) {
            sql.append(" AND substr(m.CREATE_DATE, 1, 10) >= substr(?, 1, 10)");
            args.add(fromDate);
        }
        if (!StringUtils.isNullOrEmpty(toDate)) {
            sql.append(" AND substr(m.CREATE_DATE, 1, 10) <= substr(?, 1, 10)");
            args.add(toDate);
        }
        sql.append(" ORDER BY m.CREATE_DATE DESC");
        if (perPage > 0) {
            // perPage 10 and page 3 give OFFSET 20; a page below 1 is read as 1, and perPage 0
            // turns paging off.
            sql.append(" LIMIT " + perPage + " OFFSET " + (Math.max(page, 1) - 1) * perPage);
        }
        Cursor c = null;
        try {
            c = rawQuery2(sql.toString(), args.toArray(new String[0]));
            if (c != null && c.moveToFirst()) {
                do {
                    ProductInfo photo = new ProductInfo();
                    photo.code = c.getString(0);
                    photo.name = c.getString(1);
                    photo.unit = c.getString(2);
                    photo.type = c.getString(3);
                    photo.note = c.getString(4);
                    // A photo whose customer is missing locally gets "null - null" as its remark.
                    photo.remark = c.getString(5) + " - " + c.getString(6);
                    photo.price = c.getDouble(7);
                    photo.amount = c.getDouble(8);
                    list.add(photo);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * A page of a customer's photos of an album type (shopId is the shop's, staffId/staffOwnerId
     * the staff whose photos are shown when given).
     */
    public ArrayList<ProductInfo> getAlbumImages(String customerId, String albumType, String perPage, String page,
                                                 String shopId, String staffId, String staffOwnerId) {
        // perPage and page come as text; empty ones become 0, which turns paging off.
        return findPhotos(customerId, albumType, staffId, null, null, parseInt(perPage), parseInt(page));
    }

    /**
     * As getAlbumImages; withCount true gives all the photos of the album (the screen counts them).
     */
    public ArrayList<ProductInfo> getAlbumImagesPaged(String customerId, String albumType, String perPage, String page,
                                                      String shopId, boolean withCount, String staffOwnerId) {
        // withCount true passes 0 as perPage, so every photo of the album comes back.
        return findPhotos(customerId, albumType, null, null, null, withCount ? 0 : parseInt(perPage), parseInt(page));
    }

    /**
     * A page of a customer's photos of an album type taken in [fromDate, toDate].
     */
    public ArrayList<ProductInfo> getAlbumImagesByDateRange(String customerId, String albumType, String perPage,
                                                            String page, String fromDate, String toDate, String shopId) {
        return findPhotos(customerId, albumType, null, fromDate, toDate, parseInt(perPage), parseInt(page));
    }

    /**
     * The customers a staff member took photos of (bundle: staffId, shopId, FROM_DATE, TO_DATE,
     * CUSTOMER_NAME, page), with their photo counts.
     */
    public ImageListDto getVisitInfo(Bundle bundle) {
        ImageListDto data = new ImageListDto();
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT c.CUSTOMER_ID, c.CUSTOMER_CODE, c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS,"
                + " c.HOUSENUMBER, c.STREET, c.PHONE, c.MOBIPHONE, c.LAT, c.LNG, st.STAFF_ID, st.STAFF_NAME, COUNT(*) AS PHOTOS"
                + " FROM MEDIA_ITEM m JOIN CUSTOMER c ON c.CUSTOMER_ID = m.OBJECT_ID LEFT JOIN STAFF st ON st.STAFF_ID = m.STAFF_ID"
                + " WHERE m.OBJECT_TYPE = 0 AND m.STATUS = 1");
        Object staffId = bundle.get("staffId");
        // An absent, empty or "0" staffId means all staff.
        if (staffId != null && !StringUtils.isNullOrEmpty(String.valueOf(staffId)) && !"0".equals(String.valueOf(staffId))) {
            sql.append(" AND m.STAFF_ID = ?");
            args.add(String.valueOf(staffId));
        }
        if (!StringUtils.isNullOrEmpty(bundle.getString("FROM_DATE"))) {
            sql.append(" AND substr(m.CREATE_DATE, 1, 10) >= substr(?, 1, 10)");
            args.add(bundle.getString("FROM_DATE"));
        }
        if (!StringUtils.isNullOrEmpty(bundle.getString("TO_DATE"))) {
            sql.append(" AND substr(m.CREATE_DATE, 1, 10) <= substr(?, 1, 10)");
            args.add(bundle.getString("TO_DATE"));
        }
        // the customer searched for: CUSTOMER_NAME (the screens' normalized text) in the name or code
        if (!StringUtils.isNullOrEmpty(bundle.getString("CUSTOMER_NAME"))) {
            // Both the lower-cased name text and code are matched by substring against the
            // lower-cased search text.
            sql.append(" AND (lower(c.NAME_TEXT) LIKE ? OR lower(c.CUSTOMER_CODE) LIKE ?)");
            args.add("%" + bundle.getString("CUSTOMER_NAME").toLowerCase() + "%");
            args.add("%" + bundle.getString("CUSTOMER_NAME").toLowerCase() + "%");
        }
        // One row per customer and staff member, with that pair's photo count.
        sql.append(" GROUP BY c.CUSTOMER_ID, m.STAFF_ID ORDER BY c.CUSTOMER_NAME");
        String[] a = args.toArray(new String[0]);
        Cursor c = null;
        try {
            // The count always runs; the page is applied only when page is above 0.
            c = rawQuery2("SELECT COUNT(*) FROM (" + sql + ")", a);
            if (c != null && c.moveToFirst()) {
                data.totalItem = c.getInt(0);
            }
            if (c != null) {
                c.close();
            }
            int page = bundle.getInt("page", 0);
            if (page > 0) {
                sql.append(" LIMIT " + PAGE_SIZE + " OFFSET " + (page - 1) * PAGE_SIZE);
            }
            c = rawQuery2(sql.toString(), a);
            if (c != null && c.moveToFirst()) {
                do {
                    CustomerVisit visit = new CustomerVisit();
                    visit.customerId = c.getLong(0);
                    visit.customerCode = c.getString(1);
                    visit.shortCode = c.getString(2);
                    visit.customerName = c.getString(3);
                    visit.address = c.getString(4);
                    visit.houseNumber = c.getString(5);
                    visit.street = c.getString(6);
                    visit.phone = c.getString(7);
                    visit.mobile = c.getString(8);
                    visit.lat = c.getDouble(9);
                    visit.lng = c.getDouble(10);
                    visit.staffId = c.getInt(11);
                    visit.staffName = c.getString(12);
                    visit.photoCount = c.getInt(13);
                    data.items.add(visit);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }

    // ------------------------------------------------------------------ problems, debts, product detail

    /**
     * The problems of a customer or a staff member (bundle: CUSTOMER_ID or customerCode, FROM_DATE,
     * TO_DATE, staffId, state (status), type), newest first.
     */
    public ArrayList<FeedbackDto> getFeedbackList(Bundle bundle) {
        ArrayList<FeedbackDto> list = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT f.*, c.CUSTOMER_CODE, c.CUSTOMER_NAME, st.STAFF_CODE, st.STAFF_NAME,"
                + " nt.NOTE_TYPE_NAME FROM FEEDBACK f LEFT JOIN CUSTOMER c ON c.CUSTOMER_ID = f.CUSTOMER_ID"
                + " LEFT JOIN STAFF st ON st.STAFF_ID = f.STAFF_ID"
                + " LEFT JOIN NOTE_TYPE nt ON nt.NOTE_TYPE_CODE = f.TYPE AND nt.TYPE = 'FEEDBACK_TYPE'"
                + " WHERE f.STATUS <> 0");
        if (!StringUtils.isNullOrEmpty(bundle.getString("CUSTOMER_ID"))) {
            sql.append(" AND f.CUSTOMER_ID = ?");
            args.add(bundle.getString("CUSTOMER_ID"));
        }
        // the supervisor's list sends its customer as the code (or the name) in lower case
        if (!StringUtils.isNullOrEmpty(bundle.getString("customerCode"))) {
            // Matched for equality with the lower-cased code or name, not by substring.
            sql.append(" AND (lower(c.CUSTOMER_CODE) = ? OR lower(c.CUSTOMER_NAME) = ?)");
            args.add(bundle.getString("customerCode"));
            args.add(bundle.getString("customerCode"));
        }
        if (!StringUtils.isNullOrEmpty(bundle.getString("FROM_DATE"))) {
            sql.append(" AND substr(f.CREATE_DATE, 1, 10) >= substr(?, 1, 10)");
            args.add(bundle.getString("FROM_DATE"));
        }
        if (!StringUtils.isNullOrEmpty(bundle.getString("TO_DATE"))) {
            sql.append(" AND substr(f.CREATE_DATE, 1, 10) <= substr(?, 1, 10)");
            args.add(bundle.getString("TO_DATE"));
        }
        Object staffId = bundle.get("staffId");
        if (staffId != null && !StringUtils.isNullOrEmpty(String.valueOf(staffId))) {
            sql.append(" AND f.STAFF_ID = ?");
            args.add(String.valueOf(staffId));
        }
        if (!StringUtils.isNullOrEmpty(bundle.getString("state"))) {
            sql.append(" AND f.STATUS = ?");
            args.add(bundle.getString("state"));
        }
        // the sales staff's screens send the type as "type", the supervisor's as "typeProblem"
        String type = bundle.getString("type", bundle.getString("typeProblem"));
        // getString(key, default) falls back to typeProblem only when type is absent or null.
        if (!StringUtils.isNullOrEmpty(type)) {
            sql.append(" AND f.TYPE = ?");
            args.add(type);
        }
        sql.append(" ORDER BY f.CREATE_DATE DESC");
        Cursor c = null;
        try {
            c = rawQuery2(sql.toString(), args.toArray(new String[0]));
            if (c != null && c.moveToFirst()) {
                do {
                    FeedbackDto f = new FeedbackDto();
                    // Columns are found by name, since the query mixes f.* with joined columns.
                    f.id = c.getLong(c.getColumnIndex("FEEDBACK_ID"));
                    f.shopId = c.getLong(c.getColumnIndex("SHOP_ID"));
                    f.staffId = c.getLong(c.getColumnIndex("STAFF_ID"));
                    f.staffCode = c.getString(c.getColumnIndex("STAFF_CODE"));
                    f.staffName = c.getString(c.getColumnIndex("STAFF_NAME"));
                    f.customerCode = c.getString(c.getColumnIndex("CUSTOMER_CODE"));
                    f.customerName = c.getString(c.getColumnIndex("CUSTOMER_NAME"));
                    f.typeName = c.getString(c.getColumnIndex("NOTE_TYPE_NAME"));
                    f.content = c.getString(c.getColumnIndex("CONTENT"));
                    f.status = c.getInt(c.getColumnIndex("STATUS"));
                    // the problem lists mark a row whose status text differs from its value
                    f.statusValue = f.status;
                    f.statusCode = String.valueOf(f.status);
                    f.remindDate = c.getString(c.getColumnIndex("REMIND_DATE"));
                    f.doneDate = c.getString(c.getColumnIndex("DONE_DATE"));
                    f.createDate = c.getString(c.getColumnIndex("CREATE_DATE"));
                    f.updateCount = c.getInt(c.getColumnIndex("NUM_UPDATE"));
                    list.add(f);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The replies on a problem (see FeedbackDetailDao.getDetails, bundle intentId).
     */
    public ArrayList<FeedbackDetailDto> getStockDetails(Bundle bundle) {
        return new FeedbackDetailDao(getDatabase()).getDetails(bundle);
    }

    /**
     * Writes a problem's new status, done date and update count. Returns the rows changed, -1 on
     * failure.
     */
    public long updateFeedback(FeedbackDto feedback) {
        // The update stamp uses the logged-in user and the clock; 0 is returned when no row has
        // the id, -1 when the handle is closed.
        ContentValues v = new ContentValues();
        v.put("STATUS", feedback.status);
        v.put("DONE_DATE", feedback.doneDate);
        v.put("NUM_UPDATE", feedback.updateCount);
        v.put("UPDATE_USER", GlobalInfo.getInstance().getProfile().getUserInfo().userName);
        v.put("UPDATE_DATE", DateUtils.getCurrentDateTime());
        return updateRows("FEEDBACK", v, "FEEDBACK_ID = ?", new String[]{String.valueOf(feedback.id)});
    }

    /**
     * Writes the payments collected on debt vouchers. Returns the vouchers changed, -1 on failure.
     */
    public long saveDebitList(ArrayList<DebitRecord> records) {
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return -1;
        }
        long n = 0;
        try {
            getDatabase().beginTransaction();
            for (DebitRecord record : records) {
                // Each voucher's paid and discount totals grow and its remaining debt shrinks by
                // both, null counting as 0. Example: paid 100 and discount 5 on a remaining 300
                // leave 195.
                getDatabase().execSQL("UPDATE DEBIT_VOUCHER SET TOTAL_PAID = ifnull(TOTAL_PAID, 0) + ?,"
                                + " TOTAL_DISCOUNT = ifnull(TOTAL_DISCOUNT, 0) + ?, REMAIN_DEBT = ifnull(REMAIN_DEBT, 0) - ?"
                                + " WHERE DEBIT_VOUCHER_ID = ?",
                        new Object[]{record.paidAmount, record.discount, record.paidAmount + record.discount,
                                record.debitVoucherId});
                // n counts records processed, not rows matched: an unknown voucher id still adds
                // 1.
                n++;
            }
            getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {
            DebugLog.logStackTrace(ex);
            // Any failure rolls back every voucher and returns -1.
            n = -1;
        } finally {
            if (getDatabase().inTransaction()) {
                getDatabase().endTransaction();
            }
        }
        return n;
    }

    /**
     * A product's introduction and its pictures and videos (bundle: INTENT_PRODUCT_ID).
     */
    public ProductDetail createEmptyDetail(Bundle bundle) {
        ProductDetail detail = new ProductDetail();
        String productId = bundle.getString("INTENT_PRODUCT_ID");
        Cursor c = null;
        try {
            // Only the first introduction row is read.
            c = rawQuery2("SELECT CONTENT FROM PRODUCT_INTRODUCTION WHERE PRODUCT_ID = ?", new String[]{productId});
            if (c != null && c.moveToFirst()) {
                detail.setHtmlContent(c.getString(0));
            }
            if (c != null) {
                c.close();
            }
            // Media of OBJECT_TYPE 1 belong to the product, in the order they were added.
            c = rawQuery2("SELECT URL, MEDIA_TYPE FROM MEDIA_ITEM WHERE OBJECT_TYPE = 1 AND OBJECT_ID = ? AND STATUS = 1"
                    + " ORDER BY CREATE_DATE", new String[]{productId});
            if (c != null && c.moveToFirst()) {
                do {
                    MediaItem item = new MediaItem();
                    item.url = c.getString(0);
                    item.mediaType = c.getInt(1);
                    detail.getMediaItems().add(item);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return detail;
    }

    // ------------------------------------------------------------------ reports of supervisors and area managers

    /**
     * The sales of a routing this year per month (bundle: INTENT_ROUTING_ID, shopId).
     */
    public SaleProgressData getOrderReport(Bundle bundle) {
        SaleProgressData data = new SaleProgressData();
        Cursor c = null;
        try {
            // The LEFT JOIN keeps one row for a routing without month data this year; each row
            // goes to data.loadFromCursor in month order.
            c = rawQuery2("SELECT r.ROUTING_ID, r.ROUTING_CODE, r.ROUTING_NAME, substr(m.MONTH_DATE, 1, 7) AS sale_month,"
                            + " m.AMOUNT AS amount, m.AMOUNT_PLAN AS amount_plan, m.QUANTITY AS quantity, m.QUANTITY_PLAN AS quantity_plan"
                            + " FROM ROUTING r LEFT JOIN RPT_SALE_ROUTING_MONTH m ON m.ROUTING_ID = r.ROUTING_ID"
                            + " AND substr(m.MONTH_DATE, 1, 4) = ? WHERE r.ROUTING_ID = ? ORDER BY m.MONTH_DATE",
                    new String[]{DateUtils.getCurrentDate("yyyy"), String.valueOf(bundle.get("INTENT_ROUTING_ID"))});
            if (c != null && c.moveToFirst()) {
                do {
                    data.loadFromCursor(c);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }

    /**
     * The day's sales per routing of a supervisor's staff (see SaleReportDao.getDailyRoutingReport).
     */
    public SummaryGroup getShopList(Bundle bundle) {
        // The screen switches between daily (listA) and accumulated (listB) without reloading.
        SummaryGroup group = new SaleReportDao(getDatabase()).getDailyRoutingReport(bundle);
        // The daily report is the base object; the month list and total are copied from a second
        // report, and the working-day counts come from monthProgress.
        SummaryGroup month = new SaleReportDao(getDatabase()).getMonthlyRoutingReport(bundle);
        group.listB = month.listB;
        group.itemB = month.itemB;
        int[] progress = monthProgress();
        group.count1 = progress[0];
        group.count2 = progress[1];
        group.count3 = progress[2];
        return group;
    }

    /**
     * The month's sales per routing of a supervisor's staff (see
     * SaleReportDao.getMonthlyRoutingReport).
     */
    public SummaryGroup getProductSummary(Bundle bundle) {
        return new SaleReportDao(getDatabase()).getMonthlyRoutingReport(bundle);
    }

    /**
     * The routings of a supervisor's staff with the day's sales (see
     * SaleReportDao.getDailyRoutingList).
     */
    public SummaryGroup getOrderStatistics(Bundle bundle) {
        return new SaleReportDao(getDatabase()).getDailyRoutingList(bundle);
    }

    /**
     * Copies monthProgress's planned days, passed days and percent onto the report.
     */
    private void setProgress(DailyKpiReport report) {
        int[] progress = monthProgress();
        report.planDate = progress[0];
        report.soldDate = progress[1];
        report.progress = progress[2];
    }

    /**
     * The day's KPI of a supervisor's staff per routing (bundle: staffId, shopId, staffGroupId).
     */
    public DailyKpiReport getStaffCustomers(Bundle bundle) {
        SaleReportDao reportDao = new SaleReportDao(getDatabase());
        ArrayList<KpiItem> kpis = reportDao.getKpiList(bundle);
        // The same KPI list is passed to the daily and the monthly report and kept on the result.
        DailyKpiReport report = reportDao.getDailyKpiReport(bundle, kpis);
        // The screen switches to the month (monthlyRows / monthlySummary) without reloading.
        DailyKpiReport month = reportDao.getMonthlyKpiReport(bundle, kpis);
        report.monthlyRows = month.monthlyRows;
        report.monthlySummary = month.monthlySummary;
        report.kpiList = kpis;
        setProgress(report);
        return report;
    }

    /**
     * The month's KPI of a supervisor's staff per routing.
     */
    public DailyKpiReport getProductData(Bundle bundle) {
        SaleReportDao reportDao = new SaleReportDao(getDatabase());
        ArrayList<KpiItem> kpis = reportDao.getKpiList(bundle);
        DailyKpiReport report = reportDao.getMonthlyKpiReport(bundle, kpis);
        report.kpiList = kpis;
        setProgress(report);
        return report;
    }

    /**
     * monthly picks the group report of the month, otherwise of the day; both get the KPI list and
     * the working-day counts.
     */
    private GroupKpiReport groupKpi(Bundle bundle, boolean monthly) {
        SaleReportDao reportDao = new SaleReportDao(getDatabase());
        ArrayList<KpiItem> kpis = reportDao.getKpiList(bundle);
        GroupKpiReport report = monthly ? reportDao.getGroupMonthlyKpi(bundle, kpis) : reportDao.getGroupDailyKpi(bundle, kpis);
        report.setKpiInfo(kpis);
        int[] progress = monthProgress();
        report.setPlanDays(progress[0]);
        report.setSoldDays(progress[1]);
        report.setProgress(progress[2]);
        return report;
    }

    /**
     * The day's KPI per staff group of an area manager.
     */
    public GroupKpiReport getVisitSummary(Bundle bundle) {
        return groupKpi(bundle, false);
    }

    /**
     * The month's KPI per staff group of an area manager.
     */
    public GroupKpiReport getVisitStatistics(Bundle bundle) {
        return groupKpi(bundle, true);
    }

    /**
     * The day's sales per staff group of an area manager (see SaleReportDao.getStaffGroupDailyReport).
     */
    public StockSummary getCustomerFilter(Bundle bundle) {
        // The area manager's progress screen reads the day (A) and the month (B) from one answer.
        StockSummary summary = new SaleReportDao(getDatabase()).getStaffGroupDailyReport(bundle);
        StockSummary month = new SaleReportDao(getDatabase()).getStaffGroupMonthlyReport(bundle);
        summary.setListB(month.getListB());
        summary.setItemB(month.getItemB());
        int[] progress = monthProgress();
        summary.setCount1(progress[0]);
        summary.setCount2(progress[1]);
        summary.setCount3(progress[2]);
        return summary;
    }

    /**
     * The month's sales per staff group of an area manager (see
     * SaleReportDao.getStaffGroupMonthlyReport).
     */
    public StockSummary getCustomerQuery(Bundle bundle) {
        return new SaleReportDao(getDatabase()).getStaffGroupMonthlyReport(bundle);
    }

    /**
     * A salesman's KPI of the day on his routing (see RoutingSaleDao.getDailyKpi).
     */
    public KpiStaffRow getProductList(Bundle bundle) {
        return new RoutingSaleDao(getDatabase()).getDailyKpi(bundle, new SaleReportDao(getDatabase()).getKpiList(bundle));
    }

    /**
     * A salesman's KPI of the month on his routing (see RoutingSaleDao.getMonthlyKpi).
     */
    public KpiStaffRow getCustomerFilterData(Bundle bundle) {
        return new RoutingSaleDao(getDatabase()).getMonthlyKpi(bundle, new SaleReportDao(getDatabase()).getKpiList(bundle));
    }

    /**
     * A salesman's KPI totals of the month (see RoutingSaleDao.getMonthlyKpiTotal).
     */
    public KpiStaffRow getProductsPaged(Bundle bundle) {
        return new RoutingSaleDao(getDatabase()).getMonthlyKpiTotal(bundle, new SaleReportDao(getDatabase()).getKpiList(bundle));
    }

    /**
     * The van stock lock in force for the staff (see StockLockDao.findCurrentLock).
     */
    public StockLockDTO getStaffStores(Bundle bundle) {
        return new StockLockDao(getDatabase()).findCurrentLock(bundle);
    }

    /**
     * The shops and staff groups an area manager covers (bundle: staffOwnerId).
     */
    public List<ShopItem> getStaffShopList(Bundle bundle) {
        List<ShopItem> list = new ArrayList<>();
        String owner = bundle.getString("staffOwnerId");
        if (StringUtils.isNullOrEmpty(owner)) {
            owner = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().staffId);
        }
        Cursor c = null;
        try {
            // DISTINCT collapses staff sharing a shop and group; STAFF_ID = ? adds the owner's own
            // row, so his shop is listed even without staff under him.
            c = rawQuery2("SELECT DISTINCT sh.SHOP_ID, sh.SHOP_CODE, sh.SHOP_NAME, sg.STAFF_GROUP_ID, sg.STAFF_GROUP_NAME"
                    + " FROM STAFF st JOIN SHOP sh ON sh.SHOP_ID = st.SHOP_ID"
                    + " LEFT JOIN STAFF_GROUP_DETAIL sgd ON sgd.STAFF_ID = st.STAFF_ID AND sgd.STATUS = 1"
                    + " LEFT JOIN STAFF_GROUP sg ON sg.STAFF_GROUP_ID = sgd.STAFF_GROUP_ID"
                    + " WHERE st.STATUS = 1 AND (st.STAFF_OWNER_ID = ? OR st.STAFF_ID = ?) ORDER BY sh.SHOP_CODE",
                    new String[]{owner, owner});
            if (c != null && c.moveToFirst()) {
                do {
                    ShopItem item = new ShopItem();
                    item.shopId = c.getString(0);
                    item.shopCode = c.getString(1);
                    item.shopName = c.getString(2);
                    item.groupId = c.getLong(3);
                    item.groupName = c.getString(4);
                    list.add(item);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * The staff of a supervisor with today's figures; for an area manager, whose staff are
     * supervisors, the salesmen under them.
     */
    public RouteList getCustomerDetailById(int staffOwnerId) {
        int shopId = parseInt(GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        RouteList list = getShopCustomers(shopId, String.valueOf(staffOwnerId), true, null);
        // Each listed staff member is replaced by the staff under him when he has any.
        list.staffList = salesmenUnder(shopId, list.staffList, true);
        return list;
    }

    /** An area manager's staff are supervisors: the lists offer the salesmen under them. */
    public ArrayList<StaffDto> salesmenUnder(int shopId, List<StaffDto> staffList, boolean isAll) {
        ArrayList<StaffDto> staffs = new ArrayList<>();
        ArrayList<Integer> seen = new ArrayList<>();
        for (StaffDto s : staffList) {
            // seen skips a staff member listed twice, as getShopCustomers gives one row per active
            // group.
            if (seen.contains(s.staff.staffId)) continue;
            seen.add(s.staff.staffId);
            // One query per distinct staff member; the isAll rule applies to the staff under him.
            List<StaffDto> under = getShopCustomers(shopId, String.valueOf(s.staff.staffId), isAll, null).staffList;
            // A staff member with nobody under him stays in the list himself, so a supervisor's
            // salesmen pass through unchanged.
            if (under.isEmpty()) staffs.add(s); else staffs.addAll(under);
        }
        return staffs;
    }

    /**
     * The day's check-in of an area manager's staff per supervisor group (bundle: staffOwnerId,
     * shopId), by the supervisor's attendance rule: a staff member is on time when his device sent a
     * position within the check-in window (GlobalInfo.getCcStartTime to getCcEndTime, "HH:mm"), late
     * when his first position after the window's start came after its end.
     */
    public AttendanceSummary getCustomerSummary(Bundle bundle) {
        AttendanceSummary summary = new AttendanceSummary();
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        // An unset window starts at 08:00 and an unset end equals the start, so then only a first
        // position at exactly the start minute counts as on time.
        String start = GlobalInfo.getInstance().getCcStartTime();
        if (StringUtils.isNullOrEmpty(start)) {
            start = "08:00";
        }
        String end = GlobalInfo.getInstance().getCcEndTime();
        if (StringUtils.isNullOrEmpty(end)) {
            end = start;
        }
        String owner = bundle.getString("staffOwnerId");
        Cursor c = null;
        try {
            // fv takes each staff member's first position today at or after the window start; its
            // characters 12 to 16 ("HH:mm") are compared as text with the end. Example: window
            // 08:00 to 08:15 makes a first position at 08:10 on time, 08:40 late, and none not
            // checked. Arguments: end twice, then today and start, then the owner.
            c = rawQuery2("SELECT sup.STAFF_ID, sup.STAFF_CODE, sup.STAFF_NAME, sg.STAFF_GROUP_ID, sg.STAFF_GROUP_CODE, sg.STAFF_GROUP_NAME,"
                            + " COUNT(DISTINCT st.STAFF_ID),"
                            + " SUM(CASE WHEN fv.FIRST IS NOT NULL AND substr(fv.FIRST, 12, 5) <= ? THEN 1 ELSE 0 END),"
                            + " SUM(CASE WHEN fv.FIRST IS NOT NULL AND substr(fv.FIRST, 12, 5) > ? THEN 1 ELSE 0 END),"
                            + " SUM(CASE WHEN fv.FIRST IS NULL THEN 1 ELSE 0 END)"
                            + " FROM STAFF sup JOIN STAFF st ON st.STAFF_OWNER_ID = sup.STAFF_ID AND st.STATUS = 1"
                            + " LEFT JOIN STAFF_GROUP_DETAIL sgd ON sgd.STAFF_ID = st.STAFF_ID AND sgd.STATUS = 1"
                            + " LEFT JOIN STAFF_GROUP sg ON sg.STAFF_GROUP_ID = sgd.STAFF_GROUP_ID"
                            + " LEFT JOIN (SELECT STAFF_ID, MIN(CREATE_DATE) AS FIRST FROM STAFF_POSITION_LOG"
                            + "   WHERE substr(CREATE_DATE, 1, 10) = ? AND substr(CREATE_DATE, 12, 5) >= ?"
                            + "   GROUP BY STAFF_ID) fv ON fv.STAFF_ID = st.STAFF_ID"
                            + " WHERE sup.STATUS = 1 AND sup.STAFF_OWNER_ID = ?"
                            + " GROUP BY sup.STAFF_ID, sg.STAFF_GROUP_ID ORDER BY sup.STAFF_CODE, sg.STAFF_GROUP_NAME",
                    new String[]{end, end, today, start, owner});
            if (c != null && c.moveToFirst()) {
                do {
                    AttendanceSummary.AttendanceStaffItem item = new AttendanceSummary.AttendanceStaffItem();
                    item.staffId = c.getString(0);
                    item.supervisorCode = c.getString(1);
                    item.supervisorName = c.getString(2);
                    item.groupId = c.getLong(3);
                    item.groupCode = c.getString(4);
                    item.groupName = c.getString(5);
                    item.totalStaff = c.getInt(6);
                    item.onTimeCount = c.getInt(7);
                    item.lateCount = c.getInt(8);
                    item.notCheckedCount = c.getInt(9);
                    summary.add(item);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return summary;
    }

    /**
     * A stored order with all its lines (bundle: ORDER or INTENT_ORDER_ID, shopId, staffId).
     */
    public VisitResult getOrderDetailInfo(Bundle bundle) {
        // ORDER wins over INTENT_ORDER_ID; when both are empty Long.parseLong throws
        // NumberFormatException.
        String orderId = bundle.getString("ORDER");
        if (StringUtils.isNullOrEmpty(orderId)) {
            orderId = bundle.getString("INTENT_ORDER_ID");
        }
        // staffId is read through bundle.get so an int or a string works; a missing one becomes
        // "null".
        return loadVisitResult(Long.parseLong(orderId), bundle.getString("shopId"), String.valueOf(bundle.get("staffId")),
                true);
    }

    /**
     * The CF_* app parameters (CONFIG rows): key, description and value (item.value).
     */
    public ArrayList<Config> getStatusList() {
        ArrayList<Config> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Rows with STATUS null or 1 count as active.
            c = rawQuery2("SELECT CONFIG_ID, KEY, DESCRIPTION, VALUE FROM CONFIG WHERE STATUS IS NULL OR STATUS = 1", null);
            if (c != null && c.moveToFirst()) {
                do {
                    Config config = new Config();
                    config.loadFromCursor(c);
                    // item mirrors the id, the key and the raw VALUE text for the list rows.
                    config.item.configId = config.configId;
                    config.item.name = config.key;
                    config.item.value = c.getString(c.getColumnIndex("VALUE"));
                    list.add(config);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Whether the user may send his database file to support.
     */
    public static class SendDatabaseState {
        /**
         * 1 when the database file exists, 0 otherwise.
         */
        public int allowSendDb;
    }

    /**
     * allowSendDb 1 when the database file is there to be sent (bundle: staffId, shopId).
     */
    public SendDatabaseState getSendDatabaseState(Bundle bundle) {
        SendDatabaseState state = new SendDatabaseState();
        // Only the file's existence at getDatabasePath is checked.
        state.allowSendDb = new File(getDatabasePath()).exists() ? 1 : 0;
        return state;
    }

    /**
     * True when a promotion programme in force today is mapped to the shop, the sale group or the
     * staff group (PROMOTION_GROUP_MAP) and applies to the customer's type (no customer-type
     * condition, or the type among its PROMOTION_CUST_ATTR details).
     */
    public boolean hasPromotion(int shopId, int saleGroupId, int staffGroupId, String shopCode, String customerId,
                                String customerType) {
        boolean result = false;
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        Cursor c = null;
        try {
            // A programme qualifies when in force today and mapped by group type 1, 2 or 3 to the
            // shop, sale group or staff group. The customer type matters only when the programme
            // has active PROMOTION_CUST_ATTR rows of OBJECT_TYPE 2; then customerType must be
            // among their details. LIMIT 1 because only existence matters.
            c = rawQuery2("SELECT 1 FROM PROMOTION_PROGRAM pp JOIN PROMOTION_GROUP_MAP pgm"
                            + " ON pgm.PROMOTION_PROGRAM_ID = pp.PROMOTION_PROGRAM_ID AND pgm.STATUS = 1"
                            + " WHERE pp.STATUS = 1 AND substr(pp.FROM_DATE, 1, 10) <= ?"
                            + " AND (pp.TO_DATE IS NULL OR pp.TO_DATE = '' OR substr(pp.TO_DATE, 1, 10) >= ?)"
                            + " AND ((pgm.GROUP_TYPE = 1 AND pgm.GROUP_ID = ?) OR (pgm.GROUP_TYPE = 2 AND pgm.GROUP_ID = ?)"
                            + " OR (pgm.GROUP_TYPE = 3 AND pgm.GROUP_ID = ?))"
                            + " AND (NOT EXISTS (SELECT 1 FROM PROMOTION_CUST_ATTR pca WHERE pca.PROMOTION_PROGRAM_ID = pp.PROMOTION_PROGRAM_ID"
                            + "   AND pca.OBJECT_TYPE = 2 AND pca.STATUS = 1)"
                            + " OR EXISTS (SELECT 1 FROM PROMOTION_CUST_ATTR pca JOIN PROMOTION_CUST_ATTR_DETAIL pcad"
                            + "   ON pcad.PROMOTION_CUST_ATTR_ID = pca.PROMOTION_CUST_ATTR_ID AND pcad.STATUS = 1"
                            + "   WHERE pca.PROMOTION_PROGRAM_ID = pp.PROMOTION_PROGRAM_ID AND pca.OBJECT_TYPE = 2 AND pca.STATUS = 1"
                            + "   AND pcad.OBJECT_ID = ?)) LIMIT 1",
                    new String[]{today, today, String.valueOf(shopId), String.valueOf(saleGroupId),
                            String.valueOf(staffGroupId), customerType});
            // A first row means true; no row, or a null cursor, means false.
            result = c != null && c.moveToFirst();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * The positions a staff's device sent today (STAFF_POSITION_LOG), the latest first.
     */
    public VisitPlanDto getStaffPositions(String staffId) {
        VisitPlanDto result = new VisitPlanDto();
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return result;
        }
        Cursor c = null;
        try {
            // Only today's positions, compared on the date part, newest first.
            c = getDatabase().rawQuery("SELECT LAT, LNG FROM STAFF_POSITION_LOG WHERE STAFF_ID = ?"
                    + " AND SUBSTR(CREATE_DATE, 1, 10) = ? ORDER BY CREATE_DATE DESC",
                    new String[]{staffId, DateUtils.getCurrentDate("yyyy-MM-dd")});
            while (c.moveToNext()) {
                VisitPlanDto.StaffPosition position = new VisitPlanDto.StaffPosition();
                position.lat = c.getDouble(0);
                position.lng = c.getDouble(1);
                result.staffPositions.add(position);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * One customer as the sales staff's customer screens show it (bundle: INTENT_CUSTOMER_ID,
     * shopId, STAFF_ID and the paging of the sales history: page, GET_TOTAL_PAGE, IS_LOAD_PAGE):
     * the customer and its type, its extra attributes, its last five sale orders, its sales
     * history, this month's orders (count, SKUs, amount) and the sales of the three months before.
     */
    public com.jalrolix.function.dto.view.CustomerView getCustomerOverview(Bundle bundle) {
        com.jalrolix.function.dto.view.CustomerView view = new com.jalrolix.function.dto.view.CustomerView();
        // bundle.get so the id may be stored as int or string.
        String customerId = String.valueOf(bundle.get("INTENT_CUSTOMER_ID"));
        CustomerEntity customer = getCustomerById(customerId);
        // A missing customer returns an empty view: no type, attributes, orders or figures.
        if (customer == null) {
            return view;
        }
        view.customer = customer;
        Cursor c = null;
        try {
            // The customer's channel type, with its TYPE read by column name.
            c = rawQuery2("SELECT CHANNEL_TYPE_ID, CHANNEL_TYPE_CODE, CHANNEL_TYPE_NAME, TYPE FROM CHANNEL_TYPE"
                    + " WHERE CHANNEL_TYPE_ID = ?", new String[]{String.valueOf(customer.customerTypeId)});
            if (c != null && c.moveToFirst()) {
                view.customerType.loadFromCursor(c);
                view.customerType.type = c.getInt(c.getColumnIndex("TYPE"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        try {
            // Only attributes with an active value for this customer are listed; unanswered ones
            // are not.
            c = rawQuery2("SELECT a.ATTRIBUTE_ID, a.ATTRIBUTE_NAME, a.VALUE_TYPE, v.VALUE FROM ATTRIBUTE a"
                    + " JOIN ATTRIBUTE_VALUE v ON v.ATTRIBUTE_ID = a.ATTRIBUTE_ID AND v.TABLE_NAME = 'CUSTOMER'"
                    + " AND v.TABLE_ID = ? AND v.STATUS = 1"
                    + " WHERE a.TABLE_NAME = 'CUSTOMER' AND a.STATUS = 1 ORDER BY a.DISPLAY_ORDER", new String[]{customerId});
            if (c != null && c.moveToFirst()) {
                do {
                    com.jalrolix.function.dto.debit.ExtraAttribute attribute = new com.jalrolix.function.dto.debit.ExtraAttribute();
                    attribute.attributeId = c.getLong(0);
                    attribute.name = c.getString(1);
                    attribute.type = c.getInt(2);
                    attribute.value = c.getString(3);
                    view.attributes.add(attribute);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        try {
            // The five newest TYPE 1 orders, whatever their approval state.
            c = rawQuery2("SELECT SALE_ORDER_ID, ORDER_DATE, ORDER_NUMBER, TOTAL, SKU FROM SALE_ORDER"
                    + " WHERE CUSTOMER_ID = ? AND TYPE = 1 ORDER BY ORDER_DATE DESC LIMIT 5", new String[]{customerId});
            if (c != null && c.moveToFirst()) {
                do {
                    view.lastOrders.add(OrderSummary.fromCursor(c));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The sales history is paged by the bundle's page keys.
        view.salesHistory = new SaleOrderDetailDao(getDatabase()).getCustomerStockHistory(bundle);
        // Months as yyyy-MM: this month, then the three before it.
        Calendar cal = Calendar.getInstance();
        String[] months = new String[4];
        // months[0] is this month and each next entry one month earlier; in the year's first month
        // the later entries fall in the previous year as Calendar.add rolls it back. Locale.US
        // keeps the digits ASCII for the text comparison below.
        for (int i = 0; i < 4; i++) {
            months[i] = String.format(java.util.Locale.US, "%04d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            cal.add(Calendar.MONTH, -1);
        }
        try {
            // Orders sent back (2) or cancelled (3) are left out, a null APPROVED counting as 0.
            // Only months from months[3] on are read, and each row lands in the slot whose yyyy-MM
            // it matches.
            c = rawQuery2("SELECT substr(ORDER_DATE, 1, 7) AS MONTH, COUNT(*) AS ORDERS,"
                    + " SUM(TOTAL) AS AMOUNT FROM SALE_ORDER WHERE CUSTOMER_ID = ? AND TYPE = 1"
                    + " AND IFNULL(APPROVED, 0) NOT IN (2, 3) AND substr(ORDER_DATE, 1, 7) >= ?"
                    + " GROUP BY substr(ORDER_DATE, 1, 7)", new String[]{customerId, months[3]});
            if (c != null && c.moveToFirst()) {
                do {
                    String month = c.getString(0);
                    double amount = c.getDouble(2);
                    if (months[0].equals(month)) {
                        view.getSummary().orderCount = c.getInt(1);
                        view.getSummary().salesAmount = amount;
                    } else if (months[1].equals(month)) {
                        view.revenueMonth1 = amount;
                    } else if (months[2].equals(month)) {
                        view.revenueMonth2 = amount;
                    } else if (months[3].equals(month)) {
                        view.revenueMonth3 = amount;
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        try {
            // SKUs are the distinct non-free products of this month's counted orders.
            c = rawQuery2("SELECT COUNT(DISTINCT d.PRODUCT_ID) FROM SALE_ORDER_DETAIL d"
                    + " JOIN SALE_ORDER o ON o.SALE_ORDER_ID = d.SALE_ORDER_ID WHERE o.CUSTOMER_ID = ? AND o.TYPE = 1"
                    + " AND IFNULL(o.APPROVED, 0) NOT IN (2, 3) AND substr(o.ORDER_DATE, 1, 7) = ?"
                    + " AND IFNULL(d.IS_FREE_ITEM, 0) = 0", new String[]{customerId, months[0]});
            if (c != null && c.moveToFirst()) {
                view.getSummary().skuCount = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return view;
    }

    /**
     * The latest visit (ACTION_LOG of object type 0 or 1) a staff member started today, of one
     * customer when customerId is given, and only a visit not ended yet when openOnly; null when
     * there is none.
     */
    public UserSession getTodayVisit(String staffId, String customerId, boolean openOnly) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT a.*, c.CUSTOMER_CODE, c.SHORT_CODE, c.CUSTOMER_NAME, c.ADDRESS,"
                + " c.LAT AS CUSTOMER_LAT, c.LNG AS CUSTOMER_LNG FROM ACTION_LOG a"
                + " LEFT JOIN CUSTOMER c ON c.CUSTOMER_ID = a.CUSTOMER_ID"
                + " WHERE a.STAFF_ID = ? AND a.OBJECT_TYPE IN (0, 1) AND substr(a.START_TIME, 1, 10) = ?");
        args.add(staffId);
        args.add(DateUtils.getCurrentDate("yyyy-MM-dd"));
        if (!StringUtils.isNullOrEmpty(customerId)) {
            sql.append(" AND a.CUSTOMER_ID = ?");
            args.add(customerId);
        }
        if (openOnly) {
            // Open means END_TIME is null or empty.
            sql.append(" AND IFNULL(a.END_TIME, '') = ''");
        }
        // Latest start first, one row only.
        sql.append(" ORDER BY a.START_TIME DESC LIMIT 1");
        UserSession session = null;
        Cursor c = null;
        try {
            c = rawQuery2(sql.toString(), args.toArray(new String[0]));
            if (c != null && c.moveToFirst()) {
                session = new UserSession();
                session.visitId = c.getLong(c.getColumnIndex("ACTION_LOG_ID"));
                session.shopId = c.getString(c.getColumnIndex("SHOP_ID"));
                session.staffId = c.getInt(c.getColumnIndex("STAFF_ID"));
                session.customerId = c.getString(c.getColumnIndex("CUSTOMER_ID"));
                session.routingId = c.getLong(c.getColumnIndex("ROUTING_ID"));
                session.objectId = c.getString(c.getColumnIndex("OBJECT_ID"));
                session.objectType = c.getString(c.getColumnIndex("OBJECT_TYPE"));
                // OBJECT_TYPE is read twice, as text into objectType and as int into visitType.
                session.visitType = c.getInt(c.getColumnIndex("OBJECT_TYPE"));
                session.startTime = c.getString(c.getColumnIndex("START_TIME"));
                session.endTime = c.getString(c.getColumnIndex("END_TIME"));
                session.latitude = c.getDouble(c.getColumnIndex("LAT"));
                session.longitude = c.getDouble(c.getColumnIndex("LNG"));
                session.isOr = c.getInt(c.getColumnIndex("IS_OR"));
                session.code = c.getString(c.getColumnIndex("CODE"));
                session.note = c.getString(c.getColumnIndex("NOTE"));
                // The customer fields come from the LEFT JOIN, so a missing customer gives 0 and
                // nulls.
                session.customer.customerId = c.getLong(c.getColumnIndex("CUSTOMER_ID"));
                session.customer.customerCode = c.getString(c.getColumnIndex("CUSTOMER_CODE"));
                session.customer.shortCode = c.getString(c.getColumnIndex("SHORT_CODE"));
                session.customer.customerName = c.getString(c.getColumnIndex("CUSTOMER_NAME"));
                session.customer.address = c.getString(c.getColumnIndex("ADDRESS"));
                session.customer.lat = c.getDouble(c.getColumnIndex("CUSTOMER_LAT"));
                session.customer.lng = c.getDouble(c.getColumnIndex("CUSTOMER_LNG"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return session;
    }

    /**
     * A salesman's KPI report (bundle: staffId, shopId): the shop's KPIs, the staff's values of
     * the day and of the month so far, and the month's progress in working days.
     */
    public com.jalrolix.function.dto.view.KpiReportData getStaffKpiReport(Bundle bundle) {
        com.jalrolix.function.dto.view.KpiReportData data = new com.jalrolix.function.dto.view.KpiReportData();
        // The KPI list is read once and passed to both the daily and the monthly row.
        data.kpiItems = new SaleReportDao(getDatabase()).getKpiList(bundle);
        RoutingSaleDao routingSaleDao = new RoutingSaleDao(getDatabase());
        data.dailyRow = routingSaleDao.getDailyKpi(bundle, data.kpiItems);
        data.accumulatedRow = routingSaleDao.getMonthlyKpi(bundle, data.kpiItems);
        int[] progress = monthProgress();
        data.planDays = progress[0];
        data.soldDays = progress[1];
        data.progress = progress[2];
        return data;
    }

    /**
     * Route monitoring of an area manager's staff today (owner: the area manager's staff id): per
     * supervisor and group the customers on the day's routes, those visited, visits on and off the
     * route and visits under 2 minutes, from 2 to 30 minutes and over 30 minutes; with the totals.
     */
    public RouteTotalDto getRouteTotals(int staffOwnerId) {
        RouteTotalDto result = new RouteTotalDto();
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return result;
        }
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        String[] days = {"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};
        // The weekday column is picked by DateUtils.getCurrentDayOfWeekIndex, index 0 being
        // MONDAY.
        String day = days[DateUtils.getCurrentDayOfWeekIndex()];
        // Minutes between END_TIME and START_TIME, reused in the three band sums: under 2, 2 to 30
        // inclusive and over 30; a visit without END_TIME counts in VISITED and the route counts
        // but in no band.
        String minutes = "(strftime('%s', END_TIME) - strftime('%s', START_TIME)) / 60.0";
        Cursor c = null;
        try {
            // Two pre-aggregated subqueries are joined per staff member: pl counts today's planned
            // routing customers and v today's visits; summing them per supervisor and group gives
            // each row, with ifnull turning staff without plans or visits into 0. ON_ROUTE counts
            // every visit whose IS_OR is not 1, null included.
            c = getDatabase().rawQuery("SELECT sup.STAFF_ID, sup.STAFF_CODE, sup.STAFF_NAME, sg.STAFF_GROUP_ID,"
                            + " sg.STAFF_GROUP_CODE, sg.STAFF_GROUP_NAME, SUM(ifnull(pl.POINTS, 0)), SUM(ifnull(v.VISITED, 0)),"
                            + " SUM(ifnull(v.ON_ROUTE, 0)), SUM(ifnull(v.OFF_ROUTE, 0)), SUM(ifnull(v.SHORT, 0)),"
                            + " SUM(ifnull(v.MIDDLE, 0)), SUM(ifnull(v.LONG, 0))"
                            + " FROM STAFF sup JOIN STAFF st ON st.STAFF_OWNER_ID = sup.STAFF_ID AND st.STATUS = 1"
                            + " LEFT JOIN STAFF_GROUP_DETAIL sgd ON sgd.STAFF_ID = st.STAFF_ID AND sgd.STATUS = 1"
                            + " LEFT JOIN STAFF_GROUP sg ON sg.STAFF_GROUP_ID = sgd.STAFF_GROUP_ID"
                            + " LEFT JOIN (SELECT vp.STAFF_ID, COUNT(rc.ROUTING_CUSTOMER_ID) AS POINTS FROM VISIT_PLAN vp"
                            + "   JOIN ROUTING_CUSTOMER rc ON rc.ROUTING_ID = vp.ROUTING_ID AND rc.STATUS = 1 AND rc." + day + " = 1"
                            + "   WHERE vp.STATUS IN (0, 1) AND (vp.TO_DATE IS NULL OR vp.TO_DATE = ''"
                            + "   OR substr(vp.TO_DATE, 1, 10) >= ?) GROUP BY vp.STAFF_ID) pl ON pl.STAFF_ID = st.STAFF_ID"
                            + " LEFT JOIN (SELECT STAFF_ID, COUNT(DISTINCT CUSTOMER_ID) AS VISITED,"
                            + "   SUM(CASE WHEN IS_OR = 1 THEN 0 ELSE 1 END) AS ON_ROUTE,"
                            + "   SUM(CASE WHEN IS_OR = 1 THEN 1 ELSE 0 END) AS OFF_ROUTE,"
                            + "   SUM(CASE WHEN END_TIME IS NOT NULL AND " + minutes + " < 2 THEN 1 ELSE 0 END) AS SHORT,"
                            + "   SUM(CASE WHEN END_TIME IS NOT NULL AND " + minutes + " >= 2 AND " + minutes
                            + "     <= 30 THEN 1 ELSE 0 END) AS MIDDLE,"
                            + "   SUM(CASE WHEN END_TIME IS NOT NULL AND " + minutes + " > 30 THEN 1 ELSE 0 END) AS LONG"
                            + "   FROM ACTION_LOG WHERE OBJECT_TYPE IN (0, 1) AND substr(START_TIME, 1, 10) = ?"
                            + "   GROUP BY STAFF_ID) v ON v.STAFF_ID = st.STAFF_ID"
                            + " WHERE sup.STATUS = 1 AND sup.STAFF_OWNER_ID = ?"
                            + " GROUP BY sup.STAFF_ID, sg.STAFF_GROUP_ID ORDER BY sup.STAFF_CODE, sg.STAFF_GROUP_NAME",
                    new String[]{today, today, String.valueOf(staffOwnerId)});
            while (c.moveToNext()) {
                RouteTotalDto.RouteStaffItem item = new RouteTotalDto.RouteStaffItem();
                item.staffId = c.getString(0);
                item.supervisorCode = c.getString(1);
                item.supervisorName = c.getString(2);
                item.groupId = c.getLong(3);
                item.groupCode = c.getString(4);
                item.groupName = c.getString(5);
                item.totalPoints = c.getInt(6);
                item.visitedPoints = c.getInt(7);
                item.onRouteCount = c.getInt(8);
                item.offRouteCount = c.getInt(9);
                item.under2MinCount = c.getInt(10);
                item.between2And30MinCount = c.getInt(11);
                item.over30MinCount = c.getInt(12);
                result.items.add(item);
                // The totals add up the row figures as they are read.
                result.totalPoints += item.totalPoints;
                result.visitedPoints += item.visitedPoints;
                result.onRouteCount += item.onRouteCount;
                result.offRouteCount += item.offRouteCount;
                result.under2MinCount += item.under2MinCount;
                result.between2And30MinCount += item.between2And30MinCount;
                result.over30MinCount += item.over30MinCount;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * The attendance check of a supervisor's staff today: the check-in settings (start and end of
     * the check-in window "HH:mm" and the distance limit in metres, from the login profile), the
     * shop's position, and each position the staff's devices sent today as a check-in with its
     * distance from the shop; a staff without one gets a row without check-in. groupId and search
     * (staff code or name) narrow the staff when given.
     */
    public AttendanceListDto getAttendanceList(String staffId, String shopId, String groupId, String search) {
        AttendanceListDto result = new AttendanceListDto();
        // Params in order: window start, window end and distance limit, each shown as it is; they
        // are filled even when the handle is closed.
        String[] values = {GlobalInfo.getInstance().getCcStartTime(), GlobalInfo.getInstance().getCcEndTime(),
                String.valueOf(GlobalInfo.getInstance().getCcDistance())};
        for (String value : values) {
            AttendanceParamDto param = new AttendanceParamDto();
            param.value = value;
            param.displayValue = value;
            result.params.add(param);
        }
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return result;
        }
        Cursor c = null;
        try {
            // Without a SHOP row the shop position keeps its default values.
            c = getDatabase().rawQuery("SELECT LAT, LNG FROM SHOP WHERE SHOP_ID = ?", new String[]{shopId});
            if (c.moveToFirst()) {
                result.shopPosition.lat = c.getDouble(0);
                result.shopPosition.lng = c.getDouble(1);
            }
            c.close();
            // The LEFT JOIN gives one row per position sent today, so a staff member with several
            // positions has several rows and one without gets a single row whose CREATE_DATE is
            // null.
            StringBuilder sql = new StringBuilder("SELECT st.STAFF_ID, st.STAFF_CODE, st.STAFF_NAME, p.LAT, p.LNG, p.CREATE_DATE"
                    + " FROM STAFF st LEFT JOIN STAFF_POSITION_LOG p ON p.STAFF_ID = st.STAFF_ID AND substr(p.CREATE_DATE, 1, 10) = ?"
                    + " WHERE st.STATUS = 1 AND st.STAFF_OWNER_ID = ?");
            ArrayList<String> args = new ArrayList<String>();
            args.add(DateUtils.getCurrentDate("yyyy-MM-dd"));
            args.add(staffId);
            if (!StringUtils.isNullOrEmpty(groupId) && !"0".equals(groupId)) {
                sql.append(" AND st.STAFF_ID IN (SELECT STAFF_ID FROM STAFF_GROUP_DETAIL WHERE STATUS = 1 AND STAFF_GROUP_ID = ?)");
                args.add(groupId);
            }
            if (!StringUtils.isNullOrEmpty(search)) {
                sql.append(" AND (st.STAFF_CODE LIKE ? OR st.STAFF_NAME LIKE ?)");
                args.add("%" + search + "%");
                args.add("%" + search + "%");
            }
            sql.append(" ORDER BY st.STAFF_CODE, p.CREATE_DATE");
            c = getDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
            LatLng2 shop = new LatLng2(result.shopPosition.lat, result.shopPosition.lng);
            while (c.moveToNext()) {
                StaffAttendanceDto item = new StaffAttendanceDto();
                item.staffId = c.getString(0);
                item.staffCode = c.getString(1);
                item.staffName = c.getString(2);
                // Only rows with a position get the check-in time, point and distance, rounded to
                // a whole number.
                if (!c.isNull(5)) {
                    item.checkInTime = c.getString(5);
                    item.checkInPosition.lat = c.getDouble(3);
                    item.checkInPosition.lng = c.getDouble(4);
                    item.distance = Math.round(ViewUtils.distanceBetween(shop,
                            new LatLng2(item.checkInPosition.lat, item.checkInPosition.lng)));
                }
                result.staffList.add(item);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * A staff's visits today to customers that are not on today's route (ACTION_LOG.IS_OR = 1):
     * the customer, the weekdays it is planned on ("T2, T4, ..."), the visit's start time and the
     * staff's sales to it today.
     */
    public WrongPlanData getWrongPlanVisits(String staffId) {
        WrongPlanData result = new WrongPlanData();
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return result;
        }
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        Cursor c = null;
        try {
            // The weekday flags are the MAX of each weekday column over the customer's active
            // routing links, concatenated Monday first.
            c = getDatabase().rawQuery("SELECT c.CUSTOMER_ID, c.CUSTOMER_CODE, c.CUSTOMER_NAME, c.HOUSENUMBER, c.STREET,"
                    + " c.ADDRESS, al.START_TIME,"
                    + " (SELECT MAX(MONDAY) || MAX(TUESDAY) || MAX(WEDNESDAY) || MAX(THURSDAY) || MAX(FRIDAY) || MAX(SATURDAY)"
                    + "   || MAX(SUNDAY) FROM ROUTING_CUSTOMER WHERE CUSTOMER_ID = c.CUSTOMER_ID AND STATUS = 1),"
                    + " (SELECT ifnull(SUM(so.TOTAL), 0) FROM SALE_ORDER so WHERE so.CUSTOMER_ID = c.CUSTOMER_ID"
                    + "   AND so.STAFF_ID = al.STAFF_ID AND so.TYPE = 1 AND substr(so.ORDER_DATE, 1, 10) = ?)"
                    + " FROM ACTION_LOG al JOIN CUSTOMER c ON c.CUSTOMER_ID = al.CUSTOMER_ID"
                    + " WHERE al.STAFF_ID = ? AND al.OBJECT_TYPE IN (0, 1) AND al.IS_OR = 1 AND substr(al.START_TIME, 1, 10) = ?"
                    + " ORDER BY al.START_TIME", new String[]{today, staffId, today});
            // Example: flags "1010000" give "T2, T4". A customer with no active link, or a null
            // flag, makes the whole concatenation null, read as empty, and plan stays empty.
            String[] days = {"T2", "T3", "T4", "T5", "T6", "T7", "CN"};
            while (c.moveToNext()) {
                WrongPlanData.WrongCusItem item = new WrongPlanData.WrongCusItem();
                item.customer.customerId = c.getLong(0);
                item.customer.customerCode = c.getString(1);
                item.customer.customerName = c.getString(2);
                item.customer.houseNumber = c.getString(3);
                item.customer.street = c.getString(4);
                item.customer.address = c.getString(5);
                // The start time is shown as HH:mm.
                item.visitTime = DateUtils.convertDateFormat(c.getString(6), "yyyy-MM-dd HH:mm:ss", "HH:mm");
                String flags = c.isNull(7) ? "" : c.getString(7);
                StringBuilder plan = new StringBuilder();
                for (int i = 0; i < days.length && i < flags.length(); i++) {
                    if (flags.charAt(i) == '1') {
                        if (plan.length() > 0) {
                            plan.append(", ");
                        }
                        plan.append(days[i]);
                    }
                }
                item.plan = plan.toString();
                item.revenue = c.getDouble(8);
                result.wrongCustomers.add(item);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * A staff's finished visits today that lasted under 2 minutes (lessThan2Mins) or over 30
     * minutes: customer, street, start and end time, the visit's note and the staff's sales to the
     * customer today.
     */
    public RouteCheckResult getVisitsByDuration(String staffId, boolean lessThan2Mins) {
        RouteCheckResult result = new RouteCheckResult();
        result.lessThan2Mins = lessThan2Mins;
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return result;
        }
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        // Minutes between end and start; only ended visits are compared, so visits of exactly 2 to
        // 30 minutes fall in neither list.
        String minutes = "(strftime('%s', al.END_TIME) - strftime('%s', al.START_TIME)) / 60.0";
        Cursor c = null;
        try {
            // The street falls back to the address when null; revenue is the staff's TYPE 1 sales
            // to the customer today, 0 when none.
            c = getDatabase().rawQuery("SELECT c.CUSTOMER_NAME, ifnull(c.STREET, c.ADDRESS), al.START_TIME, al.END_TIME,"
                    + " al.NOTE, (SELECT ifnull(SUM(so.TOTAL), 0) FROM SALE_ORDER so WHERE so.CUSTOMER_ID = c.CUSTOMER_ID"
                    + "   AND so.STAFF_ID = al.STAFF_ID AND so.TYPE = 1 AND substr(so.ORDER_DATE, 1, 10) = ?)"
                    + " FROM ACTION_LOG al JOIN CUSTOMER c ON c.CUSTOMER_ID = al.CUSTOMER_ID"
                    + " WHERE al.STAFF_ID = ? AND al.OBJECT_TYPE IN (0, 1) AND al.END_TIME IS NOT NULL"
                    + " AND substr(al.START_TIME, 1, 10) = ? AND " + minutes + (lessThan2Mins ? " < 2" : " > 30")
                    + " ORDER BY al.START_TIME", new String[]{today, staffId, today});
            while (c.moveToNext()) {
                RouteCheckResult.WrongCusItem item = new RouteCheckResult.WrongCusItem();
                item.name = c.getString(0);
                item.street = c.getString(1);
                // Start and end times are shown as HH:mm:ss.
                item.startTime = DateUtils.convertDateFormat(c.getString(2), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
                item.endTime = DateUtils.convertDateFormat(c.getString(3), "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
                item.note = c.getString(4);
                item.revenue = c.getDouble(5);
                result.items.add(item);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * The supervisors of an area manager (owner: his staff id) with the last position their devices
     * sent (time "HH:mm dd/MM/yyyy" and battery); a supervisor without position has 0, 0.
     */
    public ArrayList<CustomerDto> getSupervisorPositions(int staffOwnerId) {
        ArrayList<CustomerDto> result = new ArrayList<CustomerDto>();
        if (getDatabase() == null || !getDatabase().isOpen()) {
            return result;
        }
        Cursor c = null;
        try {
            // Each supervisor is joined with the single newest position row, picked by a
            // correlated subquery; without one the position columns are null and read as 0.
            c = getDatabase().rawQuery("SELECT st.STAFF_ID, st.STAFF_CODE, st.STAFF_NAME, st.MOBILEPHONE, st.ADDRESS,"
                    + " p.LAT, p.LNG, p.CREATE_DATE, p.BATTERY FROM STAFF st LEFT JOIN STAFF_POSITION_LOG p"
                    + " ON p.STAFF_POSITION_LOG_ID = (SELECT STAFF_POSITION_LOG_ID FROM STAFF_POSITION_LOG"
                    + "   WHERE STAFF_ID = st.STAFF_ID ORDER BY CREATE_DATE DESC LIMIT 1)"
                    + " WHERE st.STATUS = 1 AND st.STAFF_OWNER_ID = ? ORDER BY st.STAFF_CODE",
                    new String[]{String.valueOf(staffOwnerId)});
            while (c.moveToNext()) {
                CustomerDto supervisor = new CustomerDto();
                // The supervisor's staff id, code, name, phone and address go into the customer
                // fields of the DTO.
                supervisor.customerId = c.getLong(0);
                supervisor.customerCode = c.getString(1);
                supervisor.customerName = c.getString(2);
                supervisor.phone = c.getString(3);
                supervisor.address = c.getString(4);
                supervisor.lat = c.getDouble(5);
                supervisor.lng = c.getDouble(6);
                if (!c.isNull(7)) {
                    // The time text is set only when a position exists.
                    supervisor.timeText = DateUtils.formatDateTime(c.getString(7));
                }
                supervisor.battery = c.getDouble(8);
                result.add(supervisor);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
}
