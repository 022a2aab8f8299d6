/*
 * Stores one string column in an array sized at construction; setRow fills it by 0-based index and
 * getValue reads the row that moveTo selected.
 */
package com.zalralix.basic.common;

/**
 * A list with one named string column.
 */
public class SingleStringList extends BaseList {
    protected String column1Name;
    protected String[] column1Array;

    public SingleStringList(int initialCapacity, String columnName) {
        super(initialCapacity);
        column1Name = columnName;
        column1Array = new String[initialCapacity];
    }

    /** @param row 0-based */
    public void setRow(int row, String value) {
        column1Array[row] = value;
    }

    public int numColumns() {
        return 1;
    }

    public String getColumnName(int index) {
        return index == 0 ? column1Name : null;
    }

    public String getValue(String column) throws NoSuchFieldException {
        // The column name matches without regard to case, and any other name throws.
        if (!column1Name.equalsIgnoreCase(column)) {
            throw new NoSuchFieldException(column);
        }
        // An empty or flushed list gives null without reading the array.
        return count == 0 ? null : column1Array[currentRow];
    }
}
