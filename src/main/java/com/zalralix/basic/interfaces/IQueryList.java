package com.zalralix.basic.interfaces;

/**
 * A fixed list or a deferred query whose results can be fetched and merged with another.
 */
public interface IQueryList {
    IListBasic getResults() throws AssetException;

    /** The receiver's rows followed by the other's. */
    IQueryList merge(IQueryList other) throws AssetException;

    /** Like merge, keeping at most maxResults (a decimal string) rows, the receiver's first. */
    IQueryList mergeMax(IQueryList other, String maxResults) throws AssetException;
}
