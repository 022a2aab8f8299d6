package com.zalralix.assetframework.interfaces;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;

/**
 * Previously, searches for assets of a given type across *all* sites may have been done by:
 *
 *  - Performing the same search across multiple sites,
 *  - Concatenating the resulting queries with UNION ALL
 *  - Creating a DB view and ResultSet from this, as passed to SearchObject
 *
 *  A major flaw in this technique is that the type information of the local query generating each
 *  result is dropped at the view level - thus the search generator no longer has access to which
 *  site/type generated which result.
 *
 *  TypedQueryList allows us to store this information reliably.
 */
public interface ITypedQueryList {

    /**
     * Returns the stored IQueryList, representing a globally availale search that returns a single
     * ResultSet covering all the asset types, assuming that the information encoded by the type
     * column does not need to be inspected by the client (as it will return only UNION-ed SELECT's
     * sharing the same datatypes as output)
     */
    IQueryList getQueryList() throws AssetException;

    /**
     * Returns the stored Hash of type->IQueryList mappings. If the client is able to request
     * query lists using only a subset of the available columns, then this hash supports the filtering
     * by type operation.
     *
     * Clients should check isLocal(), and if this is true, then the column values are available
     * fom the IQueryList objects themselves.
     */
    IQueryListHash getQueryListHash() throws AssetException;

    /**
     * Returns the name of the column that encodes the asset type column - clients do not *need* to
     * make any architectural assumptions about how this information is surfaced from the generic
     * results.
     */
    String getTypeColumnName();

    /**
     * Returns true if the assets represented by this list have an unambiguous list () ID
     * This is used as a hint to the client that the QueryList returned by getQueryList() can be
     * expected to have exactly one or zero values in any row of its returned ResultSets
     */
    boolean isGlobal();

    /**
     * Returns true if the assets represented by this list require an asset type to be known before
     * their ID's can be understood.
     *
     * This is used as a hint to the client that the function filterTypes() may be called to extract
     * those query lists from a query list hash which correspond to the actual assets on which the
     * querying application wishes to act
     */
    boolean isLocal();

    /**
     * Merge an additional ITypedQueryList object
     *
     * @throws AssetException if is not of the same type (Global vs Local)
     */
    ITypedQueryList merge(ITypedQueryList otherList) throws AssetException;

    /**
     * Merge another query list as above, but truncate results to a maximum of maxResultsStr, which
     * is decoded using Integer.parseInt. The current local implementation will truncate the *first*
     * of the currently merged queries to this number of rows, but after that, this should be
     * considered to be a non-exact (at most) maximum of maxResults rows.
     */
    ITypedQueryList mergeMax(ITypedQueryList typedQueryList, String maxResultsStr) throws AssetException;

    /**
     * Filters out all queryLists that do not correspond to the types in allowedTypes (if
     * isLocal() == true), or throws an AssetException (this means you forgot to check isGlobal()).
     */
    ITypedQueryList filterTypes(String[] allowedTypes) throws AssetException;
}
