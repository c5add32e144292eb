/*
 * Keeps a singleton list of listeners for connectivity changes and registers a
 * NetworkBroadcastReceiver for the connectivity-change broadcast. init must run with a Context for
 * the receiver to be registered. addChangedListener adds listeners, and getChangedListeners hands
 * the same list out for iteration.
 */
package com.android.thinkive.framework.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkChangedManager {

    public interface OnNetChangeListener {
        public void onNetChanged(NetWorkState state);
    }

    private static NetworkChangedManager instance = null;

    /**
     * Copy-on-write lets the list be iterated while listeners are added, without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnNetChangeListener> netChangeEventArrayList = new CopyOnWriteArrayList<NetworkChangedManager.OnNetChangeListener>();

    public static NetworkChangedManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (NetworkChangedManager.class) {
                if (instance == null) {
                    instance = new NetworkChangedManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call registers a new receiver, so calling init twice registers two receivers on the
     * context.
     */
    public void init(Context mContext) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkBroadcastReceiver networkBroadcastReceiver = new NetworkBroadcastReceiver();
        mContext.registerReceiver(networkBroadcastReceiver, filter);
    }

    public CopyOnWriteArrayList<OnNetChangeListener> getChangedListeners() {
        return netChangeEventArrayList;
    }

    public void addChangedListener(OnNetChangeListener netChangeEvent) {
        // Duplicates are not filtered, so adding the same listener twice keeps two entries.
        netChangeEventArrayList.add(netChangeEvent);
    }

}
