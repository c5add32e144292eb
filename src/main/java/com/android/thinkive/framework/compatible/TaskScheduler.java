package com.android.thinkive.framework.compatible;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.thinkive.framework.JalvirexInitializer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background tasks on a thread pool; each gets a MessageAction whose results run on the main
 * thread with the current activity (or the application) as context.
 */
public class TaskScheduler {

    private final ExecutorService mExecutor;
    private final AtomicInteger mTaskNo = new AtomicInteger();
    private final Handler mMainHandler;

    public TaskScheduler(final Context context, int poolSize) {
        mExecutor = Executors.newFixedThreadPool(poolSize < 1 ? 5 : poolSize);
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Context current = JalvirexInitializer.getInstance().getCurActivity();
                ((CallBack.MessageCallBack) msg.obj).handler(current != null ? current : context, msg.what, msg.getData());
            }
        };
    }

    public Future<?> start(final CallBack.SchedulerCallBack callBack) {
        final MessageAction action = new MessageAction(mMainHandler, mTaskNo.incrementAndGet());
        return mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                callBack.handler(action);
            }
        });
    }

    public void shutdown() {
        mExecutor.shutdownNow();
    }
}
