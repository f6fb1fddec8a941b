// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher ships only Android
// .so files, UnsatisfiedLinkError on the JVM): SQLiteDatabaseHook, called around keying a database.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
