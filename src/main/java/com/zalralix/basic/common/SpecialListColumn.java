/*
 * Keeps three parallel arrays with one slot per row, for a column's text, object and file data.
 * SpecialTable creates one of these per column, sized to its row count.
 */
package com.zalralix.basic.common;

import COM.FutureTense.Interfaces.FTVAL;

/**
 * One column's per-row text, object and file data. It is indirect when it carries file data.
 */
public class SpecialListColumn {
    private final String[] text;
    private final Object[] objects;
    private final FTVAL[] data;

    public SpecialListColumn(int rows) {
        text = new String[rows];
        objects = new Object[rows];
        data = new FTVAL[rows];
    }

    public void setRow(int row, String text, Object obj, FTVAL data) {
        this.text[row] = text;
        this.objects[row] = obj;
        this.data[row] = data;
    }

    public String getValue(int row) {
        return text[row];
    }

    public Object getObject(int row) {
        return objects[row];
    }

    public FTVAL getFileData(int row) {
        return data[row];
    }

    public boolean isIndirectColumn() {
        // Scans every row, so one row with file data makes the whole column indirect, and a column
        // whose data is all null is not.
        for (FTVAL value : data) {
            if (value != null) {
                return true;
            }
        }
        return false;
    }
}
