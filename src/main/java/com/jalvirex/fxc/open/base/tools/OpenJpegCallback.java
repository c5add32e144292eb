package com.jalvirex.fxc.open.base.tools;

import android.hardware.Camera;

/**
 * Receives the JPEG of a picture taken by a camera view.
 */
public interface OpenJpegCallback {

    void onMyJpegCallback(byte[] data, Camera camera);
}
