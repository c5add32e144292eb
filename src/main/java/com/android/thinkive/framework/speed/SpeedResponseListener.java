package com.android.thinkive.framework.speed;

import java.util.List;

/**
 * The results of a speed test, fastest first (null when the test was refused).
 */
public interface SpeedResponseListener {
    void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> speedResultList);
}
