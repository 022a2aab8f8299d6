/*
 * Holds query results that carry an asset type per row in one of two shapes: a single global list
 * with a type column, or a hash of per-type lists. Each shape is built from the other on demand
 * and cached, getQueryList flattening the hash into one list and getQueryListHash splitting the
 * list by its type column. filterTypes and the merge methods work on these shapes and return new
 * objects, and isGlobal and isLocal report which shapes are present.
 */
package com.zalralix.assetframework.typedquerylist;

import COM.FutureTense.Interfaces.FTVAL;

import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;

import java.util.Enumeration;
import java.util.Hashtable;

public class TypedQueryList implements ITypedQueryList
{
    /**
     * Combined results; null until given or built by getQueryList.
     */
    private IQueryList globalQuery;
    private String typeColumnName;
    /**
     * Per-type results keyed by type name; null until given or built by getQueryListHash.
     */
    private IQueryListHash queryHash;

    public TypedQueryList(String newTypeColumnName,
                          IQueryList newGlobalQueryList)
    {
        typeColumnName = newTypeColumnName;
        globalQuery = newGlobalQueryList;
        queryHash = null;
    }

    /**
     * The hash is copied so later adds to the caller's hash do not change this object, though the
     * IQueryList values stay shared.
     */
    public TypedQueryList(String newTypeColumnName,
                          IQueryListHash newLocalQueryHash)
    {
        typeColumnName = newTypeColumnName;
        queryHash = newLocalQueryHash.duplicate();
        globalQuery = null;
    }

    /**
     * Either argument may be null, as the merge methods pass them, and the hash is kept as given
     * rather than copied.
     */
    public TypedQueryList(String newTypeColumnName,
                          IQueryList newGlobalQueryList,
                          IQueryListHash newLocalQueryHash)
    {
        typeColumnName = newTypeColumnName;
        globalQuery = newGlobalQueryList;
        queryHash = newLocalQueryHash;
    }

    /**
     * Without a global list one is built from the hash: a first pass sums the row counts to size
     * the SpecialListObject, a second copies every row with its type name in the type column plus
     * its other columns, and the result is cached. Lists of 2 and 3 rows give a 5-row list ordered
     * by hash enumeration.
     */
    public IQueryList getQueryList() throws AssetException
    {
        if (globalQuery == null)
        {
            // oh my. we have to make our own results list...
            Enumeration enumerator = queryHash.getTypes();
            int totalRows = 0;
            while (enumerator.hasMoreElements())
            {
                String typeName = (String) enumerator.nextElement();
                IQueryList element = queryHash.getList(typeName);
                totalRows += element.getResults().numRows();
            }
            SpecialListObject obj = new SpecialListObject(totalRows,
                    typeColumnName);
            try
            {
                enumerator = queryHash.getTypes();
                int row = 0;
                while (enumerator.hasMoreElements())
                {
                    String typeName = (String) enumerator.nextElement();
                    IQueryList element = queryHash.getList(typeName);
                    IListBasic thisList = element.getResults();
                    // moveToRow is given 1-based row numbers, and the loop ends when it returns
                    // false.
                    for (int i = 0; thisList
                            .moveToRow(3, i + 1); i++)
                    {
                        obj.setType(row, typeName);
                        for (int j = 0; j < thisList.numColumns(); j++)
                        {
                            String columnName = thisList.getColumnName(j);
                            String columnValue = thisList.getValue(columnName);
                            FTVAL filedata = null;
                            // File contents are fetched only for columns the source lists as
                            // indirect; other columns get null file data.
                            for (int k = 0; k < thisList.numIndirectColumns(); k++)
                            {
                                String indColName = thisList
                                        .getIndirectColumnName(k);
                                if (indColName.compareTo(columnName) == 0)
                                {
                                    filedata = thisList
                                            .getFileContents(columnName);
                                    break;
                                }
                            }

                            obj.setColumn(row, columnName, columnValue,
                                    null, filedata);
                        }
                        // row runs across all types, so each type's rows follow the previous
                        // type's.
                        row++;
                    }
                }
            }
            catch (NoSuchFieldException ex)
            {
            }
            // Caching the built list makes isGlobal true from here on.
            globalQuery = QueryListFactory.makeList(obj);
        }
        return globalQuery;
    }

    /**
     * Works from the per-type hash, building it if needed, and keeps only the named types present
     * in it; names with no list are skipped and a repeated name puts the same list again. The
     * result is a hash-only TypedQueryList with the same type column.
     */
    public ITypedQueryList filterTypes(String allowedAssetTypes[]) throws AssetException
    {
        IQueryListHash hash = getQueryListHash();
        IQueryListHash newHash = TypedQueryListFactory.makeQueryListHash();
        int i = 0;
        while (i < allowedAssetTypes.length)
        {
            String assettype = allowedAssetTypes[i++];
            IQueryList typeQuery = hash.getList(assettype);
            if (typeQuery != null)
            {
                newHash.add(assettype, typeQuery);
            }
        }
        return TypedQueryListFactory.makeTyped(typeColumnName, newHash);
    }

    public String getTypeColumnName()
    {
        return typeColumnName;
    }

