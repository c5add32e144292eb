package com.android.thinkive.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The framework's shared pool for short background jobs.
 */
public class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public Future<?> submit(Runnable task) {
        return mExecutor.submit(task);
    }
}
