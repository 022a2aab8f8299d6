/*
 * Stand-in for the host's bulk asset implementation (the content server can't be had here): the
 * list-based variants of Asset's load, save, publish-dependency and mirror operations.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.publish.MirrorQueue;

/**
 * Exposes Asset's list-based load, save, publish-dependency and mirror operations as protected
 * statics, each passing its arguments unchanged to the Asset method of the same name and returning
 * its result; the constructor likewise hands its arguments to Asset's.
 */
public class BulkAsset extends Asset {
    private static final long serialVersionUID = 1L;

    protected BulkAsset(ICS ics, AssetType type, Long id) {
        super(ics, type, id);
    }

    protected static IAsset[] LoadAll(ICS ics, String assetType, String ids, char delimiter, Integer depType,
                                      int lazy) throws AssetException {
        return Asset.LoadAll(ics, assetType, ids, delimiter, depType, lazy);
    }

    protected static IAsset[] LoadAll(ICS ics, String assetType, IList list, String idField, Integer depType,
                                      int lazy) throws AssetException, NoSuchFieldException {
        return Asset.LoadAll(ics, assetType, list, idField, depType, lazy);
    }

    protected static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list,
                                        String listName) throws AssetException {
        Asset.getPubDepsAll(ics, assetType, assets, list, listName);
    }

    protected static int SaveAllNoLocks(ICS ics, String assetType, IAsset[] assets, boolean afterMirror,
                                        IAssetDataAccumulator accumulator) throws AssetException {
        return Asset.SaveAllNoLocks(ics, assetType, assets, afterMirror, accumulator);
    }

    protected static int SaveAllNoPubLock(ICS ics, String assetType, IAsset[] assets, boolean afterMirror)
            throws AssetException {
        return Asset.SaveAllNoPubLock(ics, assetType, assets, afterMirror);
    }

    protected static int SaveAll(ICS ics, String assetType, IAsset[] assets, boolean afterMirror)
            throws AssetException {
        return Asset.SaveAll(ics, assetType, assets, afterMirror);
    }

    protected static void mirrorAll(ICS ics, IPubSession session, MirrorQueue queue, String assetType, String ids,
                                    char delimiter) throws AssetException {
        Asset.mirrorAll(ics, session, queue, assetType, ids, delimiter);
    }
}
