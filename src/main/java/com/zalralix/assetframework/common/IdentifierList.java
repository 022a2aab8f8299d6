/*
 * Creates a SingleStringList of the given initial capacity, with its colname1 argument fixed to
 * "id".
 */
package com.zalralix.assetframework.common;

public class IdentifierList extends SingleStringList {
	private final static String ID = "id";
	public IdentifierList(int initialCapacity) {
		super(initialCapacity, ID);
	}
}
