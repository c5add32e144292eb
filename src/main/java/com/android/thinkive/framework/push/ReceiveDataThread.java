package com.android.thinkive.framework.push;

import android.content.Context;

import com.android.thinkive.framework.push.utils.PriceProtocolUtil;
import com.android.thinkive.framework.util.Log;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * Reads the framed packets that the push server sends on the selector's channel. Each packet marks
 * the link alive for TcpClient's route check. Their bodies are quote data whose decoders
 * (WorkFactory) are not in this build, so they are only logged by type and size.
 */
public class ReceiveDataThread implements Runnable {

    private final Selector mSelector;

    /**
     * @param context TcpClient's context; nothing here broadcasts, the route check reports a lost link
     */
    public ReceiveDataThread(Selector selector, Context context) {
        mSelector = selector;
    }

    @Override
    public void run() {
        ByteBuffer head = ByteBuffer.allocate(10);
        try {
            while (!Thread.currentThread().isInterrupted()) {
                if (mSelector.select(1000) == 0) {
                    continue;
                }
                Iterator<SelectionKey> keys = mSelector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();
                    if (!key.isReadable()) {
                        continue;
                    }
                    SocketChannel channel = (SocketChannel) key.channel();
                    if (!PriceProtocolUtil.receiveFixedData(channel, head, 10)) {
                        // the link is gone: TcpClient's route check reconnects
                        return;
                    }
                    head.position(2);
                    int type = head.getInt();
                    ByteBuffer body = ByteBuffer.allocate(head.getInt());
                    if (!PriceProtocolUtil.receiveFixedData(channel, body, body.capacity())) {
                        return;
                    }
                    TcpClient.lastReceiveTime = System.currentTimeMillis();
                    TcpClient.mRouteCheckTimestamp = TcpClient.lastReceiveTime;
                    Log.d(PricePushService.TAG + " packet " + type + ", " + body.capacity() + " bytes");
                }
            }
        } catch (Exception e) {
            // the selector was closed by TcpClient.close()
        }
    }
}
