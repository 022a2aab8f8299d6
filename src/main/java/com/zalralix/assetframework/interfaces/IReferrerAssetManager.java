package com.zalralix.assetframework.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Interface used to signal that a particular asset manager has columns in its data
 * tables that refer to other asset types.
 *
 * We sometimes wish to query an arbitrary asset manager to find out which "relational" columns
 * it has, so that we can search records in those tables for references to (say) an asset that is
 * about to be removed.
 *
 * We know that an asset manager has such columns by checking that the
 * corresponding asset manager implements this interface - if it does we can
 * use the interface to query the nature of its relational/referring columns.
 */
public interface IReferrerAssetManager {
    /**
     * Asked only of managers that implement this interface; true when this manager's data tables
     * hold columns referring to assets of the given type.
     */
    boolean refersTo(String type) throws AssetException;
}
