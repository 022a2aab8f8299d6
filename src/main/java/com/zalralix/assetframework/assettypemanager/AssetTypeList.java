package com.zalralix.assetframework.assettypemanager;

import com.zalralix.assetframework.common.SingleStringList;

/**
 * A list of asset types
 */
public class AssetTypeList extends SingleStringList {

	/**
	 * The name of the column for asset types
	 */
	private final static String ASSETTYPE = "assettype";

	/**
	 * constructor for a list
	 * @param numrows	the number of rows in the list
	 */
	public AssetTypeList( int numrows ) {
		// The row count is fixed here, so callers count matching rows first and then fill them.
		super( numrows, ASSETTYPE);
	}
}
