/*
 * Stand-in for the host's asset layer (the content server can't be had here): whether a stored object has an id.
 */
package com.fatwire.realtime.util;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.Asset;

public class Util {
    private Util() {
    }

    public static boolean objectExists(ICS ics, String assetType, Long id) {
        return Asset.exists(ics, assetType, id);
    }
}
