/*
 * Checks the single-column list types that serve rows through the IList cursor. Each list type
 * names one fixed column. Rows are filled by 0-based setRow and read back after moveToRow selects
 * a 1-based row.
 */
package com.zalralix.assetframework.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.assettypemanager.AssetTypeList;

import org.junit.jupiter.api.Test;

class ListsTest {
    @Test
    void singleColumnLists() throws Exception {
        AssetList assets = new AssetList(2);
        assets.setRow(0, "11");
        assets.setRow(1, "12");
        IdentifierList ids = new IdentifierList(1);
        ids.setRow(0, "7");
        AssetTypeList types = new AssetTypeList(0);

        assertEquals("assetid", assets.getColumnName(0));
        // Row 2 is the value stored at index 1, and asking for row 3 of a two-row list returns
        // false instead of throwing.
        assertTrue(assets.moveToRow(3, 2));
        assertEquals("12", assets.getValue("assetid"));
        assertFalse(assets.moveToRow(3, 3));
        assertThrows(NoSuchFieldException.class, () -> assets.getValue("id"));
        assertTrue(ids.moveToRow(3, 1));
        assertEquals("7", ids.getValue("id"));
        IList empty = types;
        assertEquals("assettype", empty.getColumnName(0));
        assertFalse(empty.hasData());
        assertFalse(empty.moveToRow(3, 1));
    }
}
