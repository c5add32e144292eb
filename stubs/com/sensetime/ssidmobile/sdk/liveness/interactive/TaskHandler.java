// Stand-in for the SenseTime interactive liveness SDK (native engine and licensed models that
// cannot be had here): the worker-thread handler
// that runs the detector's queued tasks in order.
package com.sensetime.ssidmobile.sdk.liveness.interactive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TaskHandler<T> extends Handler {
    final T target;

    TaskHandler(Looper looper, T target) {
        super(looper);
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        ((Runnable) msg.obj).run();
    }
}
