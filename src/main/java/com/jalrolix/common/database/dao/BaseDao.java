/*
 * A subclass sets database, tableName and columns, completes the SQL prefix strings with its table
 * name, and builds insert, update and delete on the protected helpers. All helpers act on
 * tableName in the SQLCipher database. query builds a plain SELECT of the DAO's columns, while the
 * raw variants take full SQL. Cursors and statements returned here belong to the caller, who must
 * close them, as count4 does.
 */
package com.jalrolix.common.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;

import com.jalrolix.common.dto.db.BaseDto;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Base of the table DAOs: the database handle, the table and its columns, and the row helpers the
 * subclasses build their insert/update/delete/query methods on. The SQL prefixes are completed
 * with the table name by each subclass constructor.
 */
public abstract class BaseDao {
    protected String tableName;
    protected String[] columns;
    protected SQLiteDatabase database;

    protected String createSql = "CREATE TABLE IF NOT EXISTS ";
    protected String dropSql = "DROP TABLE IF EXISTS ";
    protected String clearTableSql = "DELETE FROM ";
    /**
     * Must be followed directly by a table name; count4 appends tableName.
     */
    protected String COUNT_QUERY = "SELECT COUNT(*) FROM ";

    protected abstract long insert(BaseDto dto);

    protected abstract long update(BaseDto dto);

    protected abstract long delete(BaseDto dto);

    /**
     * Android's insert returns -1 on a constraint or SQL error instead of throwing.
     */
    protected long insertRow(String nullColumnHack, ContentValues values) {
        // nullColumnHack names a column to set to NULL when values is empty, because a row with no
        // columns cannot be inserted.
        return database.insert(tableName, nullColumnHack, values);
    }

    protected int updateRows(ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed; a null whereClause updates every row.
        return database.update(tableName, values, whereClause, whereArgs);
    }

    protected int deleteRows(String whereClause, String[] whereArgs) {
        // A null whereClause deletes every row.
        return database.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Selects the DAO's columns from its table; null arguments leave the clause out.
     */
    protected Cursor query(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // The query is not distinct and has no limit. selectionArgs bind the ? placeholders in
        // selection, in order.
        String sql = SQLiteQueryBuilder.buildQueryString(false, tableName, columns, selection, groupBy, having,
                orderBy, null);
        return database.rawQuery(sql, selectionArgs);
    }

    protected Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    protected Cursor rawQuery(String sql, ArrayList<String> selectionArgs) {
        // A null list stays null, which means no bound arguments.
        String[] args = selectionArgs == null ? null : selectionArgs.toArray(new String[selectionArgs.size()]);
        return database.rawQuery(sql, args);
    }

    protected void execSql(String sql) {
        database.execSQL(sql);
    }

    protected SQLiteStatement compileStatement(String sql) {
        // The caller owns the compiled statement and must close it.
        return database.compileStatement(sql);
    }

    /**
     * Number of rows in the table.
     */
    public long count4() {
        long count = 0;
        Cursor c = null;
        try {
            c = database.rawQuery(COUNT_QUERY + tableName, null);
            // An empty cursor leaves the count at 0.
            if (c != null && c.moveToFirst()) {
                count = c.getLong(0);
            }
        } finally {
            // Closing in finally means a failed query or read never leaks the cursor.
            if (c != null) {
                c.close();
            }
        }
        return count;
    }
}
