package com.zalralix.basic.common;

import COM.FutureTense.Interfaces.IList;

/**
 * A detached copy of a list, file data included, so that the original can be flushed.
 */
public class GeneralListCopy extends SpecialTable {
    public GeneralListCopy(IList source) {
        super(source.numRows());
        for (int c = 0; c < source.numColumns(); c++) {
            addColumn(source.getColumnName(c));
        }
        copyRows(source, 0);
        rename(source.getName());
    }
}
