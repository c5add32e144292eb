/*
 * Sends this project's log messages to the framework's Log class, putting "tag:" before the
 * message in the two-argument forms. setDebug switches the framework's isDebug flag. That flag
 * also controls the Log wrapper in this package, so one call turns both loggers on or off.
 */
package com.jalvirex.fxc.open.base.tools;

/**
 * Description: 统一用于输出自己项目的的日志，以便控制
 */
public class MyLogger {

    public static  boolean DEBUG = true;

    public static void setDebug(boolean isDebug) {
        com.android.thinkive.framework.util.Log.isDebug = isDebug;
    }

    public static void d(String message){
        com.android.thinkive.framework.util.Log.d(message);
    }

    public static void d(String tag,String message){
        com.android.thinkive.framework.util.Log.d(tag + ":" + message);
    }

    public static void i(String tag,String message){
        com.android.thinkive.framework.util.Log.i(tag + ":" + message);
    }

    public static void i(String message){
        com.android.thinkive.framework.util.Log.i(message);
    }

    public static void w(String message){
        com.android.thinkive.framework.util.Log.w(message);
    }

    public static void w(String tag,String message){
        com.android.thinkive.framework.util.Log.w(tag + ":" + message);
    }

    public static void e(String  message){
        com.android.thinkive.framework.util.Log.e(message);
    }

    public static void e(String tag,String  message){
        com.android.thinkive.framework.util.Log.e(tag + ":" + message);
    }

    public static void v(String  message){
        com.android.thinkive.framework.util.Log.v(message);
    }

    public static void v(String tag,String  message){
        com.android.thinkive.framework.util.Log.i(tag + ":" + message);
    }

    /**
     * Passes the raw string to the framework's json logger without parsing it here.
     */
    public static void json(String jsonString){
        com.android.thinkive.framework.util.Log.json(jsonString);
    }

}
