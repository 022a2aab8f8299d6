package com.zalralix.basic.interfaces;

/**
 * The single error type of the asset layer. Callers usually set the ICS errno before throwing it.
 */
public class AssetException extends Exception {
    private static final long serialVersionUID = 1L;

    public AssetException(String message) {
        super(message);
    }

    /**
     * @param logged whether the error was already logged
     */
    public AssetException(String message, boolean logged) {
        super(message);
    }

    public AssetException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
