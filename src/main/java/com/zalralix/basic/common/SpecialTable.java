/*
 * Keeps columns in a map keyed by lower-cased name for look-ups, and in a list of names in the
 * order they were first added. Rows are filled by setColumn or copyRows, which create columns on
 * first use, and are read back through the cursor inherited from BaseList. Indirect columns are
 * not stored but worked out again from the file data on each call.
 */
package com.zalralix.basic.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.IList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A table of named columns filled row by row, sized at construction. Column names are matched
 * without regard to case.
 */
public class SpecialTable extends BaseList {
    /**
     * Keys are lower-cased with Locale.ROOT, so "Title" and "TITLE" share one column.
     */
    private final Map<String, SpecialListColumn> columns = new LinkedHashMap<>();
    /**
     * Keeps the spelling that was added first, which getColumnName returns.
     */
    private final List<String> names = new ArrayList<>();

    public SpecialTable(int rowCount) {
        super(rowCount);
    }

    protected void addColumn(String name) {
        // A name that differs only in case is ignored, so the map and names stay the same size;
        // each new column is sized to count as it stands when the column is added.
        if (columns.putIfAbsent(name.toLowerCase(Locale.ROOT), new SpecialListColumn(count)) == null) {
            names.add(name);
        }
    }

    /** @param row 0-based */
    public void setColumn(int row, String name, String text, Object obj, FTVAL data) {
        addColumn(name);
        columns.get(name.toLowerCase(Locale.ROOT)).setRow(row, text, obj, data);
    }

    /**
     * Copies the source's rows, with their file data, from the given 0-based row on, as far as
     * this table has room.
     */
    public void copyRows(IList source, int firstRow) {
        try {
            // Stops at whichever ends first, this table's room or the source's rows: with count 5,
            // firstRow 3 and a 4-row source, source rows 1 and 2 go into rows 3 and 4.
            for (int i = 0; firstRow + i < count && source.moveToRow(3, i + 1); i++) {
                // File contents are copied only for columns that the source reports as indirect;
                // the other cells get null data.
                List<String> indirect = new ArrayList<>();
                for (int c = 0; c < source.numIndirectColumns(); c++) {
                    indirect.add(source.getIndirectColumnName(c));
                }
                for (int c = 0; c < source.numColumns(); c++) {
                    String name = source.getColumnName(c);
                    // Objects are not copied, so every copied cell's object is null.
                    setColumn(firstRow + i, name, source.getValue(name), null,
                            indirect.contains(name) ? source.getFileContents(name) : null);
                }
            }
        } catch (NoSuchFieldException e) {
            // The column names come from the source itself, so NoSuchFieldException is wrapped as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    private SpecialListColumn column(String name) throws NoSuchFieldException {
        SpecialListColumn column = columns.get(name.toLowerCase(Locale.ROOT));
        if (column == null) {
            throw new NoSuchFieldException(name);
        }
        return column;
    }

    public int numColumns() {
        return names.size();
    }

    public String getColumnName(int index) {
        return index < names.size() ? names.get(index) : null;
    }

    /**
     * Scans every row of every column on each call, so the indirect-column accessors cost more as
     * the table grows.
     */
    private List<String> indirect() {
        List<String> indirect = new ArrayList<>();
        for (String name : names) {
            if (columns.get(name.toLowerCase(Locale.ROOT)).isIndirectColumn()) {
                indirect.add(name);
            }
        }
        return indirect;
    }

    public int numIndirectColumns() {
        return indirect().size();
    }

    public String getIndirectColumnName(int index) {
        List<String> indirect = indirect();
        return index < indirect.size() ? indirect.get(index) : null;
    }

    public String getValue(String name) throws NoSuchFieldException {
        SpecialListColumn column = column(name);
        // An empty table gives null; otherwise the value comes from currentRow, which is 0 until
        // moveTo is called.
        return count == 0 ? null : column.getValue(currentRow);
    }

    public Object getObject(String name) throws NoSuchFieldException {
        SpecialListColumn column = column(name);
        return count == 0 ? null : column.getObject(currentRow);
    }

    public FTVAL getFileContents(String name) throws NoSuchFieldException {
        SpecialListColumn column = column(name);
        return count == 0 ? null : column.getFileData(currentRow);
    }
}
