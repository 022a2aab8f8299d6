/*
 * Stand-in for the host's prepared statement (the content server can't be had here): SQL text with
 * positional parameters and the tables it reads; ICS.SQL runs it.
 */
package com.fatwire.cs.core.db;

import java.util.ArrayList;
import java.util.List;

public class PreparedStmt {
    private final String sql;
    private final List<String> tables;

    public PreparedStmt(String sql, List<String> tables) {
        this.sql = sql;
        this.tables = new ArrayList<>(tables);
    }

    /** Binds parameter index to table.column; the stand-in binds every parameter as a string. */
    public void setElement(int index, String table, String column) {
    }

    public StatementParam newParam() {
        return new StatementParam();
    }

    public String getSql() {
        return sql;
    }

    public List<String> getTables() {
        return tables;
    }
}
