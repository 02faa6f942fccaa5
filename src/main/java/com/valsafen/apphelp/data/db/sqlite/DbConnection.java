/*
 * Maps model objects to and from rows of the local SQLite database and runs raw SQL on it, all
 * through the one SQLiteDatabase that a subclass supplies via sqlite(). Reads go through query,
 * which puts a DbCursor on its first row, hands it to a CursorHandler and always closes it. The
 * Class overload of query builds model objects by reflection over their @Column fields. Writes
 * turn an entity into ContentValues, try an UPDATE keyed on the caller's key fields, and fall back
 * to an INSERT. The many one-line methods forward to query, update, save or execSQL.
 */
package com.valsafen.apphelp.data.db.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valsafen.apphelp.db.orm.annotation.Column;
import com.valsafen.apphelp.util.DateUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The session a DbTask hands to its hook: SQL and model reads and writes on the one local
 * database. DbAccess, DbSession and Database are this session under the names callers use. A
 * model's table is its class's simple name; its columns are its and its superclasses' @Column
 * fields, named in upper case.
 */
public abstract class DbConnection {

    /**
     * Every method fetches the database through this on each call, so it must return an open
     * database.
     */
    protected abstract SQLiteDatabase sqlite();

    /**
     * The handler gets the cursor already on its first row, so it may read a single row at once;
     * on an empty result that read throws.
     */
    public <T> T query(String sql, String[] args, CursorHandler<T> handler) {
        DbCursor cursor = new DbCursor(sqlite().rawQuery(sql, args));
        try {
            // Moving to the first row before the handler runs lets single-value handlers read at
            // once and list handlers loop until isAfterLast; on an empty result isAfterLast is
            // already true.
            cursor.moveToFirst();
            return handler.handle(cursor);
        } finally {
            // The cursor is closed in finally, so a handler must not keep it or read from it after
            // returning.
            cursor.close();
        }
    }

    public <T> T queryList(String sql, String[] args, CursorHandler<T> handler) {
        return query(sql, args, handler);
    }

    public <T> T queryValue(String sql, String[] args, CursorHandler<T> handler) {
        return query(sql, args, handler);
    }

    public <T> T queryAll(String sql, String[] args, CursorHandler<T> handler) {
        return query(sql, args, handler);
    }

