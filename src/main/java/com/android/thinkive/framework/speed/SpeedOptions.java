package com.android.thinkive.framework.speed;

/**
 * How a route runs: only measure (no switch of the gateway in use), and whether it is an automatic
 * re-route after a lost connection.
 */
public class SpeedOptions {
    public boolean isOnlySpeed;
    public boolean isAutoRoute;
}
