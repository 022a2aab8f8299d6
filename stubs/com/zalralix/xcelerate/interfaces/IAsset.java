/*
 * Stand-in for the host's asset layer (the content server can't be had here): the host-facing asset instance.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.framework.interfaces.IAbstractBase;

public interface IAsset extends IAbstractBase {
}
