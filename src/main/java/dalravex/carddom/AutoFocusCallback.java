package dalravex.carddom;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import dalravex.domUtils.LogUtils;

/**
 * Auto-focus callback that forwards the focus result to a handler once,
 * after a delay.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

    private Handler autoFocusHandler;
    private int autoFocusMessage;
    private static final long AUTOFOCUS_INTERVAL_MS = 1000L;
    private boolean afsuccess=false;
    void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
        this.autoFocusHandler = autoFocusHandler;
        this.autoFocusMessage = autoFocusMessage;
    }

    public void onAutoFocus(boolean success, Camera camera) {
        if(success)
            LogUtils.i("onAutoFocus: "+camera);
        if (autoFocusHandler != null) {
            // The message's what is autoFocusMessage and its obj is the boxed success flag.
            Message message = autoFocusHandler.obtainMessage(autoFocusMessage, success);
            // Deliver the focus result to the handler after
            // AUTOFOCUS_INTERVAL_MS milliseconds; the handler is used only once.
            autoFocusHandler.sendMessageDelayed(message,AUTOFOCUS_INTERVAL_MS);
            // Clearing the handler means later callbacks send nothing until setHandler is called
            // again, so each setHandler yields at most one message.
            autoFocusHandler = null;
        }
    }

    public void SetAF(boolean v) {
        afsuccess=false;
    }
}
