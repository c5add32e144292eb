package com.android.thinkive.framework.push.beans;

/**
 * One request to the push server: its protocol type and its body, framed by
 * PriceProtocolUtil.packRequest and sent by TcpClient from its queue.
 */
public class BusinessPackage {

    public final int type;

    public final byte[] body;

    public BusinessPackage(int type, byte[] body) {
        this.type = type;
        this.body = body;
    }
}
