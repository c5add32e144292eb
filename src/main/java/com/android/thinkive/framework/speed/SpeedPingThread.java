package com.android.thinkive.framework.speed;

import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.thinkive.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Pings each address and reports their average round trips, fastest first.
 */
public class SpeedPingThread extends Thread {

    private final ArrayList<String> addresses;
    private final SpeedResponseListener listener;

    public SpeedPingThread(ArrayList<String> addresses, SpeedResponseListener listener) {
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<SocketSpeedThread.SocketSpeedResponse> results = new ArrayList<>();
        for (String address : addresses) {
            SocketSpeedThread.SocketSpeedResponse response = new SocketSpeedThread.SocketSpeedResponse();
            response.urlAddress = address;
            response.spentMillis = (long) StringUtils.parseDouble(NetWorkUtil.pingAddress(address));
            results.add(response);
        }
        Collections.sort(results, new Comparator<SocketSpeedThread.SocketSpeedResponse>() {
            @Override
            public int compare(SocketSpeedThread.SocketSpeedResponse a, SocketSpeedThread.SocketSpeedResponse b) {
                return Long.compare(a.spentMillis, b.spentMillis);
            }
        });
        if (listener != null) {
            listener.onResponseSpeedTime(results);
        }
    }
}
