package com.android.thinkive.framework.push;

import com.android.thinkive.framework.push.beans.BusinessPackage;
import com.android.thinkive.framework.push.interfaces.IPush;

/**
 * Queues a heartbeat request for TcpClient to send, at once and then every 2 s, until interrupted;
 * the server answers with IPush.PUSH_101.
 */
public class HeartbeatRunnable implements Runnable {

    private static final long HEARTBEAT_INTERVAL = 2000;

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                TcpClient.sParameterQueue.offer(new BusinessPackage(IPush.PUSH_101, new byte[0]));
                Thread.sleep(HEARTBEAT_INTERVAL);
            }
        } catch (InterruptedException e) {
            // stopped by TcpClient.close()
        }
    }
}
