// Stand-in for an analytics agent (an outside service that can't be had here): screens report
// coming to the front and going to the back, and it records nothing.
package com.analytics.agent;

import android.content.Context;

public class AnalyticsAgent {

    /** A screen comes to the front. */
    public static void onResume(Context context) {
    }

    /** A screen goes to the back. */
    public static void onPause(Context context) {
    }
}