    /**
     * Without a hash one is built from the global list in two passes: the first counts rows per
     * type in a TemporaryDesc so each table can be sized, the second fills them. Rows typed A, B,
     * A give A a 2-row table and B a 1-row table, and the third source row lands in row 1 of A's
     * table.
     */
    public IQueryListHash getQueryListHash() throws AssetException
    {
        if (queryHash == null)
        {
            Hashtable hashList = new Hashtable();
            IListBasic ourList = globalQuery.getResults();
            try
            {
                for (int i = 0; ourList
                        .moveToRow(3, i + 1); i++)
                {
                    String typeName = ourList.getValue(typeColumnName);
                    TemporaryDesc td = (TemporaryDesc) hashList
                            .get(typeName);
                    if (td == null)
                    {
                        td = new TemporaryDesc();
                        hashList.put(typeName, td);
                    }
                    td.addRow();
                }
                for (int i = 0; ourList
                        .moveToRow(3, i + 1); i++)
                {
                    String typeName = ourList.getValue(typeColumnName);
                    TemporaryDesc td = (TemporaryDesc) hashList
                            .get(typeName);
                    // Each type met here was recorded in the first pass, so td is found, and its
                    // first newRow allocates a table of the counted size.
                    td.newRow();
                    for (int j = 0; j < ourList.numColumns(); j++)
                    {
                        String columnName = ourList.getColumnName(j);
                        // The type is the hash key, so the type column is left out of the per-type
                        // tables.
                        if (columnName.compareTo(typeColumnName) == 0)
                            continue;
                        String columnValue = ourList.getValue(columnName);
                        FTVAL filedata = null;
                        for (int k = 0; k < ourList.numIndirectColumns(); k++)
                        {
                            String indColName = ourList
                                    .getIndirectColumnName(k);
                            if (indColName.compareTo(columnName) == 0)
                            {
                                filedata = ourList.getFileContents(columnName);
                                break;
                            }
                        }
                        td.setColumn(columnName, columnValue, null,
                                filedata);
                    }
                }
            }
            catch (NoSuchFieldException ex)
            {
                // A failed column lookup aborts the split and is reported as an AssetException.
                throw new AssetException(ex.getMessage());
            }
            queryHash = TypedQueryListFactory.makeQueryListHash();
            Enumeration enumerator = hashList.keys();
            while (enumerator.hasMoreElements())
            {
                String typeName = (String) enumerator.nextElement();
                TemporaryDesc td = (TemporaryDesc) hashList.get(typeName);
                // for each list, make a list
                IQueryList ql = QueryListFactory.makeList(td.getList());
                queryHash.add(typeName, ql);
            }
        }
        return queryHash;
    }

    public boolean isGlobal()
    {
        return globalQuery != null;
    }

    public boolean isLocal()
    {
        return queryHash != null;
    }

    /**
     * Global results are merged when either side has them, calling getQueryList on both, which for
     * this object builds the list from the hash if missing. Per-type results are merged when
     * either side has them, starting from a copy of this hash so this object is unchanged; types
     * in both are combined by IQueryList.mergeMax with maxResultsStr, and source-only types are
     * added as they are.
     */
    public ITypedQueryList mergeMax(ITypedQueryList source,
                                    String maxResultsStr) throws AssetException
    {
        IQueryList newGlobalQuery = null;
        IQueryListHash newLocalQueries = null;

        if (isGlobal() || source.isGlobal())
            newGlobalQuery = getQueryList().mergeMax(source.getQueryList(),
                    maxResultsStr);
        if (isLocal() || source.isLocal())
        {
            // duplicate is shallow, so the new hash shares unmerged IQueryList objects with this
            // one.
            newLocalQueries = getQueryListHash().duplicate();
            IQueryListHash mergeQueryListHash = source.getQueryListHash();
            Enumeration assetTypes = mergeQueryListHash.getTypes();
            while (assetTypes.hasMoreElements())
            {
                String assetTypeName = (String) assetTypes.nextElement();
                // ok...we're almost there. they are in the source, now go
                // retrieve them
                IQueryList sourceql = mergeQueryListHash
                        .getList(assetTypeName);
                // now look for them in our new presumptive query list...
                IQueryList ql = newLocalQueries.getList(assetTypeName);
                if (ql == null)
                {
                    // oops, just add it in...
                    newLocalQueries.add(assetTypeName, sourceql);
                }
                else
                {
                    // Types found only in this object keep their existing list.
                    ql = ql.mergeMax(sourceql, maxResultsStr);
                    // Putting under the same key replaces the old list in the copy only.
                    newLocalQueries.add(assetTypeName, ql);
                }
            }
        }
        // A part stays null when neither side had that shape.
        return new TypedQueryList(typeColumnName, newGlobalQuery,
                newLocalQueries);
    }

    /**
     * Follows the same steps as mergeMax but combines lists with IQueryList.merge, which takes no
     * maximum-results argument.
     */
    public ITypedQueryList merge(ITypedQueryList source)
            throws AssetException
    {
        IQueryList newGlobalQuery = null;
        IQueryListHash newLocalQueries = null;

        if (isGlobal() || source.isGlobal())
            newGlobalQuery = getQueryList().merge(source.getQueryList());
        if (isLocal() || source.isLocal())
        {
            newLocalQueries = getQueryListHash().duplicate();
            IQueryListHash mergeQueryListHash = source.getQueryListHash();
            Enumeration assetTypes = mergeQueryListHash.getTypes();
            while (assetTypes.hasMoreElements())
            {
                String assetTypeName = (String) assetTypes.nextElement();
                // ok...we're almost there. they are in the source, now go
                // retrieve them
                IQueryList sourceql = mergeQueryListHash
                        .getList(assetTypeName);
                // now look for them in our new presumptive query list...
                IQueryList ql = newLocalQueries.getList(assetTypeName);
                if (ql == null)
                {
                    // oops, just add it in...
                    newLocalQueries.add(assetTypeName, sourceql);
                }
                else
                {
                    ql = ql.merge(sourceql);
                    newLocalQueries.add(assetTypeName, ql);
                }
            }
        }
        return new TypedQueryList(typeColumnName, newGlobalQuery,
                newLocalQueries);
    }
}
