/*
 * Keeps one SQLiteOpenHelper per init call and gives DbSession its writable database through
 * sqlite(). Every open runs createTable for each model handed to init, so missing tables are made
 * then. An upgrade first drops those tables, and the open that follows makes them again, empty.
 */
package com.valsafen.apphelp.data.db.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsafen.apphelp.db.orm.annotation.Column;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The local database, one per application, set up by init before any DbTask runs. The tables of
 * the model classes handed to init are made when the database opens; a new version drops them, so
 * they are made afresh and filled again from the server.
 */
public class Database extends DbSession {
    private static Database instance;

    private final SQLiteOpenHelper helper;

    private Database(Context context, String name, int version, final List<Class> models) {
        // onCreate can stay empty because onOpen runs after it, and after onUpgrade, and makes the
        // tables on every open.
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (Class model : models) {
                    db.execSQL("DROP TABLE IF EXISTS " + table(model));
                }
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                for (Class model : models) {
                    createTable(db, model);
                }
            }
        };
    }

    public static synchronized void init(Context context, String name, int version, List<Class> models) {
        // Each call replaces the instance; the application context keeps the helper from holding
        // an activity. Until init runs, getInstance returns null.
        instance = new Database(context.getApplicationContext(), name, version, models);
    }

    static synchronized Database getInstance() {
        return instance;
    }

    @Override
    protected SQLiteDatabase sqlite() {
        // The helper opens the database on the first call and returns the same one afterwards, so
        // tables are first made on first use.
        return helper.getWritableDatabase();
    }

    private static void createTable(SQLiteDatabase db, Class<?> model) {
        String table = table(model);
        List<Field> fields = columns(model);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            Column column = fields.get(i).getAnnotation(Column.class);
            // Each column takes its type from sqlType and NOT NULL or UNIQUE from its Column
            // annotation. Example: in table t, field a (nullable) and field b (not nullable,
            // unique) give CREATE TABLE IF NOT EXISTS t (a <type>, b <type> NOT NULL UNIQUE).
            sql.append(i == 0 ? "" : ", ").append(column(fields.get(i))).append(' ').append(sqlType(fields.get(i).getType()))
                    .append(column.nullable() ? "" : " NOT NULL").append(column.unique() ? " UNIQUE" : "");
        }
        db.execSQL(sql.append(')').toString());
        for (Field field : fields) {
            Column column = field.getAnnotation(Column.class);
            // Either index flag makes an index named after the table and column, created only if
            // missing. Example: column c of table t gives index t_c.
            if (column.index() || column.indexed()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS " + table + "_" + column(field) + " ON " + table + " (" + column(field) + ")");
            }
        }
    }
}
