/*
 * Process-wide singleton exposing host framework state and this library's build constants. The
 * lazily created instance installs a global RxJava error handler when it is constructed. The
 * framework lookups fall back to defaults when the framework lacks a method or fails.
 */
package com.jalvirex.framework.support;

import android.app.Application;

import com.android.thinkive.framework.ProjectManager;
import com.android.thinkive.framework.JalvirexInitializer;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public class TKFrameworkSupport {

    static class HOLDER {
        /**
         * Created on the first getInstance() call through class-holder initialization, which the
         * JVM runs once and thread-safely.
         */
        static TKFrameworkSupport INSTANCE = new TKFrameworkSupport();
    }

    public TKFrameworkSupport() {
        try {
            //处理rxjava2异常
            RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    public static TKFrameworkSupport getInstance() {
        return HOLDER.INSTANCE;
    }

    public boolean isSignPrivacyAgreement() {
        boolean who_are_you = true;
        try {
            who_are_you = JalvirexInitializer.getInstance().isSignPrivacyAgreement();
        } catch (NoSuchMethodError e) {
            // framework without this method: treat as signed
        }
        return who_are_you;
    }

    public int getProjectId() {
        try {
            return ProjectManager.getProjectId();
        } catch (Throwable throwable) {
            return 0;
        }
    }

    public Application getApplication() {
        // The cast requires the framework's context to be the Application instance.
        return (Application) JalvirexInitializer.getInstance().getContext();
    }

    public String getArchivesBaseName() {
        return BuildConfig.FRAMWORK_SUPPORT_ARCHIVESBASENAME;
    }

    public String getSupportApplicationId() {
        return BuildConfig.APPLICATION_ID;
    }

    public String getSupportBuildTime() {
        return BuildConfig.FRAMWORK_SUPPORT_BUILD_TIME;
    }

    public long getSupportBuildTimeMillis() {
        return BuildConfig.FRAMWORK_SUPPORT_BUILD_TIME_MILLIS;
    }

    public String getSupportVersion() {
        return BuildConfig.FRAMWORK_SUPPORT_VERSION;
    }

    public String getSupportVersionCode() {
        return BuildConfig.FRAMWORK_SUPPORT_VERSION_CODE;
    }

}
