package com.zalralix.assetframework.interfaces;

import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.LockTable;

/**
 *
 *  Interface for the instance of a single asset
 */
public interface IAssetInstance extends IAsset {

    /**
     * The seed tag methods getid, getname and setname call these three directly.
     */
    String getAssetID();
    String getName();
    void setName(String value);

    /**
     *  Return a list of the primary keys of rows in all relation tables in which
     *  this asset is involved.  The lock names will be added to the provided lock table.
     *
     *  @arg locks the table to which the lock names will be added
     */
    void getLockNamesOfRelations( LockTable locks );

    /**
     *  @param str template name
     *  @return value of calculated template property
     */
    String get(String str);
    /**
     * Counterpart of get, keyed by the same name string.
     */
    void set(String str, String value);
}
