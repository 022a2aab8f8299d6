/*
 * Stand-in for the host's asset layer (the content server can't be had here): records an error on the ICS.
 */
package com.zalralix.framework.util;

import COM.FutureTense.Interfaces.ICS;

public class ErrorCode {
    private ErrorCode() {
    }

    /** Sets the errno and the details as errdetail1, errdetail2, ... */
    public static void Set(ICS ics, int errno, String[] details) {
        ics.SetErrno(errno);
        for (int i = 0; i < details.length; i++) {
            ics.SetVar("errdetail" + (i + 1), details[i]);
        }
    }
}
