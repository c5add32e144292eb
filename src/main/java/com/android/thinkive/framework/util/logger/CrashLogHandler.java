package com.android.thinkive.framework.util.logger;

import android.content.Context;

import com.android.thinkive.framework.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to files/crash/crash-&lt;time&gt;.log, then hands it on to the
 * handler that was there before.
 */
public class CrashLogHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashLogHandler INSTANCE = new CrashLogHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private File mLogDir;

    public static CrashLogHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mLogDir = new File(context.getFilesDir(), "crash");
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("uncaught exception in " + thread.getName(), ex);
        try {
            mLogDir.mkdirs();
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            PrintWriter writer = new PrintWriter(new FileWriter(new File(mLogDir, "crash-" + time + ".log")));
            try {
                writer.println("thread: " + thread.getName());
                ex.printStackTrace(writer);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e("cannot write the crash log", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
