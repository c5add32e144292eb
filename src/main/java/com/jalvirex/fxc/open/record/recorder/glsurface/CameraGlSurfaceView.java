package com.jalvirex.fxc.open.record.recorder.glsurface;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The front camera's preview: opens the camera on resume, shows it on this surface and hands each
 * preview frame (NV21) to its listener.
 */
public class CameraGlSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface PreviewListener {
        void onPreviewFrame(byte[] data, Camera camera);

        void onStartPreviewSuccess();

        void onStartPreviewFail();

        void onSurfaceDestroyed();

        void onSurfaceChanged();
    }

    private PreviewListener mListener;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private boolean mSurfaceReady;

    public CameraGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPreviewListener(PreviewListener listener) {
        mListener = listener;
    }

    public void onResume() {
        if (mCamera != null) return;
        try {
            mCamera = Camera.open(frontCameraId());
            mCamera.setDisplayOrientation(90);
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mCamera.setPreviewCallback(this);
            if (mSurfaceReady) mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseCamera();
            if (mListener != null) mListener.onStartPreviewFail();
            return;
        }
        if (mListener != null) {
            mListener.onStartPreviewSuccess();
            mListener.onSurfaceChanged();
        }
    }

    public void onPause() {
        releaseCamera();
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i;
        }
        return 0;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** The upright (portrait) frame's width: the camera's preview height. */
    public int getImageWidth() {
        return mPreviewSize == null ? 0 : mPreviewSize.height;
    }

    public int getImageHeight() {
        return mPreviewSize == null ? 0 : mPreviewSize.width;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mListener != null) mListener.onPreviewFrame(data, camera);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        try {
            if (mCamera != null) mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            if (mListener != null) mListener.onStartPreviewFail();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mListener != null) mListener.onSurfaceChanged();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mListener != null) mListener.onSurfaceDestroyed();
    }
}
