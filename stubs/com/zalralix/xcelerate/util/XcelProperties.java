/*
 * Stand-in for the host's asset layer (the content server can't be had here): property look-ups in the host's ini files.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.ICS;

public class XcelProperties {
    private XcelProperties() {
    }

    public static String getProperty(ICS ics, String name) {
        return ics.GetProperty(name, "futuretense_xcel.ini;futuretense.ini", true);
    }
}
