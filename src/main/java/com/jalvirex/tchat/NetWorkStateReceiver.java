package com.jalvirex.tchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by TChatSdk.InitSDK for connectivity changes; tells the SDK whether a network is up
 * and whether it is Wi-Fi.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TChatSdk sdk = TChatSdk.getInstance();
		boolean wifi = sdk.OnGetWifiStatus(context);
		sdk.NetWorkChanged(wifi || sdk.OnGetDataStatus(context), wifi);
	}
}
