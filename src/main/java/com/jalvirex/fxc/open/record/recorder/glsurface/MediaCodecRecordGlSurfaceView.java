package com.jalvirex.fxc.open.record.recorder.glsurface;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.jalvirex.fxc.open.record.recorder.encoder.MediaVideoEncoder;

/**
 * The camera preview that also feeds each frame to the video encoder while one records.
 */
public class MediaCodecRecordGlSurfaceView extends CameraGlSurfaceView {
    private volatile MediaVideoEncoder mVideoEncoder;

    public MediaCodecRecordGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoEncoder(MediaVideoEncoder encoder) {
        mVideoEncoder = encoder;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        super.onPreviewFrame(data, camera);
        MediaVideoEncoder encoder = mVideoEncoder;
        if (encoder != null) encoder.frameAvailable(data);
    }
}
