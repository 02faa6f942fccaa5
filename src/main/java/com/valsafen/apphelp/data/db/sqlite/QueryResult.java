/*
 * CursorWrapper that forwards every cursor call, close included, to the wrapped cursor.
 */
package com.valsafen.apphelp.data.db.sqlite;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A query's rows, as handed to a CursorHandler.
 */
public class QueryResult extends CursorWrapper {
    public QueryResult(Cursor cursor) {
        super(cursor);
    }
}
