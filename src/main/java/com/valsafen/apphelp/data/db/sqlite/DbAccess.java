package com.valsafen.apphelp.data.db.sqlite;

/**
 * The database session under the name some DbTask hooks take; see DbConnection.
 */
public abstract class DbAccess extends DbConnection {
}
