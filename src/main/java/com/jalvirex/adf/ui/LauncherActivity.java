/*
 * A splash screen that shows the launcher layout, then after two seconds starts OpenMainActivity
 * with HOME_URL as its "url" extra and finishes. A second path runs through unzipReceiver: when it
 * gets the unzip-complete action, it preloads HOME_URL through the WebViewManager and, one second
 * later, sends message 4096. The handler answers that message by opening the main screen and
 * finishing. Back clears all pending handler work and exits the framework. onStop shows a toast
 * when the hijacking check fails.
 */
package com.jalvirex.adf.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.WebViewManager;
import com.android.thinkive.framework.util.ResourceUtil;
import com.jalvirex.account.v4.android.ui.OpenMainActivity;
import com.jalvirex.mobile.account.tools.AntiHijackingUtil;
import com.tracking.agent.ActivityTracker;

/**
 * 启动页
 */

public class LauncherActivity extends Activity {

    /**
     * A mutable static field. It is both the preload target and the "url" extra sent to the main
     * screen.
     */
    public static String HOME_URL = "https://app.example/ac/web/mx/index.html";

    private FrameLayout container;

    /**
     * The handler is created while the activity is being constructed on the main thread, so its
     * messages and the delayed runnable run on the UI thread. Only message code 4096 triggers any
     * action.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4096:
                    openMainAndFinish();
                    break;

                default:
                    break;
            }
        }
    };

    private BroadcastReceiver unzipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action by its exact string. Any other action is ignored.
            if (intent.getAction().equals("com.jalvirex.android.h5.unzip.complete")) {
                WebViewManager.getInstance().preLoad(HOME_URL, "open", true);
                handler.sendEmptyMessageDelayed(4096, 1000);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getResourceID(this,
                "layout",
                "activity_launcher"));

        // After 2000 ms, this logs the path of the private "database" directory (getDir creates it
        // if it is absent), then opens the main screen in a new task and finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("launcher", LauncherActivity.this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
                Intent intent = new Intent(LauncherActivity.this, OpenMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", HOME_URL);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A pending 4096 and the delayed start are removed so that the main screen does not open
        // after the user backs out; the framework then exits.
        handler.removeCallbacksAndMessages(null);
        // Called after the base back handling, so the framework exits as this activity closes.
        JalvirexInitializer.getInstance().exit();
    }


    @Override
    protected void onStop() {
        super.onStop();
        //防劫持验证
        if (!AntiHijackingUtil.checkActivity(this)) {
            Toast.makeText(this, "示例网上销户已进入后台运行！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the same intent as the delayed runnable in onCreate.
     */
    private void openMainAndFinish() {
        Intent intent = new Intent(this, OpenMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", HOME_URL);
        startActivity(intent);
        int i = 0;
        // i stays 0, so child 0 is removed again and again. Each removal shifts the rest down and
        // lowers the count, until the container is empty.
        while (i < container.getChildCount()) {
            container.removeViewAt(i);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded as a pair, so the tracker sees every visible period of
        // this screen.
        ActivityTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
