package com.jalvirex.fxc.open.base.common;

import android.content.Context;

import org.json.JSONObject;

/**
 * The host's handler of the actions a page asks the host for (TKOpenPluginManager._notifyAction).
 */
public interface TKOpenDelegate {

    void onStartAction(Context context, String actionType, JSONObject params);
}
