package com.zalralix.assetframework.interfaces;

import com.zalralix.assetframework.typedquerylist.QueryListHash;
import com.zalralix.assetframework.typedquerylist.TypedQueryList;
import com.zalralix.basic.interfaces.IQueryList;

/**
 * Factory for providing ITypedQueryList objects
 */
public class TypedQueryListFactory {
    /**
     * Static factory methods only; not instantiable.
     */
    private TypedQueryListFactory() {}

    /**
     * Creates an ITypedQueryList object that is global, i.e. contains a single IQueryList object
     * that can retrieve all results [of an inspect]
     */
    public static ITypedQueryList makeGlobal(String assetTypeColumnName, IQueryList queryList) {
        // Global and local lists are both TypedQueryList; the constructor overload picked by
        // argument type decides which kind.
        return new TypedQueryList(assetTypeColumnName, queryList);
    }

    /**
     * Creates an ITypedQueryList object that is local, i.e. contains a hash of IQueryList's, each
     * of which is associated with an asset type, and where the ResultSet IQueryList are
     * held as a hash
     */
    public static ITypedQueryList makeTyped(String columnName, IQueryListHash queryListHash) {
        return new TypedQueryList(columnName, queryListHash);
    }

    /**
     * Creates an actual container for the assoicated type strings and IQueryList objects
     */
    public static IQueryListHash makeQueryListHash() {
        // A new container to fill with add before it is handed to makeTyped.
        return new QueryListHash();
    }


}
