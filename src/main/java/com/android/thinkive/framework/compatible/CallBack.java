package com.android.thinkive.framework.compatible;

import android.content.Context;
import android.os.Bundle;

/**
 * Shapes of a background task (SchedulerCallBack, run by TaskScheduler) and of its result step
 * (MessageCallBack, run on the main thread through MessageAction.transferAction).
 */
public interface CallBack {

    /** The reply of a v3 HTTP call (v3.http.ResponseCallBack). */
    void handler(Object... args);

    interface SchedulerCallBack {
        void handler(MessageAction messageAction);
    }

    interface MessageCallBack {
        void handler(Context context, int what, Bundle data);
    }
}
