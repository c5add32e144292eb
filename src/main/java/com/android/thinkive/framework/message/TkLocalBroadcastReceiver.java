package com.android.thinkive.framework.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one receiver of TkLocalBroadcastManager: hands each broadcast, with its "params" JSON, to
 * the listener registered for its action.
 */
public class TkLocalBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        TkLocalBroadcastManager.OnBroadcastListener listener =
                TkLocalBroadcastManager.getInstance().getBroadcastListeners().get(action);
        if (listener == null) {
            return;
        }
        JSONObject params = new JSONObject();
        String json = intent.getStringExtra("params");
        if (json != null) {
            try {
                params = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.onBroadcastMessage(context, action, params);
    }
}
