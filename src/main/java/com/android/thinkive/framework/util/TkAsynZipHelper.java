package com.android.thinkive.framework.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts a set of asynchronous jobs together and calls back once, when every job has reported
 * its end through its TkAsynZipStateMgr.
 */
public class TkAsynZipHelper {

    private final List<Runnable> mRunnables = new ArrayList<Runnable>();
    private OnCallback mCallback;
    private int mPending;

    public static TkAsynZipHelper creatZip() {
        return new TkAsynZipHelper();
    }

    public TkAsynZipHelper addRunnables(Runnable runnable) {
        mRunnables.add(runnable);
        return this;
    }

    /**
     * Runs the jobs; the callback follows when all have reported (at once when there are none).
     */
    public void call(OnCallback callback) {
        synchronized (this) {
            mCallback = callback;
            mPending = mRunnables.size();
        }
        if (mRunnables.isEmpty()) {
            callback.onCallback(new HashMap<String, Object>());
            return;
        }
        for (Runnable runnable : new ArrayList<Runnable>(mRunnables)) {
            runnable.run(new TkAsynZipStateMgr(this));
        }
    }

    void onJobDone() {
        OnCallback callback;
        synchronized (this) {
            if (--mPending > 0) {
                return;
            }
            callback = mCallback;
        }
        if (callback != null) {
            callback.onCallback(new HashMap<String, Object>());
        }
    }

    public interface Runnable {
        void run(TkAsynZipStateMgr stateMgr);
    }

    public interface OnCallback {
        void onCallback(Map<String, Object> resultMap);
    }
}
