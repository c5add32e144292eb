package com.android.thinkive.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.thinkive.framework.compatible.TaskScheduler;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.message.TkLocalBroadcastManager;
import com.android.thinkive.framework.network.NetworkChangedManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What JalvirexInitializer starts and hands out: the application, its configuration, the
 * main-thread handler, the task scheduler, the current activity, the network queues and the
 * app's exit.
 */
class JalvirexInitializerCore {

    private static final JalvirexInitializerCore INSTANCE = new JalvirexInitializerCore();
    private static final String DEFAULT_QUEUE = "default";
    private static final String DEFAULT_TAG = "JalvirexInitializer";

    private static volatile boolean sIsExit;

    private Application mApplication;
    private Handler mHandler;
    private TaskScheduler mScheduler;
    private WeakReference<Activity> mCurActivity;
    private final List<Activity> mActivities = new CopyOnWriteArrayList<Activity>();
    private final Map<String, Activity> mActivityStack = new LinkedHashMap<String, Activity>();
    private final Map<String, RequestQueue> mRequestQueues = new LinkedHashMap<String, RequestQueue>();
    private final List<JalvirexInitializer.JalvirexAppExitListener> mExitListeners =
            new CopyOnWriteArrayList<JalvirexInitializer.JalvirexAppExitListener>();
    /**
     * The app shows no privacy agreement of its own, so the framework starts as signed.
     */
    private boolean mSignPrivacyAgreement = true;
    private boolean mX5CoreInit;

    static JalvirexInitializerCore getInstance() {
        return INSTANCE;
    }

    static boolean isExit() {
        return sIsExit;
    }

    Activity getCurActivity() {
        return mCurActivity == null ? null : mCurActivity.get();
    }

    Context getContext() {
        return mApplication;
    }

    boolean isSignPrivacyAgreement() {
        return mSignPrivacyAgreement;
    }

    void setSignPrivacyAgreement(boolean signPrivacyAgreement) {
        mSignPrivacyAgreement = signPrivacyAgreement;
    }

    boolean isX5CoreInit() {
        return mX5CoreInit;
    }

    /**
     * The web core here is the system's WebView, which needs no loading.
     */
    void initX5Core(Context context) {
        mX5CoreInit = true;
    }

    void initialzeForAsync(Application application, JalvirexInitializer.ICompleteCallback callback) {
        initialze(application);
        if (callback != null) {
            callback.onCompleted();
        }
    }

    void initialze(Application application) {
        initialzeStep1(application);
        initialzeStep2(application);
        initialzeStep3(application);
        initialzeStep4(application);
    }

    /**
     * Keeps the application, the main-thread handler, and tracks the activities.
     */
    void initialzeStep1(Application application) {
        initContext(application);
    }

    /**
     * Reads res/xml/configuration.xml.
     */
    void initialzeStep2(Application application) {
        ConfigManager.getInstance().loadConfig(application);
    }

    /**
     * The task scheduler, the local broadcast bus and the network-change listeners.
     */
    void initialzeStep3(Application application) {
        if (mScheduler == null) {
            mScheduler = new TaskScheduler(application, 5);
        }
        TkLocalBroadcastManager.getInstance().init(application);
        NetworkChangedManager.getInstance().init(application);
    }

    void initialzeStep4(Application application) {
        initX5Core(application);
    }

    void initContext(Application application) {
        if (mApplication == application) {
            return;
        }
        if (mApplication != null) {
            onTerminate();
            mActivities.clear();
            mActivityStack.clear();
            mCurActivity = null;
        }
        mApplication = application;
        sIsExit = false;
        mHandler = new Handler(Looper.getMainLooper());
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
                mCurActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
                if (getCurActivity() == activity) {
                    mCurActivity = null;
                }
            }
        });
    }

    TaskScheduler getScheduler() {
        return mScheduler;
    }

    synchronized void pushActivity(String name, Activity activity) {
        mActivityStack.put(name, activity);
    }

    synchronized void popActivity(String name) {
        mActivityStack.remove(name);
    }

    synchronized Activity getActivity(String name) {
        return mActivityStack.get(name);
    }

    /**
     * Finishes the activities pushed by name and forgets them.
     */
    synchronized void clearActivityStack() {
        for (Activity activity : mActivityStack.values()) {
            activity.finish();
        }
        mActivityStack.clear();
    }

    /**
     * Leaves the app: tells the exit listeners, then finishes every open activity.
     */
    void exit() {
        sIsExit = true;
        for (JalvirexInitializer.JalvirexAppExitListener listener : mExitListeners) {
            listener.onExitApp();
        }
        clearActivityStack();
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
    }

    void addAppExitListener(JalvirexInitializer.JalvirexAppExitListener listener) {
        if (listener != null) {
            mExitListeners.add(listener);
        }
    }

    RequestQueue getRequestQueue() {
        return getRequestQueue(DEFAULT_QUEUE);
    }

    /**
     * The network queue of that name, started on first use.
     */
    synchronized RequestQueue getRequestQueue(String name) {
        String key = TextUtils.isEmpty(name) ? DEFAULT_QUEUE : name;
        RequestQueue queue = mRequestQueues.get(key);
        if (queue == null) {
            File cacheDir = new File(mApplication.getCacheDir(), "volley-" + mRequestQueues.size());
            queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            queue.start();
            mRequestQueues.put(key, queue);
        }
        return queue;
    }

    <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, DEFAULT_QUEUE, DEFAULT_TAG);
    }

    <T> void addToRequestQueue(Request<T> req, String tag) {
        addToRequestQueue(req, DEFAULT_QUEUE, tag);
    }

    <T> void addToRequestQueue(Request<T> req, String queueName, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag);
        getRequestQueue(queueName).add(req);
    }

    synchronized void cancelPendingRequests(Object tag) {
        for (RequestQueue queue : mRequestQueues.values()) {
            queue.cancelAll(tag);
        }
    }

    Handler getHandler() {
        return mHandler;
    }

    void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mHandler.post(action);
        }
    }

    void runOnUiThread(Runnable action, long delay) {
        mHandler.postDelayed(action, delay);
    }

    synchronized void onTerminate() {
        if (mScheduler != null) {
            mScheduler.shutdown();
            mScheduler = null;
        }
        for (RequestQueue queue : mRequestQueues.values()) {
            queue.stop();
        }
        mRequestQueues.clear();
    }
}
