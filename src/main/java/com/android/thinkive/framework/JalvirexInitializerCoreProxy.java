/*
 * Gives callers the app's start-up and runtime services through an instance API. It covers context
 * and privacy-consent flags, X5 core setup, synchronous, asynchronous and stepwise initialization,
 * a flag-keyed activity stack, Volley request queues, UI-thread posting and exit handling. Each
 * method looks up JalvirexInitializerCore.getInstance() afresh and passes its arguments through
 * unchanged, so any result, ordering rule or error comes from the core.
 */
package com.android.thinkive.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.android.thinkive.framework.compatible.TaskScheduler;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Forwards every call to the process-wide JalvirexInitializerCore singleton and keeps no state of
 * its own, so two instances of this class behave the same way.
 */
class JalvirexInitializerCoreProxy {

    public Activity getCurActivity() {
        return JalvirexInitializerCore.getInstance().getCurActivity();
    }

    public Context getContext() {
        return JalvirexInitializerCore.getInstance().getContext();
    }

    public void initContext(Application context) {
        JalvirexInitializerCore.getInstance().initContext(context);
    }

    public boolean isSignPrivacyAgreement() {
        return JalvirexInitializerCore.getInstance().isSignPrivacyAgreement();
    }

    public void setSignPrivacyAgreement(boolean isSignPrivacyAgreement) {
        JalvirexInitializerCore.getInstance().setSignPrivacyAgreement(isSignPrivacyAgreement);
    }

    public boolean isX5CoreInit() {
        return JalvirexInitializerCore.getInstance().isX5CoreInit();
    }

    public void initX5Core(Context context) {
        JalvirexInitializerCore.getInstance().initX5Core(context);
    }

    /**
     * The completion callback is handed to the core as is; when and on which thread it fires is
     * decided there.
     */
    public void initialzeForAsync(Application context, JalvirexInitializer.ICompleteCallback completeCallback) {
        JalvirexInitializerCore.getInstance().initialzeForAsync(context, completeCallback);
    }

    public void initialze(Application context) {
        JalvirexInitializerCore.getInstance().initialze(context);
    }


    /**
     * The four step methods are exposed separately from initialze; any order they need is
     * enforced, or not, by the core.
     */
    public void initialzeStep1(Application context) {
        JalvirexInitializerCore.getInstance().initialzeStep1(context);
    }


    public void initialzeStep2(Application context) {
        JalvirexInitializerCore.getInstance().initialzeStep2(context);
    }


    public void initialzeStep3(Application context) {
        JalvirexInitializerCore.getInstance().initialzeStep3(context);
    }


    public void initialzeStep4(Application context) {
        JalvirexInitializerCore.getInstance().initialzeStep4(context);
    }

    public TaskScheduler getScheduler() {
        return JalvirexInitializerCore.getInstance().getScheduler();
    }

    /**
     * The string flag is the key that popActivity and getActivity later use to find the same
     * activity.
     */
    public void pushActivity(String curflag, Activity activity) {
        JalvirexInitializerCore.getInstance().pushActivity(curflag, activity);
    }

    public void popActivity(String curFlag) {
        JalvirexInitializerCore.getInstance().popActivity(curFlag);
    }

    public Activity getActivity(String curFlag) {
        return JalvirexInitializerCore.getInstance().getActivity(curFlag);
    }

    public void clearActivityStack() {
        JalvirexInitializerCore.getInstance().clearActivityStack();
    }

    public void exit() {
        JalvirexInitializerCore.getInstance().exit();
    }

    /**
     * The synchronized modifier locks only this proxy object, so two proxies, or direct calls on
     * the core, are not serialized against each other by it.
     */
    public synchronized RequestQueue getRequestQueue() {

        return JalvirexInitializerCore.getInstance().getRequestQueue();
    }

    public synchronized RequestQueue getRequestQueue(String tag) {

        return JalvirexInitializerCore.getInstance().getRequestQueue(tag);
    }

    /**
     * The tag passed here is what a later cancelPendingRequests call can match to cancel this
     * request.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        JalvirexInitializerCore.getInstance().addToRequestQueue(req, tag);
    }

    public <T> void addToRequestQueue(Request<T> req, String queueName, String tag) {
        JalvirexInitializerCore.getInstance().addToRequestQueue(req, queueName, tag);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        JalvirexInitializerCore.getInstance().addToRequestQueue(req);
    }

    public void cancelPendingRequests(Object tag) {
        JalvirexInitializerCore.getInstance().cancelPendingRequests(tag);
    }

    public Handler getHandler() {
        return JalvirexInitializerCore.getInstance().getHandler();
    }

    /**
     * The proxy-level lock guards only the hand-off; the action itself runs wherever the core
     * posts it.
     */
    public final synchronized void runOnUiThread(Runnable action) {
        JalvirexInitializerCore.getInstance().runOnUiThread(action);
    }

    /**
     * The delay is forwarded untouched, so its unit and its handling of zero or negative values
     * follow the core.
     */
    public final synchronized void runOnUiThread(Runnable action, long delay) {
        JalvirexInitializerCore.getInstance().runOnUiThread(action, delay);
    }

    public void onTerminate() {
        JalvirexInitializerCore.getInstance().onTerminate();
    }

    /**
     * This is static and calls the core's static isExit, so it needs no proxy instance and skips
     * getInstance.
     */
    public static boolean isExit() {
        return JalvirexInitializerCore.isExit();
    }

    /**
     * Listeners are registered on the shared core, so one added through any proxy instance is held
     * by that single core.
     */
    public void addAppExitListener(JalvirexInitializer.JalvirexAppExitListener listener) {
        JalvirexInitializerCore.getInstance().addAppExitListener(listener);
    }
}
