/*
 * Checks whether the Android device has any network that is connected or connecting, and throws a
 * SpeechError with code 20001 after logging when none is; a null context skips the check.
 */
package com.iflytek.aipsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.util.Logs;

import lombok.SneakyThrows;

/**
 * 网络判断工具
 * 
 *
 */
public class NetworkUtil {
	public static final String NET_UNKNOWN = "none";

	public static final String TAG = "NetworkUtil";

	@SneakyThrows
	public static void checkNetwork(Context context) {
		if (null == context) {
			return;
		} else {
			boolean isConnected = true;
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] networkInfos = conManager
					.getAllNetworkInfo();
			if (networkInfos != null && networkInfos.length > 0) {
				// The loop stops at the first null or live entry, so one such network is enough; a
				// null or empty array counts as offline.
				for (NetworkInfo info : networkInfos) {
					// a null entry is treated as connected
					if (null == info || info.isConnectedOrConnecting()) {
						isConnected = true;
						break;
					} else {
						isConnected = false;
					}
				}
			} else {
				isConnected = false;
			}
			if(!isConnected){
				// Stack frame 2 is usually the caller of checkNetwork, so the logged line number
				// points there.
				Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][NetworkUtil][checkNetwork] [Line "
						+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "]  onError:20001");
				throw new SpeechError(20001);
			}
		}

	}
}
