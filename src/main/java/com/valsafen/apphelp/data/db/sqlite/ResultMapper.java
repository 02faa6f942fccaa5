package com.valsafen.apphelp.data.db.sqlite;

/**
 * A CursorHandler under the name some callers use.
 */
public abstract class ResultMapper<T> extends CursorHandler<T> {
}
