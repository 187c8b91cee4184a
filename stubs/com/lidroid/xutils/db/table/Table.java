// Stand-in for xUtils 2 (not served by any registry here): how an entity class maps to its SQLite table.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of an entity class: named after the class, one column per instance field of a plain
 * type (fields marked @Transient left out), the field named "id" or "_id" as its key. An int or
 * long key is numbered by SQLite.
 */
public class Table {
    private static final Map<Class<?>, Table> TABLES = new LinkedHashMap<>();

    public final String name;
    public final Field id;
    public final List<Field> columns = new ArrayList<>();

    private Table(Class<?> entityType) {
        name = entityType.getSimpleName();
        Field idField = null;
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isAnnotationPresent(Transient.class)
                        || sqlType(field.getType()) == null || columnIndex(field.getName()) >= 0) {
                    continue;
                }
                field.setAccessible(true);
                if (idField == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
                    idField = field;
                }
                columns.add(field);
            }
        }
        id = idField;
    }

    public static synchronized Table get(Class<?> entityType) {
        Table table = TABLES.get(entityType);
        if (table == null) {
            table = new Table(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    private int columnIndex(String column) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equals(column)) {
                return i;
            }
        }
        return -1;
    }

    public Field column(String column) throws DbException {
        int index = columnIndex(column.trim());
        if (index < 0) {
            throw new DbException("no column " + column + " in " + name);
        }
        return columns.get(index);
    }

    /** Whether SQLite numbers the key: an int or long id. */
    public boolean isAutoId() {
        return id != null && (id.getType() == int.class || id.getType() == long.class
                || id.getType() == Integer.class || id.getType() == Long.class);
    }

    public Field requireId() throws DbException {
        if (id == null) {
            throw new DbException(name + " has no id field");
        }
        return id;
    }

    /** The value to store for a field: booleans as 0 or 1. */
    public static Object value(Object entity, Field field) throws DbException {
        try {
            Object value = field.get(entity);
            return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Whether the entity's key is still unset (null, or 0 for a numbered key). */
    public boolean idUnset(Object entity) throws DbException {
        Object value = value(entity, requireId());
        return value == null || (isAutoId() && ((Number) value).longValue() == 0);
    }

    public static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        return type == byte[].class ? "BLOB" : null;
    }

    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            sql.append(i > 0 ? ", " : "").append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
            if (field == id) {
                sql.append(isAutoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sql.append(')').toString();
    }

    /** A new entity filled from the cursor's current row, column by column as the cursor names them. */
    public <T> T read(Class<T> entityType, Cursor cursor) throws DbException {
        try {
            T entity = entityType.getDeclaredConstructor().newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                int index = columnIndex(cursor.getColumnName(i));
                if (index < 0 || cursor.isNull(i)) {
                    continue;
                }
                Field field = columns.get(index);
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(entity, cursor.getInt(i));
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, cursor.getLong(i));
                } else if (type == short.class || type == Short.class) {
                    field.set(entity, cursor.getShort(i));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(entity, (byte) cursor.getInt(i));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, cursor.getInt(i) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(entity, cursor.getFloat(i));
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, cursor.getDouble(i));
                } else if (type == char.class || type == Character.class) {
                    String s = cursor.getString(i);
                    if (!s.isEmpty()) {
                        field.set(entity, s.charAt(0));
                    }
                } else if (type == String.class) {
                    field.set(entity, cursor.getString(i));
                } else {
                    field.set(entity, cursor.getBlob(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }
}
