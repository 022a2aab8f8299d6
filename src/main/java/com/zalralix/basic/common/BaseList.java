/*
 * Holds the row count and the current-row cursor shared by the list classes, while subclasses own
 * the column storage and read it at currentRow.
 */
package com.zalralix.basic.common;

import COM.FutureTense.Interfaces.FTVAL;

import com.zalralix.basic.interfaces.IListBasic;

/**
 * A fixed-size list with a current row. Rows are numbered from 1 in moveToRow and from 0 inside.
 */
public abstract class BaseList implements IListBasic {
    /**
     * Number of rows, taken from the constructor's capacity; flush sets it to 0 without touching
     * the storage.
     */
    protected int count;
    protected int currentRow;
    private String name;

    protected BaseList(int initialCapacity) {
        count = initialCapacity;
    }

    /**
     * The mode argument is ignored.
     */
    public boolean moveToRow(int mode, int row) {
        return moveTo(row);
    }

    public boolean moveTo(int row) {
        // An out-of-range row leaves currentRow unchanged; with count 3, moveTo(4) returns false
        // and moveTo(3) sets currentRow to 2.
        if (row < 1 || row > count) {
            return false;
        }
        currentRow = row - 1;
        return true;
    }

    public boolean hasData() {
        return count > 0;
    }

    public int numRows() {
        return count;
    }

    public String getName() {
        return name;
    }

    public void rename(String newName) {
        name = newName;
    }

    public void flush() {
        count = 0;
    }

    public int numIndirectColumns() {
        return 0;
    }

    public String getIndirectColumnName(int index) {
        return null;
    }

    public Object getObject(String column) throws NoSuchFieldException {
        return getValue(column);
    }

    /** Only a column that holds file data has contents. */
    public FTVAL getFileContents(String column) throws NoSuchFieldException {
        // Calling getValue makes an unknown column throw NoSuchFieldException here as it does in
        // the other accessors.
        getValue(column);
        return null;
    }
}
