/*
 * Stand-in for the host's asset layer (the content server can't be had here): an asset type's description.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public interface IAssetTypeDescriptor {
    void read(ICS ics) throws AssetException;

    void save(ICS ics) throws AssetException;
}
