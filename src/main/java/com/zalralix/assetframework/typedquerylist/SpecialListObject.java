/*
 * Holds rows whose first column is a type name, kept by the SingleStringList base, plus extra
 * named columns kept in a Hashtable from column name to SpecialListColumn. setType fills the base
 * column, and setColumn creates or fills an extra column for one row. The getters look in the
 * extra columns first and fall back to the base class, reading the inherited currentRow. Column
 * counts and names put the base columns first and the extras after them.
 */
package com.zalralix.assetframework.typedquerylist;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.common.SpecialListColumn;

import java.util.Enumeration;
import java.util.Hashtable;

public class SpecialListObject extends SingleStringList
{
    /**
     * Extra columns by name; each holds text, object and file data for every row.
     */
    private Hashtable columnHash;

    public SpecialListObject(int rows, String typeColumn)
    {
        super(rows, typeColumn);
        columnHash = new Hashtable();
    }

    public void setType(int which, String thistype)
    {
        super.setRow(which, thistype);
    }

    public void setColumn(int row, String columnName, String columnText,
                          Object columnObject, FTVAL columnBytes)
    {
        SpecialListColumn column = (SpecialListColumn) columnHash
                .get(columnName);
        if (column == null)
        {
            // A column is created on first use of its name and sized by the inherited count, the
            // same row total that clone copies.
            column = new SpecialListColumn(count);
            columnHash.put(columnName, column);
        }
        column.setRow(row, columnText, columnObject, columnBytes);
    }

    public int numColumns()
    {
        return super.numColumns() + columnHash.size();
    }

    /**
     * Indices below the base column count go to the base class; higher ones walk the extra column
     * names in Hashtable enumeration order, so with two base columns index 3 returns the second
     * name enumerated, and an index past the last extra returns null.
     */
    public String getColumnName(int index)
    {
        // see if it is one of the base columns...
        if (index < super.numColumns())
            return super.getColumnName(index);
        // ok now we have to do the slow enumeration thing...
        index -= super.numColumns();
        Enumeration keys = columnHash.keys();
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            if (index == 0)
                return key;
            index--;
        }
        return null;
    }

    /**
     * Counts the extra columns that report themselves indirect and adds the base class's indirect
     * count.
     */
    public int numIndirectColumns()
    {
        Enumeration elements = columnHash.elements();
        int count = 0;
        while (elements.hasMoreElements())
        {
            SpecialListColumn col = (SpecialListColumn) elements
                    .nextElement();
            if (col.isIndirectColumn())
                count++;
        }
        return count + super.numIndirectColumns();
    }

    /**
     * Works like getColumnName but skips extras that are not indirect, so the index counts
     * indirect columns only and lines up with numIndirectColumns while the table is unchanged.
     */
    public String getIndirectColumnName(int index)
    {
        if (index < super.numIndirectColumns())
            return super.getIndirectColumnName(index);
        // ok now we have to do the slow enumeration thing...
        index -= super.numIndirectColumns();
        Enumeration keys = columnHash.keys();
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            SpecialListColumn col = (SpecialListColumn) columnHash.get(key);
            if (!col.isIndirectColumn())
                continue;
            if (index == 0)
                return key;
            index--;
        }
        return null;
    }

    /**
     * A name found among the extra columns shadows any base column of the same name; otherwise the
     * base class resolves it or throws NoSuchFieldException.
     */
    public String getValue(String columnName)
            throws NoSuchFieldException
    {
        SpecialListColumn column = (SpecialListColumn) columnHash
                .get(columnName);
        if (column == null)
            return super.getValue(columnName);
        return column.getValue(currentRow);
    }

    public Object getObject(String columnName)
            throws NoSuchFieldException
    {
        SpecialListColumn column = (SpecialListColumn) columnHash
                .get(columnName);
        if (column == null)
            return super.getObject(columnName);
        return column.getObject(currentRow);
    }

    public FTVAL getFileContents(String columnName)
            throws NoSuchFieldException
    {
        SpecialListColumn column = (SpecialListColumn) columnHash
                .get(columnName);
        if (column == null)
            return super.getFileContents(columnName);
        return column.getFileData(currentRow);
    }

    public byte[] getFileData(String columnName)
            throws NoSuchFieldException
    {
        return getFileContents(columnName).getBlob();
    }

    public String getFileString(String columnName)
            throws NoSuchFieldException
    {
        // The bytes are decoded with the platform default charset.
        return new String(getFileData(columnName));
    }

    public void flush()
    {
        // Releases the extra-column table before letting the base class flush its own state.
        columnHash = null;
        super.flush();
    }

    /**
     * Builds a new list with the same row count and type column name, copies each row's type and
     * every extra column cell by cell into its own SpecialListColumn objects, then gives it the
     * new name.
     */
    public IList clone(String listName)
    {
        // make a copy of the list so we can change the row
        SpecialListObject listobj = new SpecialListObject(count,
                column1Name);
        int numberColumns = numColumns();
        for (int i = 0; i < count; i++)
        {
            listobj.setType(i, column1Array[i]); // ok to reference directly in this case
            Enumeration enumerator = columnHash.keys();
            while (enumerator.hasMoreElements())
            {
                String columnName = (String) enumerator.nextElement();
                SpecialListColumn column = (SpecialListColumn) columnHash
                        .get(columnName);
                listobj.setColumn(i, columnName, column.getValue(i),
                        column.getObject(i), column.getFileData(i));
            }
        }
        listobj.rename(listName);
        return listobj;
    }
}
