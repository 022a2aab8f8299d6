/*
 * Stand-in for the host's asset layer (the content server can't be had here): default properties of an asset type.
 */
package com.zalralix.xcelerate.asset;

import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

public class AssetTypeProperties implements IAssetTypeProperties {
}
