/*
 * Adapts an Android SQLiteDatabase to the SupportDatabase interface by forwarding each call.
 * Queries pass through a QueryCursorFactory built from the SupportQuery, and no separate string
 * arguments are passed.
 */
package app.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.SimpleQuery;
import db.SupportDatabase;
import db.SupportQuery;

public final class SqlDatabase implements SupportDatabase {
    /**
     * Shared empty selection-argument array, so every query passes no string arguments.
     */
    public static final String[] NO_ARGS = new String[0];

    public final SQLiteDatabase database;

    public SqlDatabase(final SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Callers pair this with endTransaction; the work commits only if setTransactionSuccessful was
     * called before endTransaction.
     */
    public void beginTransaction() {
        this.database.beginTransaction();
    }

    @Override
    public void close() {
        this.database.close();
    }

    public void endTransaction() {
        this.database.endTransaction();
    }

    public void execSql(final String sql) {
        this.database.execSQL(sql);
    }

    public String getPath() {
        return this.database.getPath();
    }

    public Cursor query(final String sql) {
        // Plain SQL is wrapped in a SimpleQuery so both overloads share one query path.
        return this.query(new SimpleQuery(sql, 0));
    }

    public Cursor query(final SupportQuery supportQuery) {
        return this.database.rawQueryWithFactory(new QueryCursorFactory(supportQuery), supportQuery.getSql(), NO_ARGS, null);
    }

    public void setTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }
}
