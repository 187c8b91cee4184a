// Stand-in for xUtils 2 (not served by any registry here): a WHERE clause built from column, operator and value; values go as bound parameters.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    final List<Object> args = new ArrayList<>();

    /** The clause "column op value"; "in" takes an array or collection of values. */
    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    /** Same as {@link #b(String, String, Object)}. */
    public static WhereBuilder a(String column, String op, Object value) {
        return b(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return append("OR", column, op, value);
    }

    private WhereBuilder append(String join, String column, String op, Object value) {
        if (join != null && clause.length() > 0) {
            clause.append(' ').append(join).append(' ');
        }
        String operator = op.trim().toUpperCase();
        clause.append('"').append(column.trim()).append('"');
        if (value == null) {
            clause.append("=".equals(operator) ? " IS NULL" : " IS NOT NULL");
        } else if ("IN".equals(operator) || "NOT IN".equals(operator)) {
            List<Object> values = new ArrayList<>();
            if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            } else if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    values.add(Array.get(value, i));
                }
            } else {
                values.add(value);
            }
            clause.append(' ').append(operator).append(" (");
            for (int i = 0; i < values.size(); i++) {
                clause.append(i > 0 ? ",?" : "?");
                args.add(values.get(i));
            }
            clause.append(')');
        } else {
            clause.append(' ').append(operator).append(" ?");
            args.add(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value);
        }
        return this;
    }

    /** The clause with ? for each value, or "" when empty. */
    @Override
    public String toString() {
        return clause.toString();
    }
}
