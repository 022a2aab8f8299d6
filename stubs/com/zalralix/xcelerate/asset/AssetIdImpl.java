/*
 * Stand-in for the host's asset layer (the content server can't be had here): an (asset type, id) key.
 */
package com.zalralix.xcelerate.asset;

public class AssetIdImpl {
    final String assetType;
    final Long id;

    public AssetIdImpl(String assetType, Long id) {
        this.assetType = assetType;
        this.id = id;
    }
}
