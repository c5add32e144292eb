package com.jalvirex.adf.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.compatible.CallBack;
import com.android.thinkive.framework.compatible.MessageAction;
import com.android.thinkive.framework.config.ConfigManager;
import com.jalvirex.adf.tools.ConfigReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationInitializesFrameworkFromConfiguration() {
        CoreApplication app = (CoreApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CoreApplication.getInstance());
        assertSame(app, JalvirexInitializer.getInstance().getContext());
        assertEquals("true", ConfigManager.getInstance().getSystemConfigValue("isOpenCrashHandler"));
        assertEquals("THREAD_POOL", ConfigReader.getItemValue("threadpool", "MODE_TACTICS"));
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(shown, JalvirexInitializer.getInstance().getCurActivity());
    }

    @Test
    public void scheduledTaskHandsItsResultToTheMainThread() throws Exception {
        final String[] got = new String[1];
        JalvirexInitializer.getInstance().getScheduler().start(new CallBack.SchedulerCallBack() {
            @Override
            public void handler(MessageAction action) {
                Bundle data = new Bundle();
                data.putString("r", Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "worker");
                action.transferAction(7, data, new CallBack.MessageCallBack() {
                    @Override
                    public void handler(Context context, int what, Bundle b) {
                        got[0] = what + ":" + b.getString("r") + ":" + (Looper.myLooper() == Looper.getMainLooper());
                    }
                });
            }
        }).get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7:worker:true", got[0]);
    }
}
