package com.android.thinkive.framework.config;

/**
 * The socket servers' common settings: the speed test's time limit (ms), system setting
 * "speedTime", 1000 by default.
 */
public class SocketAddressBean {

    public int getSpeedTime() {
        String speedTime = ConfigManager.getInstance().getSystemConfigValue("speedTime");
        try {
            return Integer.parseInt(speedTime);
        } catch (Exception e) {
            return 1000;
        }
    }
}
