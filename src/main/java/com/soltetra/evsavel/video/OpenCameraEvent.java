package com.soltetra.evsavel.video;

/**
 * Told of the camera's open status.
 */
public interface OpenCameraEvent {
    void status(int status);
}
