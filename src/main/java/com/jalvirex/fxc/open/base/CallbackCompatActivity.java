package com.jalvirex.fxc.open.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.thinkive.framework.message.TkCallbackManager;
import com.jalvirex.fxc.open.base.common.TKOpenPluginConfig;
import com.jalvirex.fxc.open.base.tools.StatusBarUtil;
import com.jalvirex.fxc.skin.SkinCompatActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The AppCompat twin of CallbackActivity: its result goes to the listener registered under the
 * intent's "callbackId" (ActivityHelper.startActivityForCallback).
 */
public abstract class CallbackCompatActivity extends SkinCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String color = TKOpenPluginConfig.getSkinColor();
        if (enableStatusBarColor() && !TextUtils.isEmpty(color)) {
            StatusBarUtil.setStatusBarColor(this, android.graphics.Color.parseColor(color));
        }
    }

    protected boolean enableStatusBarColor() {
        return true;
    }

    /**
     * @return false when the screen was not started with a callback id, or nothing listens to it
     */
    public boolean setCallbackResult(JSONObject result) {
        String callbackId = getIntent().getStringExtra("callbackId");
        return !TextUtils.isEmpty(callbackId) && TkCallbackManager.getInstance().excute(callbackId, result, new HashMap());
    }

    public void finishWithCallback(JSONObject result) {
        setCallbackResult(result);
        finish();
    }
}
