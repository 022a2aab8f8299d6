/*
 * Wraps an ICS and one table name, and sends catalog-manager commands and SQL for that table
 * through the ICS. The SQL helpers all go through run, and every failure becomes an
 * AssetException.
 */
package com.zalralix.basic.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.util.BasicProperties;

/**
 * One database table reached through the ICS: catalog-manager commands and plain SQL helpers.
 */
public class BaseTable {
    private final ICS ics;
    private final String tableName;

    protected BaseTable(ICS ics, String tableName) {
        this.ics = ics;
        this.tableName = tableName;
    }

    protected String getTableName() {
        return tableName;
    }

    protected ICS getICS() {
        return ics;
    }

    protected void callCatalogManager(FTValList args) throws AssetException {
        // Clearing first means the errno put into the message comes from this call alone.
        ics.ClearErrno();
        if (!ics.CatalogManager(args)) {
            throw new AssetException("Error:errno=" + ics.GetErrno() + " on call to catalog manager " + tableName);
        }
    }

    protected String quoteSQLString(String value) {
        return BasicProperties.quoteSQLString(ics, value);
    }

    private IList run(String sql) throws AssetException {
        StringBuffer errors = new StringBuffer();
        ics.ClearErrno();
        // A null result marks failure; errors collects the database messages that go into the
        // exception.
        IList rows = ics.SQL(tableName, sql, null, -1, false, errors);
        if (rows == null) {
            throw new AssetException("SQL statement failed " + ics.GetErrno() + ":" + errors);
        }
        return rows;
    }

    protected void executeSQL(String sql) throws AssetException {
        run(sql);
    }

    protected IListBasic querySQL(String sql) throws AssetException {
        return new GeneralListCopy(run(sql));
    }

    /** Deletes the rows whose idColumn value the SELECT returns. */
    protected void deleteSQL(String selectIdsSql, String idColumn) throws AssetException {
        // The ids come from a subquery: deleteSQL("SELECT id FROM X", "assetid") runs DELETE FROM
        // <table> WHERE assetid IN (SELECT id FROM X).
        run("DELETE FROM " + tableName + " WHERE " + idColumn + " IN (" + selectIdsSql + ")");
    }

    /** The number in the first column of the first row. */
    protected int countSQL(String sql) throws AssetException {
        IList rows = run(sql);
        try {
            // An empty result counts as 0, and a first value that is not an integer throws
            // AssetException wrapping the NumberFormatException.
            return rows.moveToRow(3, 1) ? Integer.parseInt(rows.getValue(rows.getColumnName(0))) : 0;
        } catch (NoSuchFieldException | NumberFormatException e) {
            throw new AssetException(e);
        }
    }
}
