/*
 * Shows a splash layout, then after 1800 ms on the main thread opens the plugin manager with the
 * configured URL and an empty parameter map, and closes itself.
 */
package jalvirex.websdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;

import java.util.HashMap;

public class SplashActivity extends Activity {

    /**
     * 启动延时，单位：毫秒
     */
    private static final int LAUNCHER_TIME = 1800;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_splash );

        // If this is not the task's root activity, the task already holds other activities, so it
        // closes instead of starting the flow again.
        if ( !isTaskRoot() ) {
            finish();
            return;
        }
        Handler handler = new Handler( Looper.getMainLooper() );
        //启动页延时缓冲初始化跳转
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                startOpen();
            }

        }, LAUNCHER_TIME );

    }

    /**
     * 启动集成模块
     */
    private void startOpen() {
        //防止Acitvity Destroy或者Finish后仍调用startOpen()
        if ( !isFinishing() ) {
            // Finishing after the hand-off keeps the splash off the back stack.
            TKOpenPluginManager.start(SplashActivity.this,BuildConfig.OPEN_URL,new HashMap<>());
            finish();
        }
    }
}
