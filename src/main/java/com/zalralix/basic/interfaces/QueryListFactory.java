/*
 * Builds IQueryList objects on a private base class that implements merging on top of getResults.
 * The fixed kind returns the same list every time. The deferred kind runs its SQL on every
 * getResults call and copies the rows. A merge fetches the results of both sides and copies them
 * into a new fixed list.
 */
package com.zalralix.basic.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.GeneralListCopy;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.common.SpecialTable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Makes query lists: fixed ones over a list, and deferred ones that run their query when the
 * results are asked for.
 */
public class QueryListFactory {
    private QueryListFactory() {
    }

    public static IQueryList makeList(IListBasic list) {
        return new QueryList() {
            public IListBasic getResults() {
                return list;
            }
        };
    }

    public static ICacheKeys makeCacheKey() {
        Set<String> keys = new LinkedHashSet<>();
        // Each addKey adds to a LinkedHashSet, so a table name given twice is kept once.
        return keys::add;
    }

    public static IQueryList makeQuery(ICS ics, SimpleQuery query, String orderCriteria, ICacheKeys keys,
                                       String tableName) {
        return new QueryList() {
            public IListBasic getResults() throws AssetException {
                StringBuffer errors = new StringBuffer();
                // The statement is built and run again on every getResults call, so repeated calls
                // see the current rows.
                IList rows = ics.SQL(tableName, query.toSQL(orderCriteria), null, -1, true, errors);
                if (rows == null) {
                    throw new AssetException("SQL statement failed " + ics.GetErrno() + ":" + errors);
                }
                return new GeneralListCopy(rows);
            }
        };
    }

    private abstract static class QueryList implements IQueryList {
        public IQueryList merge(IQueryList other) throws AssetException {
            // Integer.MAX_VALUE as the limit keeps every row of both lists.
            return mergeMax(other, String.valueOf(Integer.MAX_VALUE));
        }

        public IQueryList mergeMax(IQueryList other, String maxResults) throws AssetException {
            // A maxResults that is not an integer throws NumberFormatException.
            int max = Integer.parseInt(maxResults);
            IListBasic first = getResults();
            IListBasic second = other.getResults();
            // The second list starts where the first stops. With 3 and 4 rows and max 5, the table
            // holds 5 rows: the first list's 3, then 2 of the second's. With max 2 it holds only
            // the first list's first 2 rows.
            int firstRows = Math.min(first.numRows(), max);
            SpecialTable merged = new SpecialTable(Math.min(first.numRows() + second.numRows(), max));
            merged.copyRows(first, 0);
            merged.copyRows(second, firstRows);
            return makeList(merged);
        }
    }
}
