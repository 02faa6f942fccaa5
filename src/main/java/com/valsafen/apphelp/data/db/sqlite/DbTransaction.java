package com.valsafen.apphelp.data.db.sqlite;

/**
 * A DbTask under the name some callers use.
 */
public abstract class DbTransaction<T> extends DbTask<T> {
}
