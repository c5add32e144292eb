/*
 * Holds one shared instance, created through a nested holder class, that keeps the Application
 * from the first initialization and returns fixed build metadata strings.
 */
package com.jalvirex.android.rxandmvplib;

import android.app.Application;

public class TkRxAndMvpModule {

    /**
     * INSTANCE is created only when with() first touches HOLDER, so class loading provides the
     * lazy creation.
     */
    static class HOLDER {
        static TkRxAndMvpModule INSTANCE = new TkRxAndMvpModule();
    }

    public static TkRxAndMvpModule with() {
        return HOLDER.INSTANCE;
    }

    private Application application;

    public void initialze(Application application) {
        // Only the first non-null Application is kept and later calls are ignored; passing null
        // leaves the field empty for a later call to fill.
        if (null == this.application) {
            this.application = application;
        }
    }

    public Application getApplication() {
        return application;
    }

    public String getApplicationId() {
        return "com.jalvirex.framework.support";
    }

    public String getArchivesBaseName() {
        return "jalvirex-framework-support";
    }

    public String getBuildTime() {
        return "2022-06-29 15:19:46";
    }

    public long getBuildTimeMillis() {
        return 1656487186119L;
    }

    public String getVersion() {
        return "1.0.8-rc32.1";
    }

    public String getVersionCode() {
        return "11";
    }

}
