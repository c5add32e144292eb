package dalravex.carddom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import dalravex.dom.CardInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Drives the scan screen's preview: hands one frame at a time to a DecodeHandler on its own
 * thread, asks for the next frame when a decode fails, hands a success to the screen, and keeps
 * the camera focusing.
 */
@SuppressWarnings("deprecation")
final class CaptureActivityHandler extends Handler {
    private final CaptureActivity activity;
    private final int decodeId;
    private final int succeededId;
    private final int failedId;
    private final int quitId;
    private final int autofocusId;
    private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    private final Thread decodeThread;
    private Handler decodeHandler;
    private byte[] lastData;
    private int lastWidth;
    private int lastHeight;
    private boolean running = true;
    private boolean framePending;

    CaptureActivityHandler(CaptureActivity activity) {
        this.activity = activity;
        String pkg = DomCardManager.getInstance().getPackageName();
        decodeId = ViewUtil.getResourseIdByName(pkg, "id", "dalravex_msg_decode");
        succeededId = ViewUtil.getResourseIdByName(pkg, "id", "dalravex_msg_decode_succeeded");
        failedId = ViewUtil.getResourseIdByName(pkg, "id", "dalravex_msg_decode_failed");
        quitId = ViewUtil.getResourseIdByName(pkg, "id", "dalravex_msg_quit");
        autofocusId = ViewUtil.getResourseIdByName(pkg, "id", "dalravex_msg_autofocus");
        final CountDownLatch ready = new CountDownLatch(1);
        final CaptureActivity act = activity;
        decodeThread = new Thread("dalravex-decode") {
            @Override
            public void run() {
                Looper.prepare();
                decodeHandler = new DecodeHandler(act);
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
        requestFrame();
        restartAutoFocus();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == succeededId) {
            @SuppressWarnings("unchecked")
            List<CardInfo> result = (List<CardInfo>) msg.obj;
            framePending = false;
            activity.nativeHandleDecode(result);
        } else if (msg.what == failedId) {
            framePending = false;
            requestFrame();
        } else if (msg.what == autofocusId) {
            restartAutoFocus();
        }
        // Other codes (DecodeHandler's 1005) are not for this handler.
    }

    private void requestFrame() {
        Camera camera = CameraManager.get().getCamera();
        if (!running || camera == null || framePending) {
            return;
        }
        framePending = true;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Camera.Size size = cam.getParameters().getPreviewSize();
                lastData = data;
                lastWidth = size.width;
                lastHeight = size.height;
                if (running && decodeHandler != null) {
                    decodeHandler.obtainMessage(decodeId, size.width, size.height, data).sendToTarget();
                } else {
                    framePending = false;
                }
            }
        });
    }

    void restartAutoFocus() {
        Camera camera = CameraManager.get().getCamera();
        if (!running || camera == null) {
            return;
        }
        requestFrame();
        autoFocusCallback.setHandler(this, autofocusId);
        try {
            camera.autoFocus(autoFocusCallback);
        } catch (RuntimeException e) {
            // No focus to drive on a fixed-focus camera.
        }
    }

    void pausePreview() {
        running = false;
        CameraManager.get().stopPreview();
    }

    /** The last preview frame, as a picture; null before the first frame. */
    Bitmap getLastData() {
        if (lastData == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(lastData, ImageFormat.NV21, lastWidth, lastHeight, null)
                .compressToJpeg(new Rect(0, 0, lastWidth, lastHeight), 90, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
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
