package com.lanvenix.midetec.database.querybuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions and ordering for a single-table query.
 *
 * Every condition is ANDed with the others, in the order it was added. Values never go into the
 * SQL text: each one becomes a "?" placeholder and is bound as a selection argument (SQLite
 * applies the column's numeric affinity, so "type=?" with "0" still matches an INTEGER 0). A null
 * value turns eq into "IS NULL" and ne into "IS NOT NULL", because a null cannot be bound.
 * Column names and addSql fragments are written as given, so they must come from code, not from
 * user input.
 *
 * orderByAsc/orderByDesc accumulate in call order: orderByDesc("status") then orderByAsc("name")
 * gives "status DESC,name ASC".
 *
 * No deleted or uid filter is added implicitly; callers add what they need.
 */
public class QueryBuilder {

    /**
     * conditions and args grow together. Each "?" appended to a condition gets its value appended
     * to args in the same call, so getSelectionArgs lines up with getSelection.
     */
    private final List<String> conditions = new ArrayList<String>();
    private final List<String> args = new ArrayList<String>();
    private final List<String> orders = new ArrayList<String>();

    private QueryBuilder() {
    }

    public static QueryBuilder newInstance() {
        return new QueryBuilder();
    }

    /**
     * column = value, or column IS NULL for a null value.
     */
    public QueryBuilder eq(String column, Object value) {
        if (value == null) {
            conditions.add(column + " IS NULL");
        } else {
            conditions.add(column + "=?");
            // String.valueOf binds Integer 5 as "5", but a Boolean as the text "true", not 1.
            args.add(String.valueOf(value));
        }
        return this;
    }

    /**
     * column &lt;&gt; value, or column IS NOT NULL for a null value. As in SQL, rows whose column is
     * NULL do not match a non-null value.
     */
    public QueryBuilder ne(String column, Object value) {
        if (value == null) {
            conditions.add(column + " IS NOT NULL");
        } else {
            conditions.add(column + "<>?");
            args.add(String.valueOf(value));
        }
        return this;
    }

    /**
     * column &gt; value. A null value matches no row, as the comparison with NULL does in SQL.
     */
    public QueryBuilder gt(String column, Object value) {
        if (value == null) {
            // No value is bound here, so the placeholder count stays in step with args.
            conditions.add(column + " > NULL");
        } else {
            conditions.add(column + ">?");
            args.add(String.valueOf(value));
        }
        return this;
    }

    /**
     * column IN (values). An empty or null list matches no row; null elements match rows whose
     * column is NULL. One placeholder is used per value, so keep lists well below SQLite's limit
     * of 999 bound arguments.
     */
    public QueryBuilder in(String column, List<?> values) {
        StringBuilder placeholders = new StringBuilder();
        boolean hasNull = false;
        if (values != null) {
            for (Object value : values) {
                if (value == null) {
                    hasNull = true;
                    // A null element gets no placeholder; the IS NULL branch below covers it.
                    continue;
                }
                if (placeholders.length() > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
                args.add(String.valueOf(value));
            }
        }
        String condition;
        if (placeholders.length() == 0) {
            // "0" is a constant false in SQLite, so an empty list makes the whole AND false
            // instead of silently dropping the filter.
            condition = hasNull ? column + " IS NULL" : "0";
        } else {
            // Example: in("id", [1, null, 2]) gives "(id IN (?,?) OR id IS NULL)" with args "1",
            // "2".
            condition = column + " IN (" + placeholders + ")";
            if (hasNull) {
                // The parentheses keep this OR from mixing with the neighbouring AND conditions.
                condition = "(" + condition + " OR " + column + " IS NULL)";
            }
        }
        conditions.add(condition);
        return this;
    }

    /**
     * Adds a raw SQL predicate, e.g. "(pid='' or pid is null)". It is wrapped in parentheses and
     * ANDed with the other conditions; it may not contain "?" placeholders.
     */
    public QueryBuilder addSql(String sql) {
        // A null or blank fragment is skipped, so no empty "()" reaches the SQL.
        if (sql != null && sql.trim().length() > 0) {
            // The parentheses keep any OR inside the fragment local to it.
            conditions.add("(" + sql + ")");
        }
        return this;
    }

    public QueryBuilder orderByAsc(String column) {
        orders.add(column + " ASC");
        return this;
    }

    public QueryBuilder orderByDesc(String column) {
        orders.add(column + " DESC");
        return this;
    }

    /**
     * The WHERE clause without the keyword, or null when there is no condition.
     */
    public String getSelection() {
        if (conditions.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String condition : conditions) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(condition);
        }
        return sb.toString();
    }

    /**
     * The values for the "?" placeholders of getSelection, in order; null when there are none.
     */
    public String[] getSelectionArgs() {
        return args.isEmpty() ? null : args.toArray(new String[args.size()]);
    }

    /**
     * The ORDER BY clause without the keywords, or null when no order was added.
     */
    public String getOrderBy() {
        if (orders.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String order : orders) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(order);
        }
        return sb.toString();
    }
}
