/*
 * Creates a SingleStringList of the given initial capacity, fixing its colname1 argument to
 * "assetid".
 */
package com.zalralix.assetframework.common;

public class AssetList extends SingleStringList {
	private final static String ASSETID = "assetid";
	public AssetList(int initialCapacity) {
		super(initialCapacity, ASSETID);
	}
}
