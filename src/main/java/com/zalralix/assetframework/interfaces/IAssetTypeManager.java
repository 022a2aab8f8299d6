package com.zalralix.assetframework.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * The central repository for all named asset managers.
 */
public interface IAssetTypeManager {
    void setAsset(String assettype, String handler_name, String category) throws AssetException;
    void install(String acl) throws AssetException;
    void deinstall() throws AssetException;
    /**
     * The seed tag locate stores the returned manager as an ICS object under VARNAME.
     */
    IAssetManager locateAssetManager(String assettype) throws AssetException;
    IList getAllAssetManagerNames(String conditionJavaClassName) throws AssetException;
    /**
     * The seed tag getassets passes its FILTER argument as conditionJavaClassName and CATEGORY as
     * category, neither required.
     */
    IList getAllAssetManagerNames(String conditionJavaClassName, String category) throws AssetException;
    IList getAllCategoryNames() throws AssetException;
    IList getAsset(String assettype) throws AssetException;
}
