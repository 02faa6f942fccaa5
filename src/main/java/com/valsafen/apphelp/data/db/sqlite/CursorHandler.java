/*
 * Passes the cursor down a fixed chain of handle, read, convert, map and mapRow. Whichever step a
 * subclass overrides, a call to any earlier step reaches it.
 */
package com.valsafen.apphelp.data.db.sqlite;

/**
 * Turns a query's rows into a result. A handler overrides one of these methods, whichever name
 * its caller uses; each passes the cursor on to the next.
 */
public abstract class CursorHandler<T> {
    public T handle(DbCursor cursor) {
        return read(cursor);
    }

    public T read(DbCursor cursor) {
        return convert(cursor);
    }

    public T convert(DbCursor cursor) {
        return map(cursor);
    }

    public T map(DbCursor cursor) {
        return mapRow(cursor);
    }

    public T mapRow(DbCursor cursor) {
        return mapRow((QueryResult) cursor);
    }

    public T mapRow(QueryResult result) {
        // Reached when no step of the chain is overridden.
        throw new UnsupportedOperationException("no mapping method overridden");
    }
}
