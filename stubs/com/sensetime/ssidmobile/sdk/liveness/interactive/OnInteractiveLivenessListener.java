// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): detection callbacks.
package com.sensetime.ssidmobile.sdk.liveness.interactive;

import com.sensetime.ssidmobile.sdk.liveness.interactive.model.InteractiveResult;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.Location;

public interface OnInteractiveLivenessListener {
    void onFaceCount(int count);

    void onFaceLocation(Location location);

    void onStatusUpdate(int status);

    void onSuccess(InteractiveResult[] results);

    void onFailure(int errorCode, InteractiveResult[] results);

    void onMotionSet(int index, int motion);
}
