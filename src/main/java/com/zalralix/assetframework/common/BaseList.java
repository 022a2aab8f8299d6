/*
 * An abstract list base that only forwards the initial capacity to the basic-package BaseList.
 */
package com.zalralix.assetframework.common;

public abstract class BaseList extends com.zalralix.basic.common.BaseList {
	public BaseList(int initialCapacity) {
		super(initialCapacity);
	}
}
