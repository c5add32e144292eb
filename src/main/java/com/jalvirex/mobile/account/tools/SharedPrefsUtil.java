/*
 * Stores and reads app settings through one cached SharedPreferences file named "config" in
 * private mode. Every public method goes through one of the two synchronized getters, which create
 * the cached instance on first use and reuse it after that. Each write opens an editor and commits
 * it at once, so the value is on disk when the call returns.
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvirex.adf.core.CoreApplication;

public class SharedPrefsUtil {
	private static SharedPreferences mSharedPreferences;

	/**
	 * Gets the file through the CoreApplication singleton's context, so callers need no Context of
	 * their own.
	 */
	private synchronized static SharedPreferences getPreferneces() {
		if (mSharedPreferences == null) {
			mSharedPreferences = CoreApplication.getInstance()
					.getSharedPreferences("config", Context.MODE_PRIVATE);
		}
		return mSharedPreferences;
	}

	/**
	 * Uses the given context only if nothing is cached yet; otherwise the context is ignored and
	 * the shared instance is returned.
	 */
	private synchronized static SharedPreferences getPreferneces(Context context) {
		if (mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
		}
		return mSharedPreferences;
	}

	public static void print(){
		System.out.println(getPreferneces().getAll());
	}
	
	public static void clear(){
		getPreferneces().edit().clear().commit();
	}
	
	public static void putString(String key, String value) {
		getPreferneces().edit().putString(key, value).commit();
	}

	public static String getString(String key) {
		// A missing key reads as an empty string; getInt and getLong likewise fall back to 0.
		return getPreferneces().getString(key, "");
	}

	public static void putInt(String key, int value) {
		getPreferneces().edit().putInt(key, value).commit();
	}

	public static int getInt(String key) {
		return getPreferneces().getInt(key, 0);
	}

	public static void putBoolean(String key, Boolean value) {
		getPreferneces().edit().putBoolean(key, value).commit();
	}
	
	public static void putBoolean(Context context,String key, Boolean value) {
		getPreferneces(context).edit().putBoolean(key, value).commit();
	}
	
	public static boolean getBoolean(String key, boolean defaultValue) {
		return getPreferneces().getBoolean(key, defaultValue);
	}
	
	public static boolean getBoolean(Context context,String key, boolean defaultValue) {
		return getPreferneces(context).getBoolean(key, defaultValue);
	}

	public static void putLong(String key, long value) {
		getPreferneces().edit().putLong(key, value).commit();
	}

	public static long getLong(String key) {
		return getPreferneces().getLong(key, 0);
	}

	public static void removeString(String key) {
		getPreferneces().edit().remove(key).commit();
	}
}
