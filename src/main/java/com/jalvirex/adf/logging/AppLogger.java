package com.jalvirex.adf.logging;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app layer's log: to the system log and, once a file is set, appended to that file.
 */
public class AppLogger {

    private static final String TAG = "AppLogger";

    private static File logFile;

    public static synchronized void setLogFile(File file) {
        logFile = file;
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
        write("INFO " + msg, null);
    }

    public static void error(Class<?> clazz, String msg, Throwable tr) {
        Log.e(TAG, clazz.getName() + ": " + msg, tr);
        write("ERROR " + clazz.getName() + ": " + msg, tr);
    }

    private static synchronized void write(String line, Throwable tr) {
        if (logFile == null) {
            return;
        }
        try {
            FileWriter writer = new FileWriter(logFile, true);
            try {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                writer.write(time + " " + line + "\n");
                if (tr != null) {
                    writer.write(Log.getStackTraceString(tr) + "\n");
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + logFile, e);
        }
    }
}
