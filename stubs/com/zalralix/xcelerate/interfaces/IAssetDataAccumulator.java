/*
 * Stand-in for the host's asset layer (the content server can't be had here): collects the row writes of one save.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IAssetDataAccumulator {
    void beginAsset(String table, String assetId);

    void updateAll() throws AssetException;
}
