package com.android.thinkive.framework.network.packet.handler;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A gateway's speed-test answer. Header: 12 bytes, big-endian ints message type, site flag (1
 * when the site serves, 0 when not) and body length; body: UTF-8 text (the load ratio or the
 * server score). The answer is read from the stream by SocketSpeedThread.
 */
public class SpeedPacketHandler implements IPacketHandler {

    public static final int HEADER_LENGTH = 12;

    private int msgType = -1;
    private int siteFlag = 1;
    private int dataLength;
    private String bodyStr = "";

    public SpeedPacketHandler(InputStream inputStream, String urlAddress) {
    }

    @Override
    public int returnHeaderLength() {
        return HEADER_LENGTH;
    }

    @Override
    public void parseHeaderData(byte[] header) {
        ByteBuffer buffer = ByteBuffer.wrap(header);
        msgType = buffer.getInt();
        siteFlag = buffer.getInt();
        dataLength = buffer.getInt();
        bodyStr = "";
    }

    @Override
    public int returnDataLength() {
        return dataLength;
    }

    @Override
    public void parseBodyData(ByteBuffer body, Object extra) {
        byte[] bytes = new byte[body.remaining()];
        body.get(bytes);
        bodyStr = new String(bytes, Charset.forName("UTF-8"));
    }

    public int returnSiteMsgType() {
        return msgType;
    }

    public String returnSiteBodyStr() {
        return bodyStr;
    }

    public boolean returnSiteEnabled() {
        return siteFlag == 1;
    }
}
