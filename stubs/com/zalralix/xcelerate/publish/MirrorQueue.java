/*
 * Stand-in for the host's asset layer (the content server can't be had here): the publishing channel to a target ICS.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

public class MirrorQueue {
    private final ICS target;

    public MirrorQueue(ICS target) {
        this.target = target;
    }

    /** Copies the rows whose keyColumn is keyValue to the target. */
    public void sendRow(ICS ics, String table, String keyColumn, String keyValue) {
    }

    /** Runs the page on the target; null when it can't be run. */
    public String remoteExecute(ICS ics, String pageName, FTValList args) {
        return null;
    }
}
