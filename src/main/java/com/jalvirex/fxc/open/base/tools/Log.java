/*
 * Thin wrappers around android.util.Log that print only while the framework's Log.isDebug flag is
 * set. The two overloads taking a Throwable log every time, whatever the flag.
 */
package com.jalvirex.fxc.open.base.tools;

public class Log {

    public static void v(String tag,String msg){ //详细-verbose
        if(com.android.thinkive.framework.util.Log.isDebug){
            android.util.Log.v(tag,msg);
        }
    }

    public static void d(String tag,String msg){ //调试-debug
        if(com.android.thinkive.framework.util.Log.isDebug){
            android.util.Log.d(tag,msg);
        }
    }

    public static void i(String tag,String msg){ //信息-info
        if(com.android.thinkive.framework.util.Log.isDebug){
            android.util.Log.i(tag,msg);
        }
    }

    public static void w(String tag,String msg){ //警告-warning
        if(com.android.thinkive.framework.util.Log.isDebug){
            android.util.Log.w(tag,msg);
        }
    }

    public static void w(String tag,String msg,Throwable throwable){ //警告-warning
        android.util.Log.w(tag,msg,throwable);
    }

    public static void e(String tag,String msg){ //错误-error
        if(com.android.thinkive.framework.util.Log.isDebug){
            android.util.Log.e(tag,msg);
        }
    }

    public static void e(String tag,String msg,Throwable throwable){ //错误-error
        android.util.Log.e(tag,msg,throwable);
    }
}
