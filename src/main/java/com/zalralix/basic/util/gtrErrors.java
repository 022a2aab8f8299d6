package com.zalralix.basic.util;

/**
 * Holder of error codes; products extend it with their own.
 */
public class gtrErrors {
    public gtrErrors() {
    }
}
