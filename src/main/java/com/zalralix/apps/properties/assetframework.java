package com.zalralix.apps.properties;

import COM.FutureTense.Apps.Properties.Descriptions;

/**
 * CS Property Descriptions for the Assetframework product.
 * Properties described here are under afk.
 */
public class assetframework extends Descriptions {

	/** The name of this product */
	protected static final String PRODUCT_NAME = "Assetframework";
	/** The group the properties are listed under */
	protected static final String GROUP_NAME   = "Assetframework";

	/** The prefix of the AssetFramework properties. */
	protected static final String AFK_PROP     = "afk";

	/** The prefix of the catalog properties. */
	protected static final String CATALOG_PROP = "cc";

	/**
	 * Used both as the default value and inside the description text, so changing it changes both.
	 */
	protected static final String PUBLISHDATA_VALUE = "c:/futuretense/publish/";
	protected static final String HISTORYDATA_VALUE = "c:/futuretense/history/";


	/** This sets up all the derived properties for asset framework. */
	public void initTheVector(){

		// Property name is the prefix plus a suffix, for example "afk" + ".publishdata" gives
		// "afk.publishdata".
		addit(AFK_PROP + ".publishdata",
			"The default publish data directory for " + PRODUCT_NAME + " to use.  The default is " + PUBLISHDATA_VALUE + ".\n",
			PUBLISHDATA_VALUE,
			GROUP_NAME);

		// Same pattern as above, giving "afk.historydata".
		addit(AFK_PROP + ".historydata",
			"The default history data directory for " + PRODUCT_NAME + " to use.  The default is " + HISTORYDATA_VALUE + ".\n",
			HISTORYDATA_VALUE,
			GROUP_NAME);
	}
}
