package com.jalvirex.faceliveness.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.jalvirex.faceliveness.base.Size;

import java.io.IOException;

/**
 * 摄像头：按朝向打开，选取最接近请求尺寸的预览尺寸，以 NV21 帧回调预览数据
 */
public class SenseCamera {
    private final Context mContext;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mRequestedWidth = 640;
    private int mRequestedHeight = 480;
    private int mCameraId = -1;
    private Camera mCamera;
    private Size mPreviewSize;
    private int mRotationDegrees;
    private Camera.PreviewCallback mPreviewCallback;

    private SenseCamera(Context context) {
        mContext = context;
    }

    public Size getPreviewSize() {
        return mPreviewSize;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getRequestedCameraId() {
        return mCameraId;
    }

    public int getRotationDegrees() {
        return mRotationDegrees;
    }

    public void setOnPreviewFrameCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    /**
     * 打开摄像头并开始预览
     */
    public void start(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && mCameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                mCameraId = i;
            }
        }
        if (mCameraId < 0) {
            throw new IOException("no camera facing " + mFacing);
        }
        Camera.getCameraInfo(mCameraId, info);
        mCamera = Camera.open(mCameraId);
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || distance(size) < distance(best)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
        Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
        mPreviewSize = new Size(previewSize.width, previewSize.height);

        int degrees = 90 * displayRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mRotationDegrees = (info.orientation + degrees) % 360;
            mCamera.setDisplayOrientation((360 - mRotationDegrees) % 360);
        } else {
            mRotationDegrees = (info.orientation - degrees + 360) % 360;
            mCamera.setDisplayOrientation(mRotationDegrees);
        }
        mCamera.setPreviewDisplay(holder);
        mCamera.setPreviewCallback(mPreviewCallback);
        mCamera.startPreview();
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
    }

    public void release() {
        stop();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private int distance(Camera.Size size) {
        return Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight);
    }

    private int displayRotation() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 ? 1 : rotation == Surface.ROTATION_180 ? 2
            : rotation == Surface.ROTATION_270 ? 3 : 0;
    }

    public static class Builder {
        private final SenseCamera mCamera;

        public Builder(Context context) {
            mCamera = new SenseCamera(context);
        }

        public Builder setFacing(int facing) {
            mCamera.mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mCamera.mRequestedWidth = width;
            mCamera.mRequestedHeight = height;
            return this;
        }

        public SenseCamera build() {
            return mCamera;
        }
    }
}
