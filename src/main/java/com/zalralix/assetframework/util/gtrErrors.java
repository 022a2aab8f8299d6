/*
 * Adds asset-framework error codes to the inherited set, counting down by one from the base value,
 * which generalError shares.
 */
package com.zalralix.assetframework.util;

public class gtrErrors extends com.zalralix.basic.util.gtrErrors {
    public static final int assetframeworkErrorBase = -13050;
    public static final int generalError = -13050;
    public static final int columnError = -13051;
    public static final int assetClassError = -13052;
    public static final int noSuchFieldError = -13053;
    public static final int badPublishTarget = -13054;
    public static final int remotePublishSaveFailure = -13055;
}
