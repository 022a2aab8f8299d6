/*
 * Gathers one type's rows in two passes: addRow counts them, then the first newRow allocates a
 * SpecialTable of that size and each later newRow moves to the next row, which setColumn fills.
 */
package com.zalralix.assetframework.typedquerylist;

import COM.FutureTense.Interfaces.FTVAL;

import com.zalralix.basic.common.SpecialTable;
import com.zalralix.basic.interfaces.IListBasic;

public class TemporaryDesc
{
    private int rowCount;
    private int rowIndex;
    private SpecialTable columnTable;

    public TemporaryDesc()
    {
        rowCount = 0;
        // -1 means no row has been started and no table exists yet.
        rowIndex = -1;
        columnTable = null;
    }

    public void addRow()
    {
        rowCount++;
    }

    public void newRow()
    {
        if (rowIndex == -1)
            columnTable = new SpecialTable(rowCount);
        rowIndex++;
    }

    public void setColumn(String name, String text, Object obj, FTVAL data)
    {
        columnTable.setColumn(rowIndex, name, text, obj, data);
    }

    public IListBasic getList()
    {
        return columnTable;
    }
}
