// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): image orientation values 0..3.
package com.sensetime.ssidmobile.sdk.liveness.interactive.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface STImageOrientation {
}
