// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): the detector's task queue and
// state; it hands the engine's events to the app's listener on the main thread.
package com.sensetime.ssidmobile.sdk.liveness.interactive;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.sensetime.ssidmobile.sdk.liveness.interactive.model.InteractiveResult;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.Location;

public class InteractiveTaskServer {
    /** -1 stopped, 0 waiting for a face, 1 checking motions, 2 finished. */
    public volatile int state = -1;
    public InteractiveDetector detector;
    public Handler taskHandler;
    public HandlerThread handlerThread;
    public final String threadName = "st_interactive";
    public OnInteractiveLivenessListener listener;
    public boolean multipleDetectEnable;
    public boolean hasCalibrationListener;
    public boolean hasColorfulListener;
    public Object colorfulConfig;
    public int[] motionTypes;
    public int motionTimeout;
    public long readyTimeout;
    private final Handler main = new Handler(Looper.getMainLooper());

    public void sendTask(int what, Runnable task) {
        Handler handler = taskHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, task));
        }
    }

    void onFace(final Location location, final int status) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFaceCount(location == null ? 0 : 1);
                if (location != null) {
                    listener.onFaceLocation(location);
                }
                listener.onStatusUpdate(status);
            }
        });
    }

    void onMotionSet(final int index, final int motion) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onMotionSet(index, motion);
            }
        });
    }

    void onEnd(final int errorCode, final InteractiveResult[] results) {
        state = 2;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    listener.onSuccess(results);
                } else {
                    listener.onFailure(errorCode, results);
                }
            }
        });
    }
}
