/*
 * Stand-in for the host's asset layer (the content server can't be had here): render dependency tracking.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

public class Render {
    private Render() {
    }

    public static void TrackDependencies(ICS ics, int depType, String assetType, Long id, String fifth,
                                         String updatedDate, String status) {
    }
}
