/*
 * Stand-in for the host's asset layer (the content server can't be had here): an in-process table of named read/write locks, shared by every ICS.
 * The waiting forms wait until the locks are free; enterLocksNoWait fails at once.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import java.util.HashMap;
import java.util.Map;

public class LockManagerFactory {
    /** Lock name to holders: a positive count of readers, or -1 for a writer. */
    private static final Map<String, Integer> held = new HashMap<>();

    private LockManagerFactory() {
    }

    /** A null list of lock names is none. */
    private static String[] names(String[] locks) {
        return locks == null ? new String[0] : locks;
    }

    /** The first of the locks that another holder keeps from being entered, or null when all are free. */
    private static String taken(String[] readLocks, String[] writeLocks) {
        for (String name : readLocks) {
            if (held.getOrDefault(name, 0) < 0) {
                return name;
            }
        }
        for (String name : writeLocks) {
            if (held.containsKey(name)) {
                return name;
            }
        }
        return null;
    }

    /** Enters the locks, waiting while one is held when wait is set, else failing at once. */
    private static void enter(String[] readLocks, String[] writeLocks, boolean wait) throws LockException {
        readLocks = names(readLocks);
        writeLocks = names(writeLocks);
        synchronized (held) {
            for (String name = taken(readLocks, writeLocks); name != null; name = taken(readLocks, writeLocks)) {
                if (!wait) {
                    throw new LockException("Lock held: " + name);
                }
                try {
                    held.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new LockException("Interrupted waiting for lock " + name);
                }
            }
            for (String name : readLocks) {
                held.merge(name, 1, Integer::sum);
            }
            for (String name : writeLocks) {
                held.put(name, -1);
            }
        }
    }

    public static ILockManager make(ICS ics) {
        return new ILockManager() {
            public void enterLocks(String[] readLocks, String[] writeLocks) throws LockException {
                enter(readLocks, writeLocks, true);
            }

            public void enterLocks(String[] readLocks, String[] middle, String[] writeLocks) throws LockException {
                enter(readLocks, writeLocks, true);
            }

            public void enterLocksNoWait(String[] readLocks, String[] middle, String[] writeLocks)
                    throws LockException {
                enter(readLocks, writeLocks, false);
            }

            public void leaveLocks(String[] readLocks, String[] writeLocks) {
                readLocks = names(readLocks);
                writeLocks = names(writeLocks);
                synchronized (held) {
                    for (String name : readLocks) {
                        held.computeIfPresent(name, (k, v) -> v > 1 ? v - 1 : null);
                    }
                    for (String name : writeLocks) {
                        held.remove(name);
                    }
                    held.notifyAll();
                }
            }

            public void leaveLocks(String[] readLocks, String[] middle, String[] writeLocks) {
                leaveLocks(readLocks, writeLocks);
            }

            public void enterReadLock(String lockName) throws LockException {
                enter(new String[] {lockName}, null, true);
            }

            public void leaveReadLock(String lockName) {
                leaveLocks(new String[] {lockName}, new String[0]);
            }

            public void enterWriteLock(String lockName) throws LockException {
                enter(null, new String[] {lockName}, true);
            }

            public void leaveWriteLock(String lockName) {
                leaveLocks(new String[0], new String[] {lockName});
            }

            public void timedWait(int seconds) {
                try {
                    Thread.sleep(seconds * 1000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
    }
}
