package com.jalvirex.faceliveness.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

/**
 * 摄像头预览：表面就绪后开始预览，并把预览与表面的状态告诉监听者
 */
public class SenseCameraPreview extends RelativeLayout implements SurfaceHolder.Callback {
    private final SurfaceView mSurfaceView;
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;
    private SenseCamera mCamera;
    private PreviewListener mPreviewListener;

    public SenseCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPreviewListener(PreviewListener listener) {
        mPreviewListener = listener;
    }

    public void start(SenseCamera camera) {
        mCamera = camera;
        mStartRequested = true;
        startIfReady();
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.stop();
        }
    }

    public void release() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private void startIfReady() {
        if (!mStartRequested || !mSurfaceAvailable || mCamera == null) {
            return;
        }
        mStartRequested = false;
        try {
            mCamera.start(mSurfaceView.getHolder());
        } catch (Exception e) {
            e.printStackTrace();
            if (mPreviewListener != null) {
                mPreviewListener.onStartPreviewFail();
            }
            return;
        }
        if (mPreviewListener != null) {
            mPreviewListener.onStartPreviewSuccess();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceAvailable = true;
        startIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mPreviewListener != null) {
            mPreviewListener.onSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceAvailable = false;
        if (mPreviewListener != null) {
            mPreviewListener.onSurfaceDestroyed();
        }
    }

    public interface PreviewListener {
        void onStartPreviewSuccess();

        void onStartPreviewFail();

        void onSurfaceDestroyed();

        void onSurfaceChanged();
    }
}
