/*
 * Maps AttributeValueDetail objects to rows of one SQLCipher table, using the insert, update,
 * delete and query helpers of BaseDao. Each write goes through toContentValues, which also stamps
 * the current user's shop id onto the row. insertWithNewId generates the primary key before
 * inserting. findByValueAndDetail looks a row up by its value id and detail id pair. Either
 * constructor must run first, since each sets the table name, column list, SQL strings and
 * database that the inherited helpers use.
 */
package com.jalrolix.function.dao.attribute;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrolix.common.database.DatabaseManager;
import com.jalrolix.common.database.dao.BaseDao;
import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.global.GlobalInfo;
import com.jalrolix.function.dto.debit.AttributeValueDetail;
import com.jalrolix.utils.DebugLog;
import com.jalrolix.utils.StringUtils;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class AttributeValueDetailDao extends BaseDao {
    public final static int VERSION = 1;

    public static final String OBJECT_TYPE_CUSTOMER = "CUSTOMER";

    public static final String TABLE_ATTRIBUTE_VALUE_DETAIL = "ATTRIBUTE_VALUE_DETAIL";
    public static final String COL_ATTRIBUTE_VALUE_DETAIL_ID = "ATTRIBUTE_VALUE_DETAIL_ID";
    public static final String COL_ATTRIBUTE_VALUE_ID = "ATTRIBUTE_VALUE_ID";
    public static final String COL_ATTRIBUTE_DETAIL_ID = "ATTRIBUTE_DETAIL_ID";
    public static final String COL_TABLE_NAME = "TABLE_NAME";
    public static final String COL_STATUS = "STATUS";
    public static final String COL_CREATE_USER_ID = "CREATE_USER_ID";
    public static final String COL_CREATE_USER = "CREATE_USER";
    public static final String COL_UPDATE_USER = "UPDATE_USER";
    public static final String COL_CREATE_DATE = "CREATE_DATE";
    public static final String COL_UPDATE_DATE = "UPDATE_DATE";
    public static final String COL_SHOP_ID = "SHOP_ID";


    public AttributeValueDetailDao() {
        tableName = TABLE_ATTRIBUTE_VALUE_DETAIL;
        // The column list names SYN_STATE but not SHOP_ID, even though toContentValues writes
        // SHOP_ID.
        columns = new String[]{COL_ATTRIBUTE_VALUE_DETAIL_ID, COL_ATTRIBUTE_VALUE_ID, COL_ATTRIBUTE_DETAIL_ID, COL_TABLE_NAME,
                COL_STATUS, COL_CREATE_USER_ID, COL_CREATE_DATE, COL_UPDATE_DATE, COL_CREATE_USER, COL_UPDATE_USER, "SYN_STATE"};
        {
            // Completes the create and drop statements inherited from BaseDao by appending this
            // table's name and a terminator.
            createSql += tableName + ";";
            dropSql += tableName + ";";
        }
        // This constructor uses the shared database from DatabaseManager, while the one below
        // works on whatever database handle the caller passes in.
        database = DatabaseManager.getInstance().getDatabase();
    }

    public AttributeValueDetailDao(SQLiteDatabase db) {
        tableName = TABLE_ATTRIBUTE_VALUE_DETAIL;
        columns = new String[]{COL_ATTRIBUTE_VALUE_DETAIL_ID, COL_ATTRIBUTE_VALUE_ID, COL_ATTRIBUTE_DETAIL_ID, COL_TABLE_NAME,
                COL_STATUS, COL_CREATE_USER_ID, COL_CREATE_DATE, COL_UPDATE_DATE, COL_CREATE_USER, COL_UPDATE_USER, "SYN_STATE"};
        {
            createSql += tableName + ";";
            dropSql += tableName + ";";
        }
        database = db;
    }

    @Override
    protected long insert(BaseDto dto) {
        // The cast throws ClassCastException for any dto that is not an AttributeValueDetail;
        // update and delete behave the same way.
        AttributeValueDetail o = (AttributeValueDetail) dto;
        ContentValues editedValues = toContentValues(o);
        return insertRow(null, editedValues);
    }

    private ContentValues toContentValues(AttributeValueDetail o) {
        ContentValues editedValues = new ContentValues();
        editedValues.put(COL_ATTRIBUTE_VALUE_DETAIL_ID, o.getAttributeValueDetailId());
        editedValues.put(COL_ATTRIBUTE_VALUE_ID, o.getAttributeValueId());
        editedValues.put(COL_ATTRIBUTE_DETAIL_ID, o.getAttributeDetailId());
        editedValues.put(COL_TABLE_NAME, o.getTableName());
        editedValues.put(COL_STATUS, o.getStatus());
        editedValues.put(COL_CREATE_USER_ID, o.getCreateUserId());
        // The four audit fields are put only when they are non-null and non-empty. When one is
        // left out, an update keeps the stored value instead of blanking it.
        if (!StringUtils.isNullOrEmpty(o.getCreateUser())) {
            editedValues.put(COL_CREATE_USER, o.getCreateUser());
        }
        if (!StringUtils.isNullOrEmpty(o.getUpdateUser())) {
            editedValues.put(COL_UPDATE_USER, o.getUpdateUser());
        }
        if (!StringUtils.isNullOrEmpty(o.getCreateDate())) {
            editedValues.put(COL_CREATE_DATE, o.getCreateDate());
        }
        if (!StringUtils.isNullOrEmpty(o.getUpdateDate())) {
            editedValues.put(COL_UPDATE_DATE, o.getUpdateDate());
        }
        // The shop id always comes from the logged-in profile, not from the dto, so every insert
        // and update writes the current shop.
        editedValues.put(COL_SHOP_ID, GlobalInfo.getInstance().getProfile().getUserInfo().shopId);
        return editedValues;
    }

    @Override
    public long update(BaseDto dto) {
        AttributeValueDetail o = (AttributeValueDetail) dto;
        ContentValues editedValues = toContentValues(o);
        // Rows are matched by primary key as text; for example, id 42 binds the argument "42".
        return updateRows(editedValues, COL_ATTRIBUTE_VALUE_DETAIL_ID + " = ?", new String[]{o.getAttributeValueDetailId() + ""});
    }

    @Override
    public long delete(BaseDto dto) {
        AttributeValueDetail o = (AttributeValueDetail) dto;
        return deleteRows(COL_ATTRIBUTE_VALUE_DETAIL_ID + " = ?", new String[]{o.getAttributeValueDetailId() + ""});
    }

    // Assigns a freshly generated id before inserting
    public long insertWithNewId(AttributeValueDetail o) {
        // The generator works on this DAO's own database. The new id overwrites any id already on
        // the caller's object, which stays changed after the call.
        IdGenerator id = new IdGenerator(database);
        o.setAttributeValueDetailId(id.generateId(TABLE_ATTRIBUTE_VALUE_DETAIL));
        return insert(o);
    }

    public AttributeValueDetail findByValueAndDetail(AttributeValueDetail o) {
        Cursor cursor = null;
        // The result is created up front, so when no row matches the caller gets an empty
        // AttributeValueDetail instead of null.
        AttributeValueDetail d = new AttributeValueDetail();
        try {
            ArrayList<String> listParam = new ArrayList<String>();
            listParam.add(String.valueOf(o.getAttributeValueId()));
            listParam.add(String.valueOf(o.getAttributeDetailId()));
            String filter = COL_ATTRIBUTE_VALUE_ID + " = ? AND " + COL_ATTRIBUTE_DETAIL_ID + " = ? ";
            cursor = query(filter, listParam.toArray(new String[listParam.size()]), null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is loaded; any further matches for the same value
                // and detail pair are ignored.
                d.loadFromCursor(cursor);
            }
        } finally {
            // A failure to close the cursor is logged and swallowed, so it cannot hide an
            // exception thrown by the query or stop the result from being returned.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
                DebugLog.logStackTrace(e2);
            }
        }
        return d;
    }
}
