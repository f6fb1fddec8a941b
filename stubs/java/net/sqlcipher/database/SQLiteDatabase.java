// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher ships only Android
// .so files, UnsatisfiedLinkError on the JVM): net.sqlcipher.database.SQLiteDatabase as a thin
// wrapper that forwards every call to android.database.sqlite.SQLiteDatabase.
// THE KEY IS TAKEN AND NOT APPLIED: databases are opened and stored as plain, unencrypted SQLite
// files. loadLibs has nothing to load.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public final class SQLiteDatabase {
    /** Makes cursors for queries; the stand-in always uses the platform's own cursors. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized void loadLibs(Context context) {
    }

    /**
     * Opens the file at path with the platform's flags (0 = read-write, the file must exist). The
     * password is ignored; the factory is not used; the hook is called before and after the point
     * where the key would be applied.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
                                              SQLiteDatabaseHook hook) {
        // Any password, right or wrong, opens the file here; SQLCipher fails to open a database
        // whose key does not match.
        SQLiteDatabase database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
