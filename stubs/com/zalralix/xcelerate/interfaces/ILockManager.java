/*
 * Stand-in for the host's asset layer (the content server can't be had here): named read and write locks.
 */
package com.zalralix.xcelerate.interfaces;

public interface ILockManager {
    void enterLocks(String[] readLocks, String[] writeLocks) throws LockException;

    void enterLocks(String[] readLocks, String[] middle, String[] writeLocks) throws LockException;

    void enterLocksNoWait(String[] readLocks, String[] middle, String[] writeLocks) throws LockException;

    void leaveLocks(String[] readLocks, String[] writeLocks);

    void leaveLocks(String[] readLocks, String[] middle, String[] writeLocks);

    void enterReadLock(String lockName) throws LockException;

    void leaveReadLock(String lockName);

    void enterWriteLock(String lockName) throws LockException;

    void leaveWriteLock(String lockName);

    void timedWait(int seconds);
}
