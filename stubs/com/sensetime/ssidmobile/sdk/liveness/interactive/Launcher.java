// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): the native library's entry
// points (log switch, shutdown, licence). No licence can be had here, so loadLicense always refuses.
package com.sensetime.ssidmobile.sdk.liveness.interactive;

import android.content.Context;

final class Launcher {
    static OnLogsCallback logsCallback;
    static int instanceCount;

    private Launcher() {
    }

    /** Turns the library's log output on or off. */
    static void pmocn(boolean enabled) {
        log("log " + (enabled ? "on" : "off"));
    }

    /** Shuts the library down once its last detector is gone. */
    static void fhqxecho() {
        log("library released");
    }

    static void loadLicense(Context context, String license) throws STException {
        log("license refused");
        throw new STException("license invalid: no valid SenseTime license is installed", -1001);
    }

    static void log(String message) {
        if (LogSwitch.enabled && logsCallback != null) {
            logsCallback.onLogs(3, message);
        }
    }
}
