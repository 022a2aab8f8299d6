/*
 * Stand-in for the host's asset layer (the content server can't be had here): which types have revision tracking on.
 */
package com.zalralix.framework.objects;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.Asset;

public class ObjectCatalog {
    private ObjectCatalog() {
    }

    public static boolean IsTracked(ICS ics, String assetType) {
        return Asset.isTracked(ics, assetType);
    }
}
