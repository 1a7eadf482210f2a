/*
 * Wraps a SQLiteProgram so callers can bind parameters and close it through Closeable; each bind
 * method forwards directly to the program.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import java.io.Closeable;

/**
 * Wrapper class for a SQLiteProgram.
 */
public class SqlStatement implements Closeable {
    public final SQLiteProgram program;

    public SqlStatement(final SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public final void close() {
        this.program.close();
    }

    /**
     * Parameter indices are 1-based, as in SQLiteProgram.
     */
    public final void bindBlob(final int index, byte[] value) {
        this.program.bindBlob(index, value);
    }

    public final void bindDouble(final int index, double value) {
        this.program.bindDouble(index, value);
    }

    public final void bindLong(final int index, long value) {
        this.program.bindLong(index, value);
    }

    public final void bindNull(final int index) {
        this.program.bindNull(index);
    }

    /**
     * The value comes before the index here, the reverse of the other bind methods and of the
     * underlying call.
     */
    public final void bindString(String value, final int index) {
        this.program.bindString(index, value);
    }
}
