// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): the calibration listener kind.
package com.sensetime.ssidmobile.sdk.liveness.interactive;

public interface OnInteractiveCalibrationListener extends OnInteractiveLivenessListener {
}
