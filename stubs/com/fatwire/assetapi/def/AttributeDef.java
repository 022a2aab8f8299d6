/*
 * Stand-in for the host's attribute definition type (the content server can't be had here).
 */
package com.fatwire.assetapi.def;

public interface AttributeDef {
}
