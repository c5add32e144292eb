package dalravex.vecard;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame to the decode handler: what = message, obj = NV21 data, arg1/arg2 =
 * width/height.
 */
@SuppressWarnings("deprecation")
final class PreviewCallback implements Camera.PreviewCallback {
    private Handler previewHandler;
    private int previewMessage;
    private byte[] lastData;
    private int width;
    private int height;

    void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        lastData = data;
        width = size.width;
        height = size.height;
        if (previewHandler != null) {
            previewHandler.obtainMessage(previewMessage, width, height, data).sendToTarget();
            previewHandler = null;
        }
    }

    byte[] getLastData() {
        return lastData;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
