// Stand-in for the analytics SDK's Countly facade (an outside service that can't be had here):
// screens report their start and stop, and it records nothing; the clock and duration rules its
// Event and DeviceInfo classes read, with logging off.
package ly.count.android.sdk;

public class Countly {

    public static final String TAG = "Countly";

    private static final Countly INSTANCE = new Countly();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public void onStart(android.app.Activity activity) {
    }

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
