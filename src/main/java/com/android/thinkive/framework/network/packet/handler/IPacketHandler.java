package com.android.thinkive.framework.network.packet.handler;

import java.nio.ByteBuffer;

/**
 * Reads one packet: a fixed-size header, which tells the body's length, then the body.
 */
public interface IPacketHandler {

    int returnHeaderLength();

    void parseHeaderData(byte[] header);

    /** The body's length, known once the header is parsed. */
    int returnDataLength();

    void parseBodyData(ByteBuffer body, Object extra);
}
