/*
 * Thin wrappers over Android SharedPreferences in private mode. Each s overload writes one value,
 * chosen by its Java type, either to the file named by FILE_NAME or to a given file, and commits
 * it with apply(): readers see the new value at once, while the disk write happens in the
 * background. The two readers use only the default file and return the given default when the key
 * is missing.
 */
package com.baidu.location.rtk.bdrtk;

import android.content.Context;

import java.util.Set;

public class ShareUtil {
    /**
     * Public and not final, so changing it redirects every default-file overload and both readers.
     */
    public static String FILE_NAME = "InputBase";

    public static void s(Context context, String key, int value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void s(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void s(Context context, String key, long value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /**
     * RtkService stores its last coordinates here as floats under KEY_LAT and KEY_LON. Read them
     * back with readFloat, because SharedPreferences throws ClassCastException when a key is read
     * as another type.
     */
    public static void s(Context context, String key, float value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
    }

    public static String readString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * Returns defaultValue when the key is missing, so a caller cannot tell a stored default from
     * no value.
     */
    public static float readFloat(Context context, String key, float defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getFloat(key,defaultValue);
    }

    /**
     * Same as the default-file overloads, but with an explicit file; a call with two strings and a
     * value always resolves to the default-file String overload, so a file name is taken only when
     * four arguments are given.
     */
    public static void s(Context context,String filename, String key, int value) {
        context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void s(Context context,String filename, String key, String value) {
        context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void s(Context context,String filename, String key, long value) {
        context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static void s(Context context,String filename, String key, float value) {
        context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit().putFloat(key, value).apply();
    }

    public static void s(Context context,String filename, String key, Set<String> set) {
        context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit().putStringSet(key, set).apply();
    }

    public static void s(Context context,String filename, String key, boolean value) {
        context.getSharedPreferences(filename, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void s(Context context, String key, Set<String> set) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putStringSet(key, set).apply();
    }

    public static void s(Context context, String key, boolean value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
