package com.android.thinkive.framework.compatible;

import android.app.Activity;
import android.view.View;

import com.android.thinkive.framework.JalvirexInitializer;

/**
 * Base screen of the compat layer: background tasks through the framework's TaskScheduler,
 * controllers wired to views, and the init steps its subclasses override.
 */
public class TKActivity extends Activity {

    public void startTask(CallBack.SchedulerCallBack callBack) {
        JalvirexInitializer.getInstance().getScheduler().start(callBack);
    }

    public void registerListener(int id, View view, ListenerControllerAdapter controller) {
        controller.setContext(this);
        controller.register(id, view);
    }

    protected void findViews() {
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void setListeners() {
    }
}
