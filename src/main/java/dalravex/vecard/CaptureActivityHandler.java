package dalravex.vecard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dalravex.exocrengine.EXVECardResult;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Drives the scan page's preview: one frame at a time to a DecodeHandler on its own thread, the
 * next frame when a decode fails, a recognized card to the page, and the camera kept focusing.
 */
@SuppressWarnings("deprecation")
final class CaptureActivityHandler extends Handler {
    private final CaptureActivity activity;
    private final PreviewCallback previewCallback = new PreviewCallback();
    private final Thread decodeThread;
    private Handler decodeHandler;
    private final int decodeId = ViewUtil.getResourseIdByName(VEManager.getInstance().getPackageName(), "id", "dalravex_msg_decode");
    private final int succeededId = ViewUtil.getResourseIdByName(VEManager.getInstance().getPackageName(), "id", "dalravex_msg_decode_succeeded");
    private final int failedId = ViewUtil.getResourseIdByName(VEManager.getInstance().getPackageName(), "id", "dalravex_msg_decode_failed");
    private final int quitId = ViewUtil.getResourseIdByName(VEManager.getInstance().getPackageName(), "id", "dalravex_msg_quit");
    private boolean running = true;

    CaptureActivityHandler(final CaptureActivity activity) {
        this.activity = activity;
        final CountDownLatch ready = new CountDownLatch(1);
        decodeThread = new Thread("dalravex-decode") {
            @Override
            public void run() {
                Looper.prepare();
                decodeHandler = new DecodeHandler(activity);
                ready.countDown();
                Looper.loop();
            }
        };
        decodeThread.start();
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        CameraManager.get().startPreview();
        restartAutoFocus();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == succeededId) {
            activity.handleDecode((EXVECardResult) msg.obj);
        } else if (msg.what == failedId) {
            requestFrame();
        }
    }

    private void requestFrame() {
        Camera camera = CameraManager.get().getCamera();
        if (running && camera != null) {
            previewCallback.setHandler(decodeHandler, decodeId);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    void restartAutoFocus() {
        Camera camera = CameraManager.get().getCamera();
        if (running && camera != null) {
            requestFrame();
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                // A fixed-focus camera has nothing to focus.
            }
        }
    }

    void pausePreview() {
        running = false;
        CameraManager.get().stopPreview();
    }

    void takePicture() {
        Camera camera = CameraManager.get().getCamera();
        if (camera != null) {
            PictureCallback pictureCallback = new PictureCallback();
            pictureCallback.SetActivity(activity);
            camera.takePicture(activity.getShutterCallback(), null, pictureCallback);
        }
    }

    /** The last preview frame, as a picture; null before the first frame. */
    Bitmap getLastData() {
        byte[] data = previewCallback.getLastData();
        if (data == null) {
            return null;
        }
        int w = previewCallback.getWidth(), h = previewCallback.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(data, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 90, out);
        return BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
    }

    void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        if (decodeHandler != null) {
            Message.obtain(decodeHandler, quitId).sendToTarget();
        }
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(succeededId);
        removeMessages(failedId);
    }
}
