package com.jalvirex.android.rxandmvplib.rxnetwork.net;

/**
 * A reply that arrived but carries a non-zero error_no.
 */
public class NetResultErrorException extends Exception {

    private final int errorNo;

    public NetResultErrorException(String errorInfo, int errorNo) {
        super(errorInfo);
        this.errorNo = errorNo;
    }

    public int getErrorNo() {
        return errorNo;
    }
}
