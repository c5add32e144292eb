/*
 * Wraps a single lazily created SharedPreferences file named "config" in static helpers. Both
 * getPreferneces variants fill the same field, so whichever runs first picks the Context, and
 * later Context arguments are ignored. Writes use commit, which saves synchronously; its boolean
 * result is discarded. Reads default to "", 0 and 0L, or to the caller's default.
 */
package com.jalvirex.account.v4.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.thinkive.framework.JalvirexInitializer;

public class SharedPrefsUtil{
    private static SharedPreferences mSharedPreferences;
    /**
     * Synchronized so that concurrent first calls create only one instance. It uses the context
     * held by JalvirexInitializer.
     */
    private static synchronized SharedPreferences getPreferneces(){
        if (mSharedPreferences == null) {
            mSharedPreferences = JalvirexInitializer.getInstance().getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        return mSharedPreferences;
    }
    /**
     * The context is used only while no instance exists yet.
     */
    private static synchronized SharedPreferences getPreferneces(Context context) {

        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }

        return mSharedPreferences;
    }
    public static void print() {
        System.out.println(getPreferneces().getAll());
    }
    public static void clear() {
        getPreferneces().edit().clear().commit();
    }
    public static void putString(String key, String value) {
        getPreferneces().edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        // "" stands for a missing key, which DownloadUtil treats as no saved download.
        return getPreferneces().getString(key, "");
    }

    public static void putInt(String key, int value) {
        getPreferneces().edit().putInt(key, value).commit();
    }

    public static int getInt(String key) {
        // A missing key and a stored 0 both return 0.
        return getPreferneces().getInt(key, 0);
    }

    public static void putBoolean(String key, Boolean value) {
        // The Boolean is unboxed, so passing null throws a NullPointerException.
        getPreferneces().edit().putBoolean(key, value).commit();
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        getPreferneces(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferneces().getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferneces(context).getBoolean(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferneces().edit().putLong(key, value).commit();
    }

    public static long getLong(String key) {
        return getPreferneces().getLong(key, 0);
    }
    public static void removeString(String key) {
        // Removes the key whatever type of value it holds.
        getPreferneces().edit().remove(key).commit();
    }
}
