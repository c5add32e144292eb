/*
 * Locks the activity to portrait and registers it with the SessionManager singleton as a
 * connection listener from onCreate until onDestroy. A connection error while the shared
 * ConnectionState.isLoggedIn flag is set shows a network toast, logs out and clears the flag.
 */
package com.evsavel.acs.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.evsavel.sdk.core.ConnectionListener;
import com.evsavel.sdk.core.SessionManager;
import com.evsavel.acs.config.ConnectionState;

public class BaseActivity extends Activity implements ConnectionListener {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        registerListener();
    }

    /**
     * Private, so a subclass method also named registerListener does not override it; onCreate
     * always calls this one.
     */
    private void registerListener() {
        SessionManager.getInstance().addConnectionListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().removeConnectionListener(this);
    }

    @Override
    public void onConnectionError(int errorCode, String errorMsg) {
        if(ConnectionState.isLoggedIn){
            Toast.makeText(this, "网络异常,请检查网络！", Toast.LENGTH_LONG).show();
        }

        if(ConnectionState.isLoggedIn){
            SessionManager.getInstance().logout();
            ConnectionState.isLoggedIn = false;
        }
    }

    @Override
    public void onNotify(String msg) {
        // nothing to do here

    }
}
