package com.soltetra.evsavel.main;

import android.os.Build;

/**
 * Values shared across the SDK.
 */
public class EvsaVelGlobal {
    /** The device and system, written at the head of the SDK's logs. */
    public static String systemInfo = "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + "), "
            + Build.MANUFACTURER + " " + Build.MODEL + "\n";
}
