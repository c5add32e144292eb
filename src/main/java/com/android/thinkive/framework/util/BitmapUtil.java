package com.android.thinkive.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures: from base64, to files, to JPEG bytes of a given quality or size.
 */
public class BitmapUtil {

    /**
     * @return the decoded picture, or null when the data is no picture
     */
    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Saves the picture as PNG into dir/name.
     *
     * @return the file's path, or "" when it cannot be written
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return "";
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("cannot save " + file, e);
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * @param quality JPEG quality, 0 to 100
     */
    public static byte[] compressBitmapByteArrayQuality(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
        return out.toByteArray();
    }

    /**
     * JPEG bytes of at most sizeKb kilobytes where lowering the quality gets there.
     */
    public static byte[] compressBitmapByteArraySize(Bitmap bitmap, int sizeKb) {
        int quality = 100;
        byte[] bytes = compressBitmapByteArrayQuality(bitmap, quality);
        while (bytes.length > sizeKb * 1024 && quality > 10) {
            quality -= 10;
            bytes = compressBitmapByteArrayQuality(bitmap, quality);
        }
        return bytes;
    }
}
