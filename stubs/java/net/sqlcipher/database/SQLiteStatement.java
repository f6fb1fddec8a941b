// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher ships only Android
// .so files, UnsatisfiedLinkError on the JVM): net.sqlcipher.database.SQLiteStatement, a compiled
// statement of a (plain, unencrypted) database, forwarding to android.database.sqlite.SQLiteStatement.
package net.sqlcipher.database;

public final class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    /** The first column of the first row; SQLiteDoneException when there is no row. */
    public long simpleQueryForLong() {
        // Throws the platform's SQLiteDoneException, not SQLCipher's own class of that name.
        return statement.simpleQueryForLong();
    }

    public void close() {
        statement.close();
    }
}
