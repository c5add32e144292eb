package com.android.thinkive.framework.network.check;

/**
 * The result of one address check: times in milliseconds, bytes read and the answer.
 */
class CheckResultBean {
    public String urlAddress;
    public String result;
    public long startConnectMillis;
    public long connectMillis;
    public long resultMillis;
    public long resultBytesLen;
}
