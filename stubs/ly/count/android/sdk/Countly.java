// Stand-in for the analytics SDK's Countly facade (an outside service that can't be had here):
// the clock and duration rules its Event and DeviceInfo classes read, with logging off; screens'
// start and stop are recorded nowhere.
package ly.count.android.sdk;

public class Countly {

    public static final String TAG = "Countly";

    private static final Countly INSTANCE = new Countly();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    /** A screen starts: it records nothing. */
    public void onStart(android.app.Activity activity) {
    }

    /** A screen stops: it records nothing. */
    public void onStop() {
    }

    public boolean isLoggingEnabled() {
        return false;
    }

    public static long currentTimestampMs() {
        return System.currentTimeMillis();
    }

    /** A duration in seconds, as the events report it. */
    public static double getDurationTime(double seconds) {
        return seconds;
    }
}
