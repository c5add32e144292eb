// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): its log switch.
package com.sensetime.ssidmobile.sdk.liveness.interactive;

final class LogSwitch {
    static boolean enabled;

    private LogSwitch() {
    }
}
