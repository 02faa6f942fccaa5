/*
 * Runs a unit of database work inside one SQLite transaction on the Database singleton. execute
 * begins the transaction and calls the hook chain. It marks success only if the hook returns, and
 * it always ends the transaction, so a hook that throws rolls everything back. Checked exceptions
 * are rethrown wrapped in RuntimeException.
 */
package com.valsafen.apphelp.data.db.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work on the local database, run by execute() (or run()) on the calling thread in one
 * transaction; its result is returned, a failure rolls the work back and is thrown unchecked. A
 * task overrides one hook, whichever name its caller uses; each hook passes the session on to the
 * next.
 */
public abstract class DbTask<T> {

    public T execute() {
        Database database = Database.getInstance();
        SQLiteDatabase db = database.sqlite();
        db.beginTransaction();
        try {
            T result = onExecute(database);
            // Reached only when the hook returned; without this call, endTransaction rolls the
            // work back.
            db.setTransactionSuccessful();
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    public T run() {
        return execute();
    }

    /**
     * Each hook forwards to the next until run(DbConnection), which throws, so a task must
     * override one of them; overriding a hook skips every hook after it.
     */
    protected T onExecute(Database database) throws Exception {
        return doInDatabase(database);
    }

    protected T doInDatabase(Database database) throws Exception {
        return execute(database);
    }

    protected T execute(Database database) throws Exception {
        return doInSession(database);
    }

    protected T doInSession(DbSession session) throws Exception {
        return run(session);
    }

    protected T run(DbSession session) throws Exception {
        return doInTransaction(session);
    }

    protected T doInTransaction(DbSession session) throws Exception {
        // The cast selects the DbAccess overload; without it this call would recurse into itself.
        return doInTransaction((DbAccess) session);
    }

    protected T doInTransaction(DbAccess access) throws Exception {
        return run((DbConnection) access);
    }

    protected T run(DbConnection connection) throws Exception {
        throw new UnsupportedOperationException("no hook overridden");
    }
}
