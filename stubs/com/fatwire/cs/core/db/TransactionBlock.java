/*
 * Stand-in for the host's database transaction block (the content server can't be had here).
 */
package com.fatwire.cs.core.db;

public class TransactionBlock {
}
