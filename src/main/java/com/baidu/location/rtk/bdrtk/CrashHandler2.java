/*
 * Records uncaught exceptions. When installed as a thread's uncaught-exception handler, it appends
 * the crash time, message and stack trace to a file named errorlog in the app's external movies
 * directory, then kills the current process. getInstance hands out one shared instance. setContext
 * must be called before any crash, because the handler reads that context to find the directory.
 */
package com.baidu.location.rtk.bdrtk;

import android.content.Context;
import android.os.Environment;
import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class CrashHandler2 implements Thread.UncaughtExceptionHandler {

    private static CrashHandler2 instance;
    private Context context;

    /**
     * Creates the shared instance on first use. The second null check, made inside the lock, stops
     * two racing threads from each building one.
     */
    public static CrashHandler2 getInstance() {
        if (instance == null) {
            synchronized (CrashHandler2.class) {
                if (instance == null) {
                    instance = new CrashHandler2();
                }
            }
        }
        return instance;
    }

    // 设置上下文
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        try {
            File ex_dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            String ex_path = ex_dir.getAbsolutePath();
            String exceptionDir = ex_path + "/rtkerror";

            // 1.创建日志文件夹
            File path = new File(exceptionDir);
            if (!path.isDirectory()) {
                path.mkdirs();
            }
            // 2.文件叫errorlog,在最后以追加方式写入
            FileWriter writer = new FileWriter(ex_path + File.separator + "errorlog",
                    true);
            // The FileWriter was opened in append mode, so each crash adds a block after the
            // earlier ones instead of replacing the file.
            writer.write(new Date() + "\n");
            // getMessage can return null, and then the text null is written on this line.
            writer.write(ex.getMessage() + "\n");
            // 记录异常信息
            StringWriter strWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(strWriter);
            ex.printStackTrace(printWriter);
            printWriter.close();
            writer.write(strWriter.toString() + "\n");
            writer.close();
        } catch (IOException e) {
            Util.log("" + e.getCause());
        }
        // 结束进程
        ex.printStackTrace();
        // This also runs after an IOException was caught, so a failed write still ends the
        // process.
        Process.killProcess(Process.myPid());

    }

}
