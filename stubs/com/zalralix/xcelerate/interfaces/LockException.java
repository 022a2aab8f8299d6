/*
 * Stand-in for the host's asset layer (the content server can't be had here): a lock conflict.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public class LockException extends AssetException {
    private static final long serialVersionUID = 1L;

    public LockException(String message) {
        super(message);
    }
}
