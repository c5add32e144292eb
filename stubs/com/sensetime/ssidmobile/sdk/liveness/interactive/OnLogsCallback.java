// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): log callback.
package com.sensetime.ssidmobile.sdk.liveness.interactive;

public interface OnLogsCallback {
    void onLogs(int level, String log);
}
