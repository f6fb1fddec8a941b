/*
 * Reads the newest stored position of a staff member from STAFF_POSITION_LOG and returns it as a
 * JsonLatLng.
 */
package com.jalrolix.common.database.dao;

import android.database.Cursor;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.common.geo.JsonLatLng;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Read-only access to the staff positions the server keeps (STAFF_POSITION_LOG).
 */
public class SettingsDao extends BaseDao {
    public static final String TABLE_NAME = "STAFF_POSITION_LOG";

    public SettingsDao(SQLiteDatabase db) {
        this.tableName = TABLE_NAME;
        this.columns = new String[]{"STAFF_POSITION_LOG_ID", "STAFF_ID", "SHOP_ID", "LAT", "LNG", "ACCURACY",
                "BATTERY", "CREATE_DATE", "SYN_STATE"};
        createSql += tableName + ";";
        dropSql += tableName + ";";
        this.database = db;
    }

    @Override
    protected long insert(BaseDto dto) {
        return 0;
    }

    @Override
    protected long update(BaseDto dto) {
        return 0;
    }

    @Override
    protected long delete(BaseDto dto) {
        return 0;
    }

    /**
     * The last known position of a staff member. Without a stored position both coordinates stay
     * 0.
     */
    public JsonLatLng getById(int staffId) {
        JsonLatLng position = new JsonLatLng();
        Cursor c = null;
        try {
            // The staff id is bound as text. Rows are sorted by CREATE_DATE newest first, and the
            // LIMIT 1 carried in the ordering text keeps only that row, so among several fixes the
            // latest one wins.
            c = query("STAFF_ID = ?", new String[]{String.valueOf(staffId)}, null, null,
                    "CREATE_DATE DESC LIMIT 1");
            if (c != null && c.moveToFirst()) {
                // Only LAT and LNG are read, as doubles; ACCURACY, BATTERY and the other columns
                // are not returned.
                position.latitude = c.getDouble(c.getColumnIndex("LAT"));
                position.longitude = c.getDouble(c.getColumnIndex("LNG"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // A new object is returned on every call, never null.
        return position;
    }
}
