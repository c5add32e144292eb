package com.android.thinkive.framework.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.util.AppCacheUtils;
import com.android.thinkive.framework.util.NetWorkUtil;

/**
 * On each connectivity change: drops the cached network type, reads the new one and tells the
 * listeners of NetworkChangedManager.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // "null" is what getNetWorkStatus takes as no entry; an empty value reads back as "-999".
        AppCacheUtils.witeCache("tk_getNetWorkStatus", "key_getNetWorkStatus", "null", true);
        NetWorkState state = NetWorkUtil.getNetWorkStatus(context);
        for (NetworkChangedManager.OnNetChangeListener listener : NetworkChangedManager.getInstance().getChangedListeners()) {
            listener.onNetChanged(state);
        }
    }
}
