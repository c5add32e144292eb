// Stand-in for an analytics agent (an outside service that can't be had here): screens report
// their resume and pause, and it records nothing.
package com.stats.agent;

import android.content.Context;

public class StatAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
