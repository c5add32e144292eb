package dalravex.carddom;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera of the scan screens: opens it on a surface, runs its preview and torch, and
 * knows the preview and screen sizes. One per process (init, then get).
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    private static CameraManager cameraManager;
    private final Context context;
    private final CameraConfig config = new CameraConfig();
    private Camera camera;
    private boolean previewing;

    protected CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /** Preview size and format of the open camera. */
    public static class CameraConfig {
        private Point cameraResolution = new Point();
        private int pictureFormat = ImageFormat.NV21;

        public Point getCameraResolution() {
            return cameraResolution;
        }

        public int getPictureFormat() {
            return pictureFormat;
        }
    }

    public CameraConfig getCCM() {
        return config;
    }

    public Camera getCamera() {
        return camera;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException(e);
            }
            if (camera == null) {
                throw new IOException("no camera");
            }
            Camera.Parameters p = camera.getParameters();
            Camera.Size size = p.getPreviewSize();
            config.cameraResolution = new Point(size.width, size.height);
            config.pictureFormat = p.getPreviewFormat();
        }
        camera.setPreviewDisplay(holder);
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** Turns the preview to the screen's rotation, as Camera.setDisplayOrientation documents it. */
    public void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    /** The screen's size in pixels. */
    public Point getResolution() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** The scan frame: the middle of the screen, 3/4 of its shorter side wide, card-shaped. */
    public Rect getFramingRect() {
        Point screen = getResolution();
        int width = Math.min(screen.x, screen.y) * 3 / 4;
        int height = width * 54 / 86;
        int left = (screen.x - width) / 2, top = (screen.y - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    private void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
        }
    }

    public void enableFlashlight() {
        setTorch(true);
    }

    public void disableFlashlight() {
        setTorch(false);
    }
}
