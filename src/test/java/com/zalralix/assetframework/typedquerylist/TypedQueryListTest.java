/*
 * Tests conversion between a global query list, which holds rows of mixed types with one type
 * column, and its typed form, a hash of per-type lists without that column. It also tests merge,
 * capped merge and type filtering on these lists. The global helper builds a list from short
 * codes, and the rows helper flattens results into strings, so each assertion compares plain
 * lists.
 */
package com.zalralix.assetframework.typedquerylist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import COM.FutureTense.Interfaces.FTVAL;

import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.SpecialTable;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.basic.interfaces.IQueryList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class TypedQueryListTest {
    /** A global list: type column, id, and an indirect column "body" (text bN, file xN). */
    private static ITypedQueryList global(String... rows) {
        SpecialTable t = new SpecialTable(rows.length);
        for (int i = 0; i < rows.length; i++) {
            // For code A12 the type is A and the id 12, and the body is text b12 with file
            // contents x12.
            String id = rows[i].substring(1);
            t.setColumn(i, "assettype", rows[i].substring(0, 1), null, null);
            t.setColumn(i, "id", id, null, null);
            t.setColumn(i, "body", "b" + id, null, new FTVAL(("x" + id).getBytes()));
        }
        return TypedQueryListFactory.makeGlobal("assettype", QueryListFactory.makeList(t));
    }

    /** Each row as its values joined by ':', an indirect column's value followed by +file. */
    private static List<String> rows(IQueryList q, String... columns) throws Exception {
        IListBasic l = q.getResults();
        List<String> out = new ArrayList<>();
        // Rows are read from 1 until moveToRow reports no such row.
        for (int r = 1; l.moveToRow(3, r); r++) {
            List<String> values = new ArrayList<>();
            for (String c : columns) {
                boolean indirect = false;
                // A column counts as indirect when any indirect column has its name, and only then
                // are its file contents appended.
                for (int k = 0; k < l.numIndirectColumns(); k++) {
                    indirect |= c.equals(l.getIndirectColumnName(k));
                }
                values.add(l.getValue(c) + (indirect ? "+" + new String(l.getFileContents(c).getBlob()) : ""));
            }
            out.add(String.join(":", values));
        }
        return out;
    }

    @Test
    void convertsBetweenGlobalAndTypedForms() throws Exception {
        IQueryListHash hash = global("A1", "B2", "A3").getQueryListHash();
        assertEquals(List.of("1:b1+x1", "3:b3+x3"), rows(hash.getList("A"), "id", "body"));
        assertEquals(List.of("2:b2+x2"), rows(hash.getList("B"), "id", "body"));
        // The per-type lists drop the type column, leaving id and body.
        assertEquals(2, hash.getList("A").getResults().numColumns());

        IQueryList joined = TypedQueryListFactory.makeTyped("assettype", hash).getQueryList();
        // Joining the hash back restores the type column, three in all; the rows are sorted before
        // comparing so the test does not depend on their order.
        assertEquals(3, joined.getResults().numColumns());
        List<String> all = rows(joined, "assettype", "id", "body");
        Collections.sort(all);
        assertEquals(List.of("A:1:b1+x1", "A:3:b3+x3", "B:2:b2+x2"), all);
    }

    @Test
    void mergesTruncatesAndFilters() throws Exception {
        ITypedQueryList a = global("A1", "B2", "A3");
        ITypedQueryList b = TypedQueryListFactory.makeTyped("assettype",
                global("A4", "C5").getQueryListHash());

        // The merged global list starts with a's three rows in their own order and holds five in
        // all, and its hash gathers A ids from both sides.
        ITypedQueryList merged = a.merge(b);
        List<String> all = rows(merged.getQueryList(), "assettype", "id");
        assertEquals(List.of("A:1", "B:2", "A:3"), all.subList(0, 3));
        assertEquals(5, all.size());
        assertEquals(List.of("1", "3", "4"), rows(merged.getQueryListHash().getList("A"), "id"));
        assertEquals(List.of("5"), rows(merged.getQueryListHash().getList("C"), "id"));

        // With 2 the global list keeps only its first two rows, while the hash lists A ids 1 and 3
        // and C id 5.
        ITypedQueryList max = a.mergeMax(b, "2");
        assertEquals(List.of("A:1", "B:2"), rows(max.getQueryList(), "assettype", "id"));
        assertEquals(List.of("1", "3"), rows(max.getQueryListHash().getList("A"), "id"));
        assertEquals(List.of("5"), rows(max.getQueryListHash().getList("C"), "id"));

        // Z matches no rows and is not listed, and the body files of the A rows survive both merge
        // and filter.
        ITypedQueryList only = merged.filterTypes(new String[] {"A", "Z"});
        assertEquals(List.of("A"), Collections.list(only.getQueryListHash().getTypes()));
        assertEquals(List.of("A:1:b1+x1", "A:3:b3+x3", "A:4:b4+x4"),
                rows(only.getQueryList(), "assettype", "id", "body"));
    }
}
