/*
 * Lets code register listeners by action name on top of the support library's
 * LocalBroadcastManager. One receiver is registered with an IntentFilter that holds every
 * registered action, and it is registered again whenever that set changes. init supplies the
 * Context that register and sendBroadcast pass to LocalBroadcastManager, so it must run before
 * them. Broadcasts carry their JSON arguments as a string extra named "params".
 */
package com.android.thinkive.framework.message;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;

import org.json.JSONObject;

public class TkLocalBroadcastManager {
    private static TkLocalBroadcastManager instance;
    private TkLocalBroadcastReceiver mTkLocalBroadcastReceiver;
    /**
     * Holds one listener per action; registering the same action again replaces the earlier
     * listener.
     */
    private HashMap<String, TkLocalBroadcastManager.OnBroadcastListener> mListenerHashMap = new HashMap();
    private Context mContext;
    private IntentFilter mIntentFilter;

    public static TkLocalBroadcastManager getInstance() {
        if(instance == null) {
            // The class lock and the second null check make concurrent first calls share one
            // instance.
            synchronized(TkLocalBroadcastManager.class) {
                if(instance == null) {
                    instance = new TkLocalBroadcastManager();
                }
            }
        }

        return instance;
    }

    public void init(Context context) {
        this.mContext = context;
        this.mTkLocalBroadcastReceiver = new TkLocalBroadcastReceiver();
        this.mIntentFilter = new IntentFilter();
    }

    /**
     * Exposes the live action-to-listener map to package code; it is not a copy.
     */
    HashMap<String, TkLocalBroadcastManager.OnBroadcastListener> getBroadcastListeners() {
        return this.mListenerHashMap;
    }

    private void register() {
        // With no actions in the filter this does nothing, including no unregister.
        if(this.mIntentFilter != null && this.mIntentFilter.countActions() > 0) {
            if(this.mTkLocalBroadcastReceiver == null) {
                this.mTkLocalBroadcastReceiver = new TkLocalBroadcastReceiver();
            }

            // Unregistering first keeps the receiver from being registered twice when the action
            // set changes.
            LocalBroadcastManager.getInstance(this.mContext).unregisterReceiver(this.mTkLocalBroadcastReceiver);
            LocalBroadcastManager.getInstance(this.mContext).registerReceiver(this.mTkLocalBroadcastReceiver, this.mIntentFilter);
        }

    }

    public void registerListener(String[] actions, TkLocalBroadcastManager.OnBroadcastListener listener) {
        if(listener != null) {
            if(actions != null && actions.length > 0) {
                if(this.mIntentFilter == null) {
                    this.mIntentFilter = new IntentFilter();
                }

                for(String action : actions) {
                    this.mIntentFilter.addAction(action);
                    // The action is added to the filter and mapped to the listener in the same
                    // step, so the filter and the map keys stay in step.
                    this.mListenerHashMap.put(action, listener);
                }
            }

            this.register();
        }

    }

    public void unRegisterListener(String[] actions) {
        if(actions != null && actions.length > 0) {
            for(String action : actions) {
                this.mListenerHashMap.remove(action);
            }

            // The filter is rebuilt below from the remaining map keys, so removed actions drop out
            // of it.
            this.mIntentFilter = null;
        }

        if(this.mIntentFilter == null) {
            this.mIntentFilter = new IntentFilter();
        }

        for(String action : this.mListenerHashMap.keySet()) {
            this.mIntentFilter.addAction(action);
        }

        this.register();
    }

    public void sendBroadcast(String action, JSONObject args) {
        Intent intent = new Intent(action);
        // args must be non-null. Receivers get its JSON text under "params".
        intent.putExtra("params", args.toString());
        LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
    }

    public interface OnBroadcastListener {
        void onBroadcastMessage(Context context, String action, JSONObject params);
    }
}
