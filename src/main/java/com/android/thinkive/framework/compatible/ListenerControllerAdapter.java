package com.android.thinkive.framework.compatible;

import android.content.Context;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.event.BaseViewEvent;

/**
 * Base of a screen's view-event controller: keeps the screen and its task scheduler; a
 * subclass binds its views in register(id, view).
 */
public abstract class ListenerControllerAdapter implements BaseViewEvent {

    private Context mContext;
    private CoreApplication.TaskScheduler mTaskScheduler;

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void setTaskScheduler(CoreApplication.TaskScheduler taskScheduler) {
        mTaskScheduler = taskScheduler;
    }

    public CoreApplication.TaskScheduler getTaskScheduler() {
        return mTaskScheduler;
    }
}
