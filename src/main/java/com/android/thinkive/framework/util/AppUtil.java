package com.android.thinkive.framework.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.FileProvider;

import com.android.thinkive.framework.JalvirexInitializer;

import java.io.File;

/**
 * Facts about the app itself: names, version, process.
 */
public class AppUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * @return the app's package info, or null when the package manager does not know it
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Whether this process is the app's main one (named as the package), not a service's.
     */
    public static boolean isCurrentMainProcess(Context context) {
        String processName = null;
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        return processName == null || processName.equals(context.getPackageName());
    }

    /**
     * The intent that installs the APK at the path, handed to the installer through the app's
     * file provider.
     */
    public static Intent getInstallIntent(String filePath) {
        Context context = JalvirexInitializer.getInstance().getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".tkopenfileprovider", new File(filePath)), "application/vnd.android.package-archive");
        return intent;
    }
}
