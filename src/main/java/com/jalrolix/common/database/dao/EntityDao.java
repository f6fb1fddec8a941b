/*
 * Inserts a row into whatever table an EntityRecord names by copying its column-to-value map into
 * ContentValues, so every value is written as text. The DAO itself has no fixed table or column
 * list.
 */
package com.jalrolix.common.database.dao;

import android.content.ContentValues;

import com.jalrolix.common.dto.db.BaseDto;
import com.jalrolix.function.dto.debit.EntityRecord;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Writes an EntityRecord: a row of any table given as column/value pairs.
 */
public class EntityDao extends BaseDao {

    public EntityDao(SQLiteDatabase db) {
        this.database = db;
    }

    @Override
    protected long insert(BaseDto dto) {
        // Any other BaseDto subclass fails this cast with a ClassCastException.
        return insert((EntityRecord) dto);
    }

    public long insert(EntityRecord record) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : record.values.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        return database.insert(record.tableName, null, values);
    }

    @Override
    protected long update(BaseDto dto) {
        return 0;
    }

    @Override
    protected long delete(BaseDto dto) {
        return 0;
    }
}
