package com.zalralix.assetframework.assettypemanager;

import com.zalralix.assetframework.interfaces.IAssetManager;

/**
 * The data for a given asset type.
 */
public class AssetTypeItem {

	/**
	 * The class name
	 */
	private String className;
	/**
	 * the master copy of the assetmanager for this class
	 */
	private IAssetManager assetManager;

	/**
	 * constructor
	 * @param cname	the manager class name
	 */
	public AssetTypeItem( String cname ) {
		// The manager stays null until locateAssetManager first instantiates it. After that, the
		// one instance is returned for every lookup of this type.
		className = cname;
		assetManager = null;
	}

	/**
	 * get the class name
	 * @return	the AssetManager classname
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * get the stored assetmanager (which may be null).
	 * @return	the master copy of the AssetManager
	 */
	public IAssetManager getAssetManager() {
		return assetManager;
	}

	/**
	 * set the master assetmanager for this Type
	 * @param am	the assetmanager
	 */
	public void setAssetManager( IAssetManager am ) {
		assetManager = am;
	}
}
