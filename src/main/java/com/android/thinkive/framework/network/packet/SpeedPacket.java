package com.android.thinkive.framework.network.packet;

import com.android.thinkive.framework.network.packet.handler.SpeedPacketHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The speed-test request a gateway answers: a bare header (see SpeedPacketHandler) of the message
 * type, site flag 1 and an empty body.
 */
public class SpeedPacket {

    private final int type;

    public SpeedPacket(int type) {
        this.type = type;
    }

    public void sendPacket(OutputStream outputStream) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(SpeedPacketHandler.HEADER_LENGTH);
        header.putInt(type).putInt(1).putInt(0);
        outputStream.write(header.array());
        outputStream.flush();
    }
}
