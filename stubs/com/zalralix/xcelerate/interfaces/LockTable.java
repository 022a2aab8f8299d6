/*
 * Stand-in for the host's asset layer (the content server can't be had here): the read and write lock names of one save.
 */
package com.zalralix.xcelerate.interfaces;

import java.util.LinkedHashSet;
import java.util.Set;

public class LockTable {
    private final Set<String> readLocks = new LinkedHashSet<>();
    private final Set<String> writeLocks = new LinkedHashSet<>();

    public void addWriteLock(String lockName) {
        writeLocks.add(lockName);
    }

    /** Adds a read lock. */
    public void addLock(String lockName) {
        readLocks.add(lockName);
    }

    public String[] getReadLocks() {
        return readLocks.toArray(new String[0]);
    }

    public String[] getWriteLocks() {
        return writeLocks.toArray(new String[0]);
    }
}
