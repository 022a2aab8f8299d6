/*
 * Stand-in for the host's asset layer (the content server can't be had here): an asset type by name; its storage name is its primary table.
 */
package com.zalralix.xcelerate.asset;

public class AssetType {
    private final String name;

    public AssetType(String name) {
        this.name = name;
    }

    public String getStorageName() {
        return name;
    }
}
