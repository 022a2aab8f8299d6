/*
 * Stand-in for the host's asset layer (the content server can't be had here): an asset type's description, read and saved by name.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;

public class AssetTypeDescriptor implements IAssetTypeDescriptor {
    private final String assetType;

    protected AssetTypeDescriptor(String typeName) {
        assetType = typeName;
    }

    public void read(ICS ics) throws AssetException {
    }

    public void save(ICS ics) throws AssetException {
    }

    protected String getAssetType() {
        return assetType;
    }
}
