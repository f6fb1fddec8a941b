/*
 * Stores and reads the device's sync log as SyncRecord rows keyed by the text ID. Writes go
 * through toContentValues, which maps every record field to its column, and reads go through
 * readRow, which maps a row back and tags it as a LOG record. Both follow the COL_ constants, so a
 * new column needs a constant, an entry in columns and in createSql, and a line in each mapper.
 * The state queries share findByState and its oldest-first order, while cleanup and
 * deleteByTableId remove rows by state or by object.
 */
package com.jalrolix.common.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.dto.db.SyncRecord;
import com.jalrolix.common.util.ViewUtils;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * SYNC_LOG: the device's own queue of request bodies waiting for the server (SyncRecord rows).
 * STATE: "0" stored and waiting, "1" sent and failed, "2" accepted (200), "3" done, "4" refused as
 * a duplicate (244). The table lives only on the device; a downloaded database without it gets it
 * created here.
 */
public class RecordDao extends BaseDao {
    public static final String TABLE_NAME = "SYNC_LOG";
    public static final String COL_ID = "ID";
    public static final String COL_FUNCTION_NAME = "FUNCTION_NAME";
    public static final String COL_REQUEST_DATA = "REQUEST_DATA";
    public static final String COL_STATE = "STATE";
    public static final String COL_USER_ID = "USER_ID";
    public static final String COL_STAFF_ID = "STAFF_ID";
    public static final String COL_STAFF_CODE = "STAFF_CODE";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_CREATE_USER = "CREATE_USER";
    public static final String COL_UPDATE_DATE = "UPDATE_DATE";
    public static final String COL_UPDATE_USER = "UPDATE_USER";
    public static final String COL_RESEND = "RESEND";
    public static final String COL_LOG_TYPE = "LOG_TYPE";
    public static final String COL_TABLE_NAME = "TABLE_NAME";
    public static final String COL_TABLE_ID = "TABLE_ID";
    public static final String COL_SYNC_TYPE = "SYNC_TYPE";
    public static final String COL_CHECK_TIME = "CHECK_TIME";
    public static final String COL_REFERENCE_TYPE = "REFERENCE_TYPE";
    public static final String COL_REFERENCE_ID = "REFERENCE_ID";

    public RecordDao(SQLiteDatabase db) {
        this.tableName = TABLE_NAME;
        // columns lists the mapped columns in table order. The SYN_STATE column created below is
        // not among them, so neither mapper reads or writes it.
        this.columns = new String[]{COL_ID, COL_FUNCTION_NAME, COL_REQUEST_DATA, COL_STATE, COL_USER_ID,
                COL_STAFF_ID, COL_STAFF_CODE, COL_CREATE_DATE, COL_CREATE_USER, COL_UPDATE_DATE, COL_UPDATE_USER,
                COL_RESEND, COL_LOG_TYPE, COL_TABLE_NAME, COL_TABLE_ID, COL_SYNC_TYPE, COL_CHECK_TIME,
                COL_REFERENCE_TYPE, COL_REFERENCE_ID};
        // ID is a TEXT PRIMARY KEY, so each log row needs a distinct id; insert supplies one when
        // the record has none.
        createSql += tableName + " (" + COL_ID + " TEXT PRIMARY KEY, " + COL_FUNCTION_NAME + " TEXT, "
                + COL_REQUEST_DATA + " TEXT, " + COL_STATE + " TEXT, " + COL_USER_ID + " INTEGER, "
                + COL_STAFF_ID + " INTEGER, " + COL_STAFF_CODE + " TEXT, " + COL_CREATE_DATE + " TEXT, "
                + COL_CREATE_USER + " TEXT, " + COL_UPDATE_DATE + " TEXT, " + COL_UPDATE_USER + " TEXT, "
                + COL_RESEND + " INTEGER, " + COL_LOG_TYPE + " INTEGER, " + COL_TABLE_NAME + " TEXT, "
                + COL_TABLE_ID + " TEXT, " + COL_SYNC_TYPE + " INTEGER, " + COL_CHECK_TIME + " INTEGER, "
                + COL_REFERENCE_TYPE + " INTEGER, " + COL_REFERENCE_ID + " TEXT, SYN_STATE INTEGER);";
        dropSql += tableName + ";";
        this.database = db;
        // The create statement runs as soon as the DAO is built, so SYNC_LOG is in place before
        // any read or write below.
        execSql(createSql);
    }

