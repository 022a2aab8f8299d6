/*
 * Stand-in for the host's asset layer (the content server can't be had here): an asset type's properties.
 */
package com.zalralix.xcelerate.interfaces;

public interface IAssetTypeProperties {
}
