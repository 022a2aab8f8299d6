package com.zalralix.basic.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT over a table list with a WHERE clause and aliased columns.
 */
public class SimpleQuery {
    private final boolean distinct;
    private final String tables;
    private final String whereClause;
    private final List<String> columns = new ArrayList<>();

    /**
     * @param distinct whether duplicate rows are dropped
     */
    public SimpleQuery(boolean distinct, String tables, String whereClause) {
        this.distinct = distinct;
        this.tables = tables;
        this.whereClause = whereClause;
    }

    public void addColumn(String alias, String columnExpression) {
        columns.add(columnExpression + " AS " + alias);
    }

    /** The statement, ordered by orderCriteria when it is given. */
    public String toSQL(String orderCriteria) {
        return "SELECT " + (distinct ? "DISTINCT " : "") + String.join(",", columns) + " FROM " + tables
                + (whereClause == null || whereClause.isEmpty() ? "" : " WHERE " + whereClause)
                + (orderCriteria == null ? "" : " ORDER BY " + orderCriteria);
    }
}
