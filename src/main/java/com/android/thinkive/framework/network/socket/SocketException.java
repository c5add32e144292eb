package com.android.thinkive.framework.network.socket;

/**
 * A failure of the framework's socket traffic, with its error number.
 */
public class SocketException extends Exception {

    private final int errorCode;

    public SocketException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
