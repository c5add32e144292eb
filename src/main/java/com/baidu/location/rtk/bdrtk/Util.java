/*
 * Static helpers for the RTK module. They copy bundled asset files into app storage, find the
 * external bdrtk storage directory, compute the great-circle distance between two coordinates, and
 * check location permission. log forwards each message with a timestamp to RTKClient's
 * notifyRtkData and, optionally, to logcat. Several helpers reach the shared RTKClient instance
 * for its context or directory.
 */
package com.baidu.location.rtk.bdrtk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    private static boolean isLogEnable = false;

    private static SimpleDateFormat formatter = new SimpleDateFormat("yyy_MM_dd_HH_mm_ss");

    /**
     * Reused by every log call, which sets its time before formatting it.
     */
    private static Date now = new Date();

    /**
     * Mean Earth radius in metres, so getTwoPointDist returns its distances in metres.
     */
    private static final double EARTH_RADIUS = 6371004;

    private static final String TAG = "Util";

    /** 是否启用北斗模块 */
    public static final boolean RTK_BEIDOU_ENABLE = true;

    /** 是否启用移动SDK */
    public static final boolean CMCC_SDK_ENABLE = false;

    /**
     * Copies the files listed under the asset folder data into getFilesDir()/data.
     */
    public static void copyAssetsToApplicationDirectory(Context context) throws Exception {
        final String assetPath = "data";
        File toPath = context.getFilesDir();
        copyAssetsDirToApplicationDirectory(context, assetPath, toPath);
    }

    private static final double angle2Arc(double angle) {
        // Multiplies by pi/180 to convert degrees to radians; for example, 180 becomes about
        // 3.1416.
        return angle * 0.01745329251994329;
    }

    /**
     * Copies each entry listed directly under assetDir to toPath/assetDir/name. A target that
     * already exists is skipped, so earlier copies are never overwritten. If list returns null,
     * nothing is copied.
     */
    public static void copyAssetsDirToApplicationDirectory(Context context, String assetDir, File toPath) throws Exception {
        String[] files = context.getAssets().list(assetDir);
        if (files == null)
            return;

        for (String file : files) {
            InputStream is = context.getAssets().open(assetDir + File.separator + file);
            String newFilePath = toPath + File.separator + assetDir + File.separator + file;
            File newFilePathFile = new File(newFilePath);
            if (newFilePathFile.exists())
                continue;
            File newFilePathDir = new File(newFilePathFile.getParent());
            if (!newFilePathDir.exists()) {
                newFilePathDir.mkdirs();
            }
            OutputStream os = new BufferedOutputStream(new FileOutputStream(newFilePath));
            // Streams each file in 1024-byte blocks until read returns -1 at the end of the asset.
            byte[] buff = new byte[1024];
            int len;
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            os.flush();
            os.close();
            is.close();
        }
    }

    public static String getApplicationDirectory() {
        return RTKClient.getInstance().getApplicationDirectory();
    }

    private static final String RTKGPS_CHILD_DIRECTORY = "bdrtk/";

    /**
     * Returns the bdrtk folder inside the external movies directory and creates it if needed.
     * Returns null if an exception is thrown before the File is built.
     */
    public static File getFileStorageDirectory() {
        File rtk = null;
        try {
            File movieDir = RTKClient.getInstance().getContext()
                    .getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            String exPath = movieDir.getAbsolutePath();
            rtk = new File(exPath, RTKGPS_CHILD_DIRECTORY);
            rtk.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtk;
    }

    /**
     * Uses the spherical law of cosines. Example: two points on the equator one degree of
     * longitude apart give radD of about 0.017453 and a distance of about 111195 m.
     */
    public static double getTwoPointDist(double lngA, double latA, double lngB, double latB) {

        double radLngA = angle2Arc(lngA);
        double radLatA = angle2Arc(latA);
        double radLngB = angle2Arc(lngB);
        double radLatB = angle2Arc(latB);

        double cosD = Math.cos(radLatA) * Math.cos(radLatB) * Math.cos(radLngA - radLngB)
                + Math.sin(radLatA) * Math.sin(radLatB);

        // Rounding can push cosD slightly above 1 for identical points, where acos would return
        // NaN. Clamping makes that case return 0 instead.
        double radD = Math.acos(Math.max(-1.0, Math.min(1.0, cosD)));
        double dist = radD * EARTH_RADIUS;
        return dist;
    }

    /**
     * Returns true only when fine location permission is granted and the device runs Android O or
     * later. The second condition depends only on the SDK level, and a null context gives false.
     */
    public static boolean hasGnssAndLogPermissions(Context context) {

        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        int permLoc = pm.checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());
        boolean hasGnssPermission = (permLoc == PackageManager.PERMISSION_GRANTED);
        boolean hasLogPermission = (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        return hasGnssPermission && hasLogPermission;
    }

    public static void setIsLogEnable(boolean enable) {
        isLogEnable = enable;
    }

    /**
     * Every call forwards the timestamped message to RTKClient. Logcat output, at error level,
     * happens only when setIsLogEnable(true) has been called.
     */
    public static void log(String msg) {
        now.setTime(System.currentTimeMillis());
        RTKClient.getInstance()
                .notifyRtkData(formatter.format(now) + ": " + msg);
        if (isLogEnable) {
            Log.e("rtk", msg);
        }
    }
}
