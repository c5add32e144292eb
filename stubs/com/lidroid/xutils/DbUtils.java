// Stand-in for xUtils' com.lidroid.xutils.DbUtils, the library's object store over SQLite: the members the
// project calls, over Android's SQLiteDatabase. An entity's table is named after its class, its columns are
// its own non-static fields (String as TEXT, numbers as INTEGER), and its field "id" is the row's key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    private static String table(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> entityType) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : entityType.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(entityType) + " (");
        for (Field field : columns(entityType)) {
            sql.append(field.getName()).append(field.getName().equals("id") ? " INTEGER PRIMARY KEY AUTOINCREMENT"
                    : field.getType() == String.class ? " TEXT" : " INTEGER").append(',');
        }
        try {
            db.execSQL(sql.substring(0, sql.length() - 1) + ")");
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** The entity's columns; "id" only when it is set (a new row gets its id from the database). */
    private static ContentValues values(Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            Object value = field.get(entity);
            if (field.getName().equals("id") && ((Number) value).longValue() == 0) {
                continue;
            }
            if (value instanceof Number) {
                values.put(field.getName(), ((Number) value).longValue());
            } else {
                values.put(field.getName(), value == null ? null : value.toString());
            }
        }
        return values;
    }

    private static void setId(Object entity, long id) throws Exception {
        Field field = entity.getClass().getDeclaredField("id");
        field.setAccessible(true);
        field.set(entity, field.getType() == long.class || field.getType() == Long.class ? (Object) id : (Object) (int) id);
    }

    /** Inserts each entity whose id is unset (and sets it), replaces the row of each that has one. */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                setId(entity, db.insertWithOnConflict(table(entity.getClass()), null, values(entity), SQLiteDatabase.CONFLICT_REPLACE));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            db.endTransaction();
        }
    }

    public void update(Object entity) throws DbException {
        try {
            ContentValues values = values(entity);
            String id = values.getAsString("id");
            values.remove("id");
            db.update(table(entity.getClass()), values, "id = ?", new String[]{id});
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> entityType = selector.getEntityType();
        WhereBuilder where = selector.getWhereBuilder();
        List<T> list = new ArrayList<T>();
        try (Cursor cursor = db.query(table(entityType), null, where == null ? null : where.toString(),
                where == null ? null : where.getArgs(), null, null, null)) {
            while (cursor.moveToNext()) {
                Object entity = entityType.getDeclaredConstructor().newInstance();
                for (Field field : columns(entityType)) {
                    int index = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> type = field.getType();
                    field.set(entity, cursor.isNull(index) ? null : type == String.class ? cursor.getString(index)
                            : type == long.class || type == Long.class ? (Object) cursor.getLong(index) : (Object) cursor.getInt(index));
                }
                list.add((T) entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        try {
            db.delete(table(entityType), where.toString(), where.getArgs());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            db.delete(table(entityType), null, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }
}
