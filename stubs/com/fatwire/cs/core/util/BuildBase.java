/*
 * Stand-in for the host's build-information base (the content server can't be had here): renders
 * product, version and build string as one banner line.
 */
package com.fatwire.cs.core.util;

public class BuildBase {
    private final String banner;

    protected BuildBase(int year, String product, String version, String extra, String buildString) {
        banner = version(year, product, version, extra, buildString);
    }

    public String version() {
        return banner;
    }

    protected static String version(int year, String component, String version, String extra, String buildString) {
        return component + " " + version + (extra.isEmpty() ? "" : " " + extra) + " " + buildString
                + " (c) " + year;
    }
}
