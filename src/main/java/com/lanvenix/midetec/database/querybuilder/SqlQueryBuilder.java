package com.lanvenix.midetec.database.querybuilder;

/**
 * A raw SQL statement and the values for its "?" placeholders, for the IBaseService findOne and
 * findList overloads that take one. The values are bound, never pasted into the SQL.
 */
public class SqlQueryBuilder {

    private final String sql;
    private final String[] args;

    /**
     * Calling with no values gives an empty array. The array is kept as passed, not copied.
     */
    public SqlQueryBuilder(String sql, String... args) {
        this.sql = sql;
        this.args = args;
    }

    public String getSql() {
        return sql;
    }

    /**
     * May be null or empty when the statement has no placeholders.
     */
    public String[] getArgs() {
        return args;
    }
}
