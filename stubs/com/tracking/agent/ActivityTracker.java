// Stand-in for a screen-tracking analytics agent (an outside service that can't be had here):
// screens report their resume and pause, and it records nothing.
package com.tracking.agent;

import android.app.Activity;

public class ActivityTracker {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
