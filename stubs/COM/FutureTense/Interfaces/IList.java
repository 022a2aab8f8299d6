/*
 * Stand-in for the host's list interface (the real one ships with the content server, which can't
 * be had here). Only the members the module calls; the module's own lists implement it.
 */
package COM.FutureTense.Interfaces;

public interface IList {
    /** Mode 3 seeks to an absolute, 1-based row; false past the last row. */
    boolean moveToRow(int mode, int row);

    String getValue(String column) throws NoSuchFieldException;

    boolean hasData();

    int numRows();

    String getName();

    void flush();

    /** Moves to the 1-based row. */
    boolean moveTo(int row);

    /** 0-based. */
    String getColumnName(int index);

    int numColumns();

    /** The number of columns holding file data. */
    int numIndirectColumns();

    String getIndirectColumnName(int index);

    FTVAL getFileContents(String column) throws NoSuchFieldException;
}
