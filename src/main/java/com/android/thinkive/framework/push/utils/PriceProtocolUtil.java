package com.android.thinkive.framework.push.utils;

import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.push.beans.BusinessPackage;
import com.android.thinkive.framework.util.EncryptUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

/**
 * The push protocol's framing: a packet is the tag "TH", an int type, an int body size and the
 * body, little-endian.
 */
public class PriceProtocolUtil {

    public static void sendPushConnectErrorBroadcast(Context context, String action) {
        if (context != null) {
            context.sendBroadcast(new Intent(action));
        }
    }

    /**
     * Reads exactly n bytes into the buffer and leaves them ready to read, in the protocol's byte order.
     *
     * @return false when the channel ends or fails first
     */
    public static boolean receiveFixedData(SocketChannel channel, ByteBuffer buffer, int n) {
        try {
            buffer.clear();
            buffer.limit(n);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            while (buffer.hasRemaining()) {
                int read = channel.read(buffer);
                if (read < 0) {
                    return false;
                }
                if (read == 0) {
                    Thread.sleep(10);
                }
            }
            buffer.flip();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The login's 8-byte password: the first 8 hex digits of the MD5 of challenge + user + password.
     */
    public static String getCipherKey(String md5Pwd) {
        return EncryptUtil.encryptToMD5(md5Pwd).substring(0, 8);
    }

    public static ByteBuffer packRequest(BusinessPackage request) {
        ByteBuffer buffer = ByteBuffer.allocate(10 + request.body.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 'T').put((byte) 'H');
        buffer.putInt(request.type);
        buffer.putInt(request.body.length);
        buffer.put(request.body);
        buffer.flip();
        return buffer;
    }
}