    /**
     * A record without an id gets a fresh one, written back to the record so later updates find
     * the row.
     */
    @Override
    public long insert(BaseDto dto) {
        SyncRecord record = (SyncRecord) dto;
        if (StringUtils.isNullOrEmpty(record.id)) {
            record.id = ViewUtils.generateLogId();
        }
        return insertRow(null, toContentValues(record));
    }

    @Override
    public long update(BaseDto dto) {
        SyncRecord record = (SyncRecord) dto;
        // The row is matched by record.id and every column is rewritten from the record, so a
        // field left null on the record clears that column. Load the record first, for example
        // through one of the finders, when only the state should change.
        return updateRows(toContentValues(record), COL_ID + " = ?", new String[]{record.id});
    }

    @Override
    public long delete(BaseDto dto) {
        SyncRecord record = (SyncRecord) dto;
        // Removes the single row with this record's id; the record's other fields are not used.
        return deleteRows(COL_ID + " = ?", new String[]{record.id});
    }

    public void updateSyncRecord(SyncRecord record) {
        update(record);
    }

    /**
     * Removes the log rows of one uploaded object (an order), used once the server has taken it.
     */
    public int deleteByTableId(String tableId) {
        // Deletes every row with this TABLE_ID whatever its STATE, including rows still waiting
        // ("0") or failed ("1"), and returns how many were removed.
        return deleteRows(COL_TABLE_ID + " = ?", new String[]{tableId});
    }

