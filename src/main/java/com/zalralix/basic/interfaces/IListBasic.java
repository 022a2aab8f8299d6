package com.zalralix.basic.interfaces;

import COM.FutureTense.Interfaces.IList;

/**
 * The basic layer's list type: a fixed list of named columns, rows numbered from 1.
 */
public interface IListBasic extends IList {
}
