package com.jalvirex.tchat.utils;

import android.os.Build;

/**
 * Device facts handed to the SDK at InitSDK.
 */
public class SystemUtil {

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getSystemModel() {
		return Build.MODEL;
	}
}