    /**
     * Each row becomes a new model object with the @Column fields that the result has.
     */
    public <T> List<T> query(String sql, String[] args, final Class<T> type) {
        return query(sql, args, new CursorHandler<List<T>>() {
            @Override
            public List<T> handle(DbCursor cursor) {
                List<T> list = new ArrayList<>();
                // Starts on the row that query already moved to; an empty result yields an empty
                // list.
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    list.add(DbConnection.read(cursor, type));
                }
                return list;
            }
        });
    }

    public <T> List<T> queryList(String sql, String[] args, Class<T> type) {
        return query(sql, args, type);
    }

    /**
     * Updates the rows whose key columns equal the entity's key fields, or inserts the entity
     * when there is none. Returns the number of rows written.
     */
    public int update(Object entity, String[] keyFields) {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            // Every @Column field is written, with nulls written as NULL, so an update overwrites
            // all stored columns of the matching rows.
            put(values, field, get(field, entity));
        }
        StringBuilder where = new StringBuilder();
        String[] whereArgs = new String[keyFields.length];
        for (int i = 0; i < keyFields.length; i++) {
            // Key names are field names and are upper-cased like columns; for example, keys {"id",
            // "type"} give ID=? AND TYPE=?.
            String key = keyFields[i].toUpperCase(Locale.US);
            where.append(i == 0 ? "" : " AND ").append(key).append("=?");
            // Bound from the already converted values, so a Date key is matched as its formatted
            // text.
            whereArgs[i] = values.getAsString(key);
        }
        String table = table(entity.getClass());
        // With no key fields the where clause is empty and every row of the table is updated.
        int rows = sqlite().update(table, values, where.toString(), whereArgs);
        if (rows == 0) {
            // No row matched, so the same values are inserted; insertOrThrow throws SQLException
            // rather than returning -1, which aborts a surrounding DbTask transaction.
            sqlite().insertOrThrow(table, null, values);
            rows = 1;
        }
        return rows;
    }

    /**
     * Saves one entity or each entity of a collection as update does; a failure throws.
     */
    public boolean save(Object entityOrCollection, String[] keyFields) {
        // Each element is saved with the same key fields; the first failure throws and leaves
        // later elements unwritten, and inside a DbTask the earlier writes roll back with it.
        if (entityOrCollection instanceof Collection) {
            for (Object entity : (Collection<?>) entityOrCollection) {
                update(entity, keyFields);
            }
        } else {
            update(entityOrCollection, keyFields);
        }
        // Always true; a failure shows only as an exception.
        return true;
    }

    public boolean saveAll(List<?> entities, String[] keyFields) {
        return save(entities, keyFields);
    }

    public int saveOrUpdate(Object entity, String[] keyFields) {
        return update(entity, keyFields);
    }

    public boolean saveOrUpdate(List<?> entities, String[] keyFields) {
        return save(entities, keyFields);
    }

    public boolean saveOrUpdateAll(List<?> entities, String[] keyFields) {
        return save(entities, keyFields);
    }

    public boolean replace(List<?> entities, String[] keyFields) {
        return save(entities, keyFields);
    }

    public boolean updateAll(List<?> entities, String[] keyFields) {
        return save(entities, keyFields);
    }

    public void execSQL(String sql, Object[] args) {
        sqlite().execSQL(sql, args);
    }

    public void execute(String sql, Object[] args) {
        execSQL(sql, args);
    }

    /**
     * Returns the number of rows the UPDATE or DELETE changed.
     */
    public int executeUpdate(String sql, Object[] args) {
        SQLiteStatement statement = sqlite().compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                // Program parameters are 1-based, so args[0] binds to the first ?;
                // bindObjectToProgram picks the bind type from the object's class.
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            }
            // Gives the changed-row count only for UPDATE or DELETE statements.
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Table names are matched without regard to case.
     */
    public boolean tableExists(String table) {
        // COLLATE NOCASE lets "message" find a table created as "Message".
        return DatabaseUtils.longForQuery(sqlite(), "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=? COLLATE NOCASE",
                new String[]{table}) > 0;
    }

    static String table(Class<?> type) {
        // Only the simple name is used, so model classes with the same name in different packages
        // share one table.
        return type.getSimpleName();
    }

    static String column(Field field) {
        return field.getName().toUpperCase(Locale.US);
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks from the class up to, but not including, Object, so a subclass's fields come
        // before its superclass's.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    // Opens private fields to the reflective get and set calls in get and read.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static String sqlType(Class<?> type) {
        // Matches on the lower-cased simple name, so primitive and boxed types map alike: int and
        // Integer both give INTEGER, while Date and BigDecimal fall to TEXT.
        switch (type.getSimpleName().toLowerCase(Locale.US)) {
            case "int": case "integer": case "long": case "short": case "byte": case "boolean":
                return "INTEGER";
            case "double": case "float":
                return "REAL";
            default:
                return "TEXT";
        }
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            // Reflective failures are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static void put(ContentValues values, Field field, Object value) {
        String column = column(field);
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Date) {
            // The Date is formatted with the field's own dateFormat, and value() parses it back
            // with that same pattern.
            values.put(column, DateUtils.formatDate((Date) value, field.getAnnotation(Column.class).dateFormat()));
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number && !(value instanceof BigDecimal)) {
            values.put(column, ((Number) value).longValue());
        } else {
            // Strings, chars and any other type are stored as their toString() text.
            values.put(column, value.toString());
        }
    }

    private static <T> T read(Cursor cursor, Class<T> type) {
        try {
            // Requires a no-argument constructor, which may be private; if it is missing, the
            // error surfaces as IllegalStateException.
            T entity = type.getDeclaredConstructor().newInstance();
            for (Field field : columns(type)) {
                int i = cursor.getColumnIndex(column(field));
                // A field whose column is missing from the result or is NULL keeps the value the
                // constructor left, so a query may select only some columns.
                if (i >= 0 && !cursor.isNull(i)) {
                    field.set(entity, value(cursor, i, field));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object value(Cursor cursor, int i, Field field) {
        // Picks the cursor getter from the field's type name, mirroring put: a boolean reads 1 or
        // 0 as true or false, BigDecimal and Date parse the stored text, and any other type gets
        // the raw string.
        switch (field.getType().getSimpleName().toLowerCase(Locale.US)) {
            case "int": case "integer":
                return cursor.getInt(i);
            case "long":
                return cursor.getLong(i);
            case "short":
                return cursor.getShort(i);
            case "byte":
                // Bytes are read through getInt and narrowed.
                return (byte) cursor.getInt(i);
            case "boolean":
                return cursor.getInt(i) != 0;
            case "double":
                return cursor.getDouble(i);
            case "float":
                return cursor.getFloat(i);
            case "char": case "character":
                return cursor.getString(i).charAt(0);
            case "date":
                return DateUtils.parseDate(cursor.getString(i), field.getAnnotation(Column.class).dateFormat());
            case "bigdecimal":
                return new BigDecimal(cursor.getString(i));
            default:
                return cursor.getString(i);
        }
    }
}
