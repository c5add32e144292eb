package com.jalvirex.faceliveness.liveness;

import android.graphics.Rect;
import android.hardware.Camera;
import android.widget.RelativeLayout;

/**
 * 活体检测界面提供给检测组件的摄像头与检测区域
 */
public interface LivenessBaseView {
    Camera getCurrentCamera();

    int getCurrentCameraId();

    int getCurrentRotateState();

    RelativeLayout getReflectLayout();

    Rect getApertureRect();
}
