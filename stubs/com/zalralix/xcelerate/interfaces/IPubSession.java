/*
 * Stand-in for the host's asset layer (the content server can't be had here): a publish session.
 */
package com.zalralix.xcelerate.interfaces;

public interface IPubSession {
    Long GetObjectId();
}
