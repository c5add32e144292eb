package com.android.thinkive.framework.compatible;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.android.thinkive.framework.JalvirexInitializer;
import com.jalvirex.adf.event.BaseViewEvent;

/**
 * Base of the framework's plain screens: the find/init/listen/data steps a screen runs after
 * setting its content, the status bar colour, and background tasks.
 */
public abstract class TKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (enableStatusBarColor() && initStatusBarColor() != -1 && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(initStatusBarColor()));
        }
    }

    /**
     * Whether the status bar takes the colour of initStatusBarColor().
     */
    protected boolean enableStatusBarColor() {
        return true;
    }

    /**
     * @return the status bar's colour resource, -1 for none
     */
    protected int initStatusBarColor() {
        return -1;
    }

    protected abstract void findViews();

    protected abstract void initViews();

    protected abstract void setListeners();

    protected abstract void initData();

    /**
     * Runs the task on the framework's scheduler.
     */
    public void startTask(CallBack.SchedulerCallBack schedulerCallBack) {
        JalvirexInitializer.getInstance().getScheduler().start(schedulerCallBack);
    }

    /**
     * Hands the view to the screen's controller, which wires its listeners by the id.
     */
    public void registerListener(int viewId, View view, BaseViewEvent viewEvent) {
        viewEvent.setContext(this);
        viewEvent.register(viewId, view);
    }
}
