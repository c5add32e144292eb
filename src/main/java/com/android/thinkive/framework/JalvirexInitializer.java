/*
 * Exposes one process-wide entry point that forwards almost every call to a
 * JalvirexInitializerCoreProxy created during initialze, plus a few fixed build constants. Callers
 * get the instance through getInstance and call initialze once with the Application. Only after
 * that should they use the step, activity stack, request queue, UI-thread and exit methods, which
 * delegate straight to the proxy. Only getCurActivity and getContext tolerate a missing proxy, by
 * returning null.
 */
package com.android.thinkive.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.android.thinkive.framework.compatible.TaskScheduler;
import com.android.thinkive.framework.config.ConfigManager;
import com.android.thinkive.framework.hotfix.HotFixHelper;
import com.android.thinkive.framework.util.AppUtil;
import com.android.thinkive.framework.util.logger.CrashLogHandler;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class JalvirexInitializer {

    /**
     * Set only by initialze, and each call to initialze replaces it with a fresh proxy, so state
     * held by an earlier proxy can no longer be reached through this class.
     */
    private JalvirexInitializerCoreProxy coreProxy;

    /**
     * Holder is loaded on the first call, so the instance is created lazily and once, with thread
     * safety coming from JVM class initialisation.
     */
    public static JalvirexInitializer getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * [十分重要的方法]获取当前显示的Activity
     */
    public Activity getCurActivity() {
        // Returns null rather than throwing when initialze has not run yet.
        if (coreProxy == null) {
            return null;
        }
        return coreProxy.getCurActivity();
    }

    public Context getContext() {
        if (coreProxy == null) {
            return null;
        }
        return coreProxy.getContext();
    }

    /**
     * Dereferences coreProxy with no check, so this and the delegating methods below need
     * initialze to have been called first.
     */
    public boolean isSignPrivacyAgreement() {
        return this.coreProxy.isSignPrivacyAgreement();
    }

    public void setSignPrivacyAgreement(boolean signPrivacyAgreement) {
        this.coreProxy.setSignPrivacyAgreement(signPrivacyAgreement);
    }

    public boolean isX5CoreInit() {
        return this.coreProxy.isX5CoreInit();
    }

    public void initX5Core(Context context) {
        this.coreProxy.initX5Core(context);
    }

    /**
     * Runs initialze synchronously on the calling thread and only then invokes the callback, so
     * the callback fires before this method returns; a null callback is skipped.
     */
    @Deprecated
    public void initialzeForAsync(Application application, ICompleteCallback callback) {
        initialze(application);
        if (callback != null) {
            callback.onCompleted();
        }
    }

    /**
     * 初始化工作
     */
    public void initialze(Application application) {
        // Hot fix starts only in the main process, and before the proxy is created, so secondary
        // processes skip it.
        if (AppUtil.isCurrentMainProcess(application)) {
            HotFixHelper.startHotFix(application);
        }

        coreProxy = new JalvirexInitializerCoreProxy();
        coreProxy.initialze(application);

        // The crash handler is on by default: any value other than exactly "false" installs it,
        // including "False" or a missing key that yields the default "true".
        String isOpenCrashHandler = ConfigManager.getInstance().getSystemConfigValue("isOpenCrashHandler", "true");
        if (!"false".equals(isOpenCrashHandler)) {
            CrashLogHandler.getInstance().init(application);
        }
    }

    /**
     * Goes straight to the proxy, like the other step methods, and assumes initialze has already
     * created it.
     */
    public void initialzeStep1(Application application) {
        coreProxy.initialzeStep1(application);
    }

    public void initialzeStep2(Application application) {
        coreProxy.initialzeStep2(application);
    }

    public void initialzeStep3(Application application) {
        coreProxy.initialzeStep3(application);
    }

    public void initialzeStep4(Application application) {
        coreProxy.initialzeStep4(application);
    }

    public TaskScheduler getScheduler() {
        return coreProxy.getScheduler();
    }

    public void pushActivity(String name, Activity activity) {
        coreProxy.pushActivity(name, activity);
    }

    public void popActivity(String name) {
        coreProxy.popActivity(name);
    }

    public Activity getActivity(String name) {
        return coreProxy.getActivity(name);
    }

    public void clearActivityStack() {
        coreProxy.clearActivityStack();
    }

    /**
     * 完全退出应用
     */
    public void exit() {
        coreProxy.exit();
    }

    /**
     * Synchronised on the singleton, so concurrent callers obtain queues one at a time.
     */
    public synchronized RequestQueue getRequestQueue() {
        return coreProxy.getRequestQueue();
    }

    public synchronized RequestQueue getRequestQueue(String url) {
        return coreProxy.getRequestQueue(url);
    }

    public <T> void addToRequestQueue(Request<T> req, String url) {
        coreProxy.addToRequestQueue(req, url);
    }

    public <T> void addToRequestQueue(Request<T> req, String url, String tag) {
        coreProxy.addToRequestQueue(req, url, tag);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        coreProxy.addToRequestQueue(req);
    }

    public void cancelPendingRequests(Object tag) {
        coreProxy.cancelPendingRequests(tag);
    }

    public Handler getHandler() {
        return coreProxy.getHandler();
    }

    /**
     * Calls are serialised through the singleton's monitor; the delayed variant passes its delay
     * on unchanged.
     */
    public final synchronized void runOnUiThread(Runnable runnable) {
        coreProxy.runOnUiThread(runnable);
    }

    public final synchronized void runOnUiThread(Runnable runnable, long delay) {
        coreProxy.runOnUiThread(runnable, delay);
    }

    public void onTerminate() {
        coreProxy.onTerminate();
    }

    /**
     * Static, so it can be queried without an instance or a prior initialze; the answer comes from
     * the proxy class's static method.
     */
    public static boolean isExit() {
        return JalvirexInitializerCoreProxy.isExit();
    }

    /**
     * 注册事件监听 app完全退出回调
     */
    public void addAppExitListener(JalvirexAppExitListener listener) {
        coreProxy.addAppExitListener(listener);
    }

    static class Holder {
        static JalvirexInitializer INSTANCE = new JalvirexInitializer();
    }

    public interface JalvirexAppExitListener {
        public void onExitApp();
    }

    public interface ICompleteCallback {
        public void onCompleted();
    }

    //characteristic constants part
    private final static String APPLICATION_ID = "com.android.thinkive.framework";
    /**
     * These constants are fixed at build time and returned unchanged by the getters below.
     */
    private final static String VERSION_NAME = "tkvolley-1.7.9-rc34.8";
    private final static int VERSION_CODE = 17912;
    private final static String BUILD_TIME = "2023-11-22 13:55:43";
    private final static long BUILD_TIME_MILLIS = 1700632543600L;

    /**
     * 应用版本号
     */
    public int getVersionCode() {
        return VERSION_CODE;
    }

    /**
     * 包名
     */
    public String getApplicationId() {
        return APPLICATION_ID;
    }

    /**
     * 源码归档压缩包名
     */
    public String getArchivesBaseName() {
        return "jalvirex-framework";
    }

    /**
     * 版本号
     */
    public String getVersion() {
        return VERSION_NAME;
    }

    /**
     * 构建时间 - yyyy-MM-dd HH:mm:ss
     */
    public String getBuildTime() {
        return BUILD_TIME;
    }

    /**
     * 构建时间毫秒
     */
    public long getBuildTimeMillis() {
        return BUILD_TIME_MILLIS;
    }

}
