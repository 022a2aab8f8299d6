package com.zalralix.basic.util;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

import java.sql.Timestamp;

/**
 * Property look-ups in a semicolon-separated list of ini files, and SQL literal helpers.
 */
public class BasicProperties {
    protected BasicProperties() {
    }

    /** The value from the first ini file that has the property, or null. */
    protected static String getProperty(ICS ics, String property, String iniFiles) {
        return ics.GetProperty(property, iniFiles, true);
    }

    protected static String getRequiredProperty(ICS ics, String property, String iniFiles) throws AssetException {
        String value = getProperty(ics, property, iniFiles);
        if (value == null || value.isEmpty()) {
            throw new AssetException("Required property " + property + " is not set in " + iniFiles);
        }
        return value;
    }

    /** A required folder, always ending in a separator. */
    protected static String getRequiredPath(ICS ics, String property, String iniFiles) throws AssetException {
        String path = getRequiredProperty(ics, property, iniFiles);
        return path.endsWith("/") || path.endsWith("\\") ? path : path + "/";
    }

    public static String quoteSQLString(ICS ics, String value) {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    /** A timestamp literal for a date given as yyyy-mm-dd with an optional hh:mm:ss time. */
    public static String prepareSQLDate(ICS ics, String date) throws AssetException {
        String value = date.trim();
        try {
            return "TIMESTAMP '" + Timestamp.valueOf(value.length() == 10 ? value + " 00:00:00" : value) + "'";
        } catch (IllegalArgumentException e) {
            throw new AssetException("Invalid date: " + date);
        }
    }
}
