package com.jalvirex.adf.event;

import android.content.Context;
import android.view.View;

import com.jalvirex.adf.core.CoreApplication;

/**
 * Handles the events of a screen's views: the screen registers each view with an id, and hands
 * over itself and its task scheduler (OpenAcBaseActivity.registerListener).
 */
public interface BaseViewEvent {

    void register(int id, View view);

    void setContext(Context context);

    void setTaskScheduler(CoreApplication.TaskScheduler taskScheduler);
}
