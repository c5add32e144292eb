// Stand-in for the MediaCodec recorder library's GL camera view (third-party, a GL renderer over
// the device camera): it opens the front camera and passes its preview frames (NV21) on.
package com.yingke.mediacodec.recorder.glsurface;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class CameraGlSurfaceView extends GLSurfaceView {

    public interface PreviewListener {
        void onPreviewFrame(byte[] data, Camera camera);

        void onStartPreviewSuccess();

        void onStartPreviewFail();

        void onSurfaceDestroyed();

        void onSurfaceChanged();
    }

    protected PreviewListener previewListener;
    protected Camera camera;
    protected int imageWidth = 640;
    protected int imageHeight = 480;

    public CameraGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewListener(PreviewListener listener) {
        this.previewListener = listener;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /** The surface comes up after the view is attached; the camera starts then. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                onResume();
            }
        });
    }

    @Override
    public void onResume() {
        if (camera != null || previewListener == null) {
            return;
        }
        try {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (size != null) {
                imageWidth = size.width;
                imageHeight = size.height;
            }
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    previewListener.onPreviewFrame(data, c);
                }
            });
            camera.startPreview();
        } catch (RuntimeException e) {
            previewListener.onStartPreviewFail();
            return;
        }
        previewListener.onSurfaceChanged();
        previewListener.onStartPreviewSuccess();
    }

    @Override
    public void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
