/*
 * Lends out one lazily compiled statement for the subclass's SQL and uses an atomic flag to mark
 * it in use, so each acquire must be paired with a release. A caller that finds it taken gets a
 * fresh compile, which release then closes. Releasing the shared one only clears the flag.
 */
package db.statement;

import app.sqlite.CompiledStatement;
import app.sqlite.SqlDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CachedStatement {

    public final StatementOwner owner;

    public volatile CompiledStatement statement;
    public final AtomicBoolean inUse = new AtomicBoolean(false);

    public CachedStatement(final StatementOwner o) { owner = o; }

    public abstract String sql();

    /**
     Hands out the shared compiled statement while it is free; callers that
     find it in use get a newly compiled one.
     */
    public final CompiledStatement acquire() {
        owner.checkOpen();
        // compareAndSet lets exactly one caller take the shared statement at a time; the first
        // winner compiles it and keeps it for reuse.
        if (inUse.compareAndSet(false, true)) {
            if (statement == null) {
                final String query = sql();
                owner.checkOpen();
                owner.checkReady();
                final SqlDatabase db = (SqlDatabase) owner.helper.getDatabase();
                statement = new CompiledStatement(db.database.compileStatement(query));
            }
            return statement;
        } else {
            final String query = sql();
            owner.checkOpen();
            owner.checkReady();
            final SqlDatabase db = (SqlDatabase) owner.helper.getDatabase();
            return new CompiledStatement(db.database.compileStatement(query));
        }
    }

    public final void release(final CompiledStatement stmt) {
        // Only the shared instance stays open; any other statement is closed here, so callers must
        // not use it after release.
        if (stmt == statement) { inUse.set(false); } else if (stmt != null) { stmt.close(); }
    }

} //