    private ContentValues toContentValues(SyncRecord record) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, record.id);
        values.put(COL_FUNCTION_NAME, record.functionName);
        values.put(COL_REQUEST_DATA, record.requestData);
        values.put(COL_STATE, record.state);
        values.put(COL_USER_ID, record.userId);
        values.put(COL_STAFF_ID, record.staffId);
        values.put(COL_STAFF_CODE, record.staffCode);
        values.put(COL_CREATE_DATE, record.createDate);
        values.put(COL_CREATE_USER, record.createUser);
        values.put(COL_UPDATE_DATE, record.updateDate);
        values.put(COL_UPDATE_USER, record.updateUser);
        values.put(COL_RESEND, record.resend);
        values.put(COL_LOG_TYPE, record.logType);
        values.put(COL_TABLE_NAME, record.tableName);
        values.put(COL_TABLE_ID, record.tableId);
        values.put(COL_SYNC_TYPE, record.syncType);
        values.put(COL_CHECK_TIME, record.checkTime);
        values.put(COL_REFERENCE_TYPE, record.referenceType);
        values.put(COL_REFERENCE_ID, record.referenceId);
        return values;
    }

    private SyncRecord readRow(Cursor c) {
        SyncRecord record = new SyncRecord();
        // Tagged LOG like every sync-log record, since the table has no type column to read it
        // from.
        record.setType(BaseDto.Type.LOG);
        record.id = c.getString(c.getColumnIndex(COL_ID));
        record.functionName = c.getString(c.getColumnIndex(COL_FUNCTION_NAME));
        record.requestData = c.getString(c.getColumnIndex(COL_REQUEST_DATA));
        record.state = c.getString(c.getColumnIndex(COL_STATE));
        // USER_ID and STAFF_ID are INTEGER columns but are read back as text, matching the String
        // fields they were written from.
        record.userId = c.getString(c.getColumnIndex(COL_USER_ID));
        record.staffId = c.getString(c.getColumnIndex(COL_STAFF_ID));
        record.staffCode = c.getString(c.getColumnIndex(COL_STAFF_CODE));
        record.createDate = c.getString(c.getColumnIndex(COL_CREATE_DATE));
        record.createUser = c.getString(c.getColumnIndex(COL_CREATE_USER));
        record.updateDate = c.getString(c.getColumnIndex(COL_UPDATE_DATE));
        record.updateUser = c.getString(c.getColumnIndex(COL_UPDATE_USER));
        record.resend = c.getInt(c.getColumnIndex(COL_RESEND));
        record.logType = c.getInt(c.getColumnIndex(COL_LOG_TYPE));
        record.tableName = c.getString(c.getColumnIndex(COL_TABLE_NAME));
        record.tableId = c.getString(c.getColumnIndex(COL_TABLE_ID));
        record.syncType = c.getInt(c.getColumnIndex(COL_SYNC_TYPE));
        record.checkTime = c.getInt(c.getColumnIndex(COL_CHECK_TIME));
        record.referenceType = c.getInt(c.getColumnIndex(COL_REFERENCE_TYPE));
        record.referenceId = c.getString(c.getColumnIndex(COL_REFERENCE_ID));
        return record;
    }

    private ArrayList<SyncRecord> findByState(String selection, String[] args) {
        ArrayList<SyncRecord> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Ordering by CREATE_DATE and then ID gives oldest first, with a fixed order among
            // rows made at the same moment. CREATE_DATE is TEXT, so this is a text sort and relies
            // on the stored dates sorting correctly as text.
            c = query(selection, args, null, null, COL_CREATE_DATE + ", " + COL_ID);
            if (c != null && c.moveToFirst()) {
                do {
                    list.add(readRow(c));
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
     * Everything the server has not taken yet: stored ("0") and failed ("1"), oldest first. Sent on
     * start-up and before logout.
     */
    public ArrayList<SyncRecord> getUnsentRecords() {
        // The two states are bound separately, so adding another unsent state needs one more
        // placeholder and one more argument.
        return findByState(COL_STATE + " IN (?, ?)", new String[]{"0", "1"});
    }

    /**
     * What the background timer sends: the rows stored and never tried ("0").
     */
    public ArrayList<SyncRecord> getSentRecords() {
        // Failed rows ("1") are left out, so this list is always a subset of getUnsentRecords.
        return findByState(COL_STATE + " = ?", new String[]{"0"});
    }

    /**
     * The rows to retry: sent and failed ("1").
     */
    public ArrayList<SyncRecord> getFailedRecords() {
        return findByState(COL_STATE + " = ?", new String[]{"1"});
    }

    /**
     * The upload state of each sale order in the log (logType 3): objectId is the order id,
     * statusValue the log state. The newest row of an order comes last.
     */
    public ArrayList<SyncRecord> getRecordSummary() {
        ArrayList<SyncRecord> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Built as a raw statement rather than through findByState because it filters on
            // LOG_TYPE with a TABLE_ID present and orders by CREATE_DATE and then UPDATE_DATE.
            // Rows of log type 3 without a TABLE_ID are left out.
            c = rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COL_LOG_TYPE + " = ? AND "
                    + COL_TABLE_ID + " IS NOT NULL ORDER BY " + COL_CREATE_DATE + ", " + COL_UPDATE_DATE,
                    new String[]{"3"});
            if (c != null && c.moveToFirst()) {
                do {
                    SyncRecord record = readRow(c);
                    // An order with several log rows appears once per row, so a caller building
                    // one status per order should let later entries overwrite earlier ones.
                    record.objectId = record.tableId;
                    record.statusValue = record.state;
                    list.add(record);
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
     * Drops the rows the server has taken ("2", "3", "4"). Returns the number removed.
     */
    public int cleanup() {
        // States "0" and "1" are kept, so nothing still waiting for the server is dropped; a row
        // whose state is null or any other value also stays.
        return deleteRows(COL_STATE + " IN (?, ?, ?)", new String[]{"2", "3", "4"});
    }
}
