// Stand-in for the analytics SDK's facade (an outside service that can't be had here): the app
// starts and reports to it, and it records nothing.
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;

public class e {

    private static final e INSTANCE = new e();

    /** The facade. */
    public static e b() {
        return INSTANCE;
    }

    /** Initializes it with the app's context. */
    public static void b(Context context) {
    }

    /** Its module, as the host lists it. */
    public static Object a() {
        return INSTANCE;
    }

    /** Logging on or off. */
    public void a(boolean log) {
    }

    /** Starts a session for the app and activity id. */
    public void a(Context context, String appName, String activityId) {
    }

    /** A screen comes to the front. */
    public void a(Activity activity) {
    }

    /** An event with its source. */
    public void a(String event, String source) {
    }

    /** A screen goes to the back. */
    public void g() {
    }
}
