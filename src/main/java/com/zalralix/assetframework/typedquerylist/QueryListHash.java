/*
 * Maps type names to IQueryList results on top of a raw Hashtable, giving the typed query code
 * add, lookup, key enumeration and copying.
 */
package com.zalralix.assetframework.typedquerylist;

import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.basic.interfaces.IQueryList;

import java.util.Enumeration;
import java.util.Hashtable;

public class QueryListHash extends Hashtable implements IQueryListHash
{
    public QueryListHash()
    {
        super();
    }

    /**
     * Hashtable.clone copies the table but not its keys or IQueryList values, so both copies share
     * the same lists.
     */
    public IQueryListHash duplicate()
    {
        // return a shallow copy
        return (IQueryListHash) clone();
    }

    public void add(String typename, IQueryList typeQuery)
    {
        put(typename, typeQuery);
    }

    public IQueryList getList(String type)
    {
        return (IQueryList) get(type);
    }

    public Enumeration getTypes()
    {
        return keys();
    }
}
