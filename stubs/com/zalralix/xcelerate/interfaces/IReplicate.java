/*
 * Stand-in for the host's asset layer (the content server can't be had here): maps ids, types and names while assets are copied or shared; null means no mapping.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public interface IReplicate {
    String getNewAssetId(String assetId, String assetType);

    String getNewAssetType(String assetType);

    void checkLegalReferenceInSharedAsset(ICS ics, String assetId, String assetType) throws AssetException;

    void checkLegalAssetTypeInSharedAsset(ICS ics, String assetType) throws AssetException;

    String getNewAssetNameUsingName(String assetName, String assetType);

    void checkNewAssetNameInSharedAsset(ICS ics, String assetName, String assetType) throws AssetException;

    void checkNewAssetNameInSharedAsset(ICS ics, Long pubid, String assetType, String assetName)
            throws AssetException;

    String getNewTName(String tName, String assetType) throws AssetException;
}
