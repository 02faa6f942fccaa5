/*
 * Thin QueryResult subclass that query creates around each raw SQLite cursor.
 */
package com.valsafen.apphelp.data.db.sqlite;

import android.database.Cursor;

/**
 * A query's rows under the name most handlers take.
 */
public class DbCursor extends QueryResult {
    public DbCursor(Cursor cursor) {
        super(cursor);
    }
}
