// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): face status codes given to onStatusUpdate.
package com.sensetime.ssidmobile.sdk.liveness.interactive.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FaceStatus {
}
