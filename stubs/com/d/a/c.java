// Stand-in for a bandwidth-sampling SDK (an outside service that can't be had here): screens
// start and stop it, and it samples nothing.
package com.d.a;

import android.content.Context;

public class c {

    /** Stops sampling for the screen. */
    public static void a(Context context) {
    }

    /** Starts sampling for the screen. */
    public static void b(Context context) {
    }
}
