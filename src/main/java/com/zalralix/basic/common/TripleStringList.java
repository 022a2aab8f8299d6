/*
 * Fixes three column names at construction, so setRow can fill a row by position. The data lives
 * in SpecialTable columns with no object or file data.
 */
package com.zalralix.basic.common;

/**
 * A list with three named string columns.
 */
public class TripleStringList extends SpecialTable {
    private final String[] columnNames;

    public TripleStringList(int rows, String column1, String column2, String column3) {
        super(rows);
        columnNames = new String[] {column1, column2, column3};
        for (String name : columnNames) {
            // Two names that differ only in case share one column, and the later value passed to
            // setRow wins.
            addColumn(name);
        }
    }

    /** @param row 0-based */
    public void setRow(int row, String value1, String value2, String value3) {
        setColumn(row, columnNames[0], value1, null, null);
        setColumn(row, columnNames[1], value2, null, null);
        setColumn(row, columnNames[2], value3, null, null);
    }
}
