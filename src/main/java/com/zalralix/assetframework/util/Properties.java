/*
 * Reads configuration values by passing each call on to BasicProperties together with a fixed,
 * semicolon-separated list of three ini file names, so callers supply only the ICS context and the
 * property key. The public string constants are property keys and names for callers to use. The
 * private constructor blocks instances, so the class is used only through its static methods.
 */
package com.zalralix.assetframework.util;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;

public class Properties extends BasicProperties {
    public static final String blobType = "cc.blob";
    public static final String publishDataDir = "afk.publishdata";
    public static final String historyDataDir = "afk.historydata";
    public static final String datePicture = "cc.datepicture";
    public static final String nullValue = "cc.null";
    public static final String charValue = "cc.char";
    public static final String varcharValue = "cc.varchar";
    /**
     * Given as the last argument to every lookup below; how these files are searched and in what
     * order is decided by BasicProperties.
     */
    private static final String INIFILES = "futuretense.ini;futuretense_xcel.ini;assetframework.ini";

    public static final String iniFileName = "assetframework.ini";
    public static final String ASSET_FRAMEWORK_LOGGER = "com.fatwire.logging.cs.assetframework";

    private Properties() {
    }

    public static String getProperty(final ICS ics, final String property) {
        return getProperty(ics, property, INIFILES);
    }

    public static String getRequiredProperty(final ICS ics, final String property)
            throws AssetException {
        return getRequiredProperty(ics, property, INIFILES);
    }

    public static String getRequiredPath(final ICS ics, final String property)
            throws AssetException {
        return getRequiredPath(ics, property, INIFILES);
    }
}
