/*
 * Passes the initial capacity and colname1 unchanged to the basic-package SingleStringList
 * constructor.
 */
package com.zalralix.assetframework.common;

public class SingleStringList extends com.zalralix.basic.common.SingleStringList {
	public SingleStringList(int initialCapacity, String colname1) {
		super(initialCapacity, colname1);
	}
}
