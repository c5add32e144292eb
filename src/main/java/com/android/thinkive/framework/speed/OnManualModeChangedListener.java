package com.android.thinkive.framework.speed;

/**
 * A server group's gateway was fixed by hand (manual) or left to the speed test.
 */
public interface OnManualModeChangedListener {
    void onMode(String urlName, boolean isManualMode);
}
