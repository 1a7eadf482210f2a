package db.statement;

import app.sqlite.SqlStatement;

import db.query.SqlProgram;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 A query together with its bound arguments.  Instances are pooled by
 capacity; the pool is thread-safe.
 */
public final class PooledStatement implements SqlProgram, Closeable {

    /** Holds pooled instances ordered by increasing capacity. */
    public static final TreeMap<Integer, PooledStatement> POOL = new TreeMap<>();

    /**
     * Reuses the smallest pooled instance whose capacity is at least argumentCount, or allocates
     * one with exactly that capacity. Either way the caller owns the result until it calls
     * recycle().
     */
    public static PooledStatement obtain(final String sql, final int argumentCount) {
        Map.Entry<Integer, PooledStatement> entry;
        synchronized (POOL) {
            // Example: with pooled capacities 2, 5 and 8, a request for 3 arguments gets the
            // instance of capacity 5.
            entry = POOL.ceilingEntry(argumentCount);
            if (entry != null) {
                // The instance leaves the pool before it is handed out, so two callers never share
                // it.
                POOL.remove(entry.getKey());
                final PooledStatement reusable = entry.getValue();
                reusable.sql = sql;
                reusable.bindCount = argumentCount;
                return reusable;
            }
        }
        final PooledStatement result = new PooledStatement(argumentCount);
        result.sql = sql;
        result.bindCount = argumentCount;
        return result;
    }

    public final int capacity;

    public volatile String sql;

    /** The number of bound arguments */
    public int bindCount;

    /**
     Indicate what type of argument is at an index.  {@code 0} indicates that
     no argument is bound at the index.  The index is one-based (corresponding
     to the same one-based indices in the {@link SqlStatement} methods).
     */
    public final int[] intArgs;

    /**
     Hold arguments while the corresponding array in {@link #intArgs} indicate
     that the argument is a long.  If the arg is not a long the value in the
     array may not be {@code 0}.
     */
    public final long[] longArgs;

    public final double[] doubleArgs;

    public final String[] stringArgs;
    public final byte[][] blobArgs;

    @Override public void bindArguments(final SqlStatement s) {
        // Indices run from 1 to bindCount inclusive. Type codes are 1 null, 2 long, 3 double, 4
        // string and 5 blob; code 0 matches no case, so nothing is bound at that index.
        for (int i = 1; i <= bindCount; ++i) {
            switch (intArgs[i]) {
                case 1:
                    s.bindNull(i); break;
                case 2:
                    s.bindLong(i, longArgs[i]); break;
                case 3:
                    s.bindDouble(i, doubleArgs[i]); break;
                case 4:
                    s.bindString(stringArgs[i], i); break;
                case 5:
                    s.bindBlob(i, blobArgs[i]); break;
            }
        }
    }

    public PooledStatement(final int cap) {
        capacity = cap;
        // Slot 0 is never used because indices are one-based. A capacity of 3 gives arrays of
        // length 4.
        final int reserve = cap +1;
        intArgs = new int[reserve];
        longArgs = new long[reserve];
        doubleArgs = new double[reserve];
        stringArgs = new String[reserve];
        blobArgs = new byte[reserve][];
    }

    @Override public String sql() { return sql; }

    /**
     Does nothing.
     */
    @Override public void close() { }

    public void bindLong(final int i, final long l) {
        intArgs[i] = 2;
        longArgs[i] = l;
    }

    public void bindNull(final int i) { intArgs[i] = 1; }

    public void bindString(final String s, final int i) {
        intArgs[i] = 4;
        stringArgs[i] = s;
    }

    /**
     Adds this instance to the pool and trims the pool if it is too large.
     */
    public void recycle() {
        synchronized (POOL) {
            // The pool is keyed by capacity, so this replaces any instance already held with the
            // same capacity. At most one instance per capacity is kept.
            POOL.put(capacity, this);
            // Trimming starts only once the pool holds more than 15 entries, and it removes the
            // largest capacities. Example: 16 entries gives remove = 6, which leaves 10.
            if (POOL.size() > 15) {
                // drop the largest entries, leaving 10
                final int remove = POOL.size() - 10;
                int count = 0;
                for (final Iterator it = POOL.descendingKeySet().iterator();
                        count++ < remove;) {
                    it.next();
                    it.remove();
                }
            }
        }
    }

} //
