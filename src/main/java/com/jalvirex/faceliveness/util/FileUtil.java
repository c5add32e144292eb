package com.jalvirex.faceliveness.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    public static void saveBytes(byte[] data, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把 assets 中的文件复制到 outDir 下，返回复制后的路径；assets 中没有该文件时返回 null
     */
    public static String copyAssetsToFile(Context context, String assetName, String outDir) {
        File out = new File(outDir, new File(assetName).getName());
        out.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return out.getAbsolutePath();
    }

    public static void saveNV21Bitmap2File(byte[] data, int width, int height, int orientation, String path) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(data, ImageFormat.NV21, width, height, null)
            .compressToJpeg(new Rect(0, 0, width, height), 100, jpeg);
        byte[] bytes = jpeg.toByteArray();
        saveBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), orientation, path);
    }

    public static void saveBGRBitmap2File(byte[] data, int width, int height, int orientation, String path) {
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0xff000000 | (data[3 * i + 2] & 0xff) << 16 | (data[3 * i + 1] & 0xff) << 8 | (data[3 * i] & 0xff);
        }
        saveBitmap(Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888), orientation, path);
    }

    /**
     * orientation 为 0..3，表示顺时针旋转 90 度的次数
     */
    private static void saveBitmap(Bitmap bitmap, int orientation, String path) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90 * orientation);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try (OutputStream out = new FileOutputStream(path)) {
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
