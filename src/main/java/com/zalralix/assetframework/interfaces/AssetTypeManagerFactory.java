package com.zalralix.assetframework.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.assettypemanager.AssetTypeManager;

/**
 *  Builds the appropriate asset type manager for a calling servlet
 */
public class AssetTypeManagerFactory {
    /**
     * Static methods only; this class is never instantiated.
     */
    private AssetTypeManagerFactory() {}

    private static final String assetTypeMgrVarName = "_AssetTypeManager_";

    /**
     *  Factory method.
     *  Returns the asset type manager cached in the ICS object pool, creating it if absent.
     *
     *  @return the asset type manager object
     */
    public static IAssetTypeManager getATM(ICS ics) {
        Object x = ics.GetObj( assetTypeMgrVarName );
        //  Make sure litter in ics var's is neutralized.
        if ( x != null && !(x instanceof IAssetTypeManager) ) {
            // A value of another type under this name is dropped and replaced below instead of
            // failing the cast.
            x = null;
        }

        IAssetTypeManager atm;
        // Later calls on the same ICS reuse the instance stored here.
        if ( x == null ) {
            atm = new AssetTypeManager(ics);
            ics.SetObj( assetTypeMgrVarName, atm );
        } else {
            atm = (IAssetTypeManager) x;
        }

        return atm;
    }
}
