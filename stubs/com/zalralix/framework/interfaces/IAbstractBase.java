/*
 * Stand-in for the host's asset layer (the content server can't be had here): the handle of a created or loaded object.
 */
package com.zalralix.framework.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IAbstractBase {
    /** Allocates a new id. */
    void Allocate(ICS ics);

    /** Allocates the given id. */
    void Allocate(ICS ics, String id);
}
