// Stand-in for xUtils 2 (not served by any registry here): a SELECT over an entity's table with where, order, limit and offset.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.Table;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private int limit;
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = "\"" + column.trim() + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** The statement for the given columns ("*" or "COUNT(*)"). */
    public SqlInfo toSqlInfo(String columns) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM \"")
                .append(Table.get(entityType).name).append('"');
        boolean hasWhere = where != null && where.toString().length() > 0;
        if (hasWhere) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit > 0 || offset > 0) {
            sql.append(" LIMIT ").append(limit > 0 ? limit : -1).append(" OFFSET ").append(offset);
        }
        SqlInfo statement = new SqlInfo(sql.toString());
        if (hasWhere) {
            statement.bindArgs.addAll(where.args);
        }
        return statement;
    }
}
