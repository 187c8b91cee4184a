// Stand-in for xUtils 2 (not served by any registry here): builds INSERT, UPDATE and DELETE statements for entities, values as bound parameters.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SqlInfoBuilder {

    /** INSERT of every column; an unset numbered key is left to SQLite. The table is made if missing. */
    public static SqlInfo a(DbUtils db, Object entity) throws DbException {
        Table table = Table.get(entity.getClass());
        db.createTableIfNotExist(entity.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (Field field : table.columns) {
            if (field == table.id && table.isAutoId() && table.idUnset(entity)) {
                continue;
            }
            names.append(names.length() > 0 ? ", \"" : "\"").append(field.getName()).append('"');
            marks.append(marks.length() > 0 ? ", ?" : "?");
            values.add(Table.value(entity, field));
        }
        SqlInfo info = new SqlInfo("INSERT INTO \"" + table.name + "\" (" + names + ") VALUES (" + marks + ")");
        info.bindArgs.addAll(values);
        return info;
    }

    /** UPDATE of the named columns (all but the key when none are named) of the entity's own row. */
    public static SqlInfo a(DbUtils db, Object entity, String... columns) throws DbException {
        Table table = Table.get(entity.getClass());
        WhereBuilder byId = WhereBuilder.b(table.requireId().getName(), "=", Table.value(entity, table.id));
        return a(db, entity, byId, columns);
    }

    /** Same as {@link #a(DbUtils, Object, String...)}. */
    public static SqlInfo buildUpdateSqlInfo(DbUtils db, Object entity, String... columns) throws DbException {
        return a(db, entity, columns);
    }

    /** UPDATE of the named columns (all but the key when none are named) of the rows that match. */
    public static SqlInfo a(DbUtils db, Object entity, WhereBuilder where, String... columns) throws DbException {
        Table table = Table.get(entity.getClass());
        db.createTableIfNotExist(entity.getClass());
        List<Field> fields = new ArrayList<>();
        if (columns == null || columns.length == 0) {
            for (Field field : table.columns) {
                if (field != table.id) {
                    fields.add(field);
                }
            }
        } else {
            for (String column : columns) {
                fields.add(table.column(column));
            }
        }
        StringBuilder sql = new StringBuilder("UPDATE \"").append(table.name).append("\" SET ");
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i > 0 ? ", \"" : "\"").append(fields.get(i).getName()).append("\" = ?");
            values.add(Table.value(entity, fields.get(i)));
        }
        appendWhere(sql, values, where);
        SqlInfo info = new SqlInfo(sql.toString());
        info.bindArgs.addAll(values);
        return info;
    }

    /** DELETE of the entity's own row, found by its key. */
    public static SqlInfo c(DbUtils db, Object entity) throws DbException {
        Table table = Table.get(entity.getClass());
        return a(db, entity.getClass(), WhereBuilder.b(table.requireId().getName(), "=", Table.value(entity, table.id)));
    }

    /** DELETE of the rows that match (all rows when where is null). */
    public static SqlInfo a(DbUtils db, Class<?> entityType, WhereBuilder where) throws DbException {
        db.createTableIfNotExist(entityType);
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(Table.get(entityType).name).append('"');
        List<Object> values = new ArrayList<>();
        appendWhere(sql, values, where);
        SqlInfo info = new SqlInfo(sql.toString());
        info.bindArgs.addAll(values);
        return info;
    }

    private static void appendWhere(StringBuilder sql, List<Object> values, WhereBuilder where) {
        if (where != null && where.toString().length() > 0) {
            sql.append(" WHERE ").append(where);
            values.addAll(where.args);
        }
    }
}
