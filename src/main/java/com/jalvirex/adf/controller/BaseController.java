package com.jalvirex.adf.controller;

import android.content.Context;

import com.jalvirex.adf.core.CoreApplication;
import com.jalvirex.adf.event.BaseViewEvent;

/**
 * A screen's view-event controller: the screen hands it itself and its task scheduler when it
 * registers a view (OpenAcBaseActivity.registerListener); the subclass wires the view.
 */
public abstract class BaseController implements BaseViewEvent {

    private Context context;

    private CoreApplication.TaskScheduler taskScheduler;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setTaskScheduler(CoreApplication.TaskScheduler taskScheduler) {
        this.taskScheduler = taskScheduler;
    }

    public Context getContext() {
        return context;
    }

    public CoreApplication.TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }
}
