/*
 * Stand-in for the host's transaction block factory (the content server can't be had here). The
 * stand-in host opens no blocks, so callers undo their own writes.
 */
package com.fatwire.cs.core.db;

public class TransactionBlockFct {
    private TransactionBlockFct() {
    }

    /** Null: no block encloses the call. */
    public static TransactionBlock getCurrentBlock() {
        return null;
    }
}
