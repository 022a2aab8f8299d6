/*
 * Stand-in for the host's asset layer (the content server can't be had here): an accumulator of the row writes of one save.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class AssetDataAccumulatorFactory {
    private AssetDataAccumulatorFactory() {
    }

    public static IAssetDataAccumulator make(ICS ics, boolean afterPublish) {
        return new IAssetDataAccumulator() {
            public void beginAsset(String table, String assetId) {
            }

            public void updateAll() throws AssetException {
            }
        };
    }
}
