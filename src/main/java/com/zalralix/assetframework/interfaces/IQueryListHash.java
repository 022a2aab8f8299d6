package com.zalralix.assetframework.interfaces;

import com.zalralix.basic.interfaces.IQueryList;

import java.util.Enumeration;

/**
 * There are occasions when we want to maintain a set of IQueryList objects, each associated with a
 * particular asset type, i.e. a hash table of IQueryList instances and types. Such a container is
 * an implicit binding of two separate data elements together, and this always makes our code more 
 * brittle. Additionally, we often wish to use this "container" in JSTL, which only allows us to 
 * redirect full object graphs to different hashtables. So we need a single entity that we can 
 * expose via the PropertyGraph.
 */
public interface IQueryListHash {
    /**
     * Return a shallow copy of this object, i.e. the type strings are not copied, but the underlying
     * IQueryList objects are (and duplicated)
     */
    IQueryListHash duplicate();

    /**
     * Keys are asset type strings; getList returns the query list added under a type, and getTypes
     * enumerates those keys.
     */
    void add(String str, IQueryList ql);
    IQueryList getList(String str);
    Enumeration getTypes();
}
