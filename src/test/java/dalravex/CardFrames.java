package dalravex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import dalravex.carddom.CameraManager;

import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Collections;

/** A 640x480 NV21 camera frame showing a card whose fields are in a QR code (null: no code). */
public final class CardFrames {
    /** Gives the device a back camera, makes the scan page's preview surface, then has the camera deliver the frame; waits for the page. */
    public static void feed(Activity page, String previewId, String qrText, StringBuilder events) throws Exception {
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the back camera
        SurfaceView view = page.findViewById(page.getResources().getIdentifier(previewId, "id", page.getPackageName()));
        for (SurfaceHolder.Callback cb : Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(view.getHolder());
        }
        Camera camera = CameraManager.get().getCamera();
        Shadows.shadowOf(camera).invokePreviewCallback(nv21(qrText));
        for (int i = 0; i < 100 && events.length() == 0; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static byte[] nv21(String qrText) throws Exception {
        int w = 640, h = 480;
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, 0, w * h, (byte) 200);
        Arrays.fill(f, w * h, f.length, (byte) 128);
        if (qrText != null) {
            BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < 300; y++)
                for (int x = 0; x < 300; x++)
                    if (m.get(x, y)) f[(y + 90) * w + x + 170] = 16;
        }
        return f;
    }
}
