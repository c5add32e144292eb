/*
 * Turns an NV21 camera frame into a JPEG file. The frame is first compressed at quality 100. If it
 * needs rotating or mirroring, it is decoded, transformed and compressed again at quality 80. The
 * bytes are then written to path, creating parent folders. The result is the absolute path, or
 * null if writing fails.
 */
package com.jalvirex.onewayvideo.util;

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

/**
 * @description YUV图片工具
 */
public class YUVImageUtils {

    /**
     * @param data     图片数据
     * @param width    宽度
     * @param height   高度
     * @param rotation 旋转的角度
     * @param path     保存的路径
     */
    public static String saveYuvImage(byte[] data, int width, int height, int rotation, boolean mirror, String path) {
        // data must hold an NV21 frame of width by height; null strides let YuvImage use its
        // default row layout.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        //1.将YUV转JPEG
        ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 100, imageBytes);
        //2.旋转JPEG
        if (rotation % 360 != 0 || mirror) {
            byte[] imageData = imageBytes.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            Matrix matrix = new Matrix();
            if (rotation % 360 != 0) {
                matrix.setRotate(rotation);//顺时针旋转长宽颠倒
            }
            if (mirror) {
                // postScale comes after the rotation, so the flip is along the horizontal axis of
                // the already rotated image.
                matrix.postScale(-1f, 1);//水平翻转
            }
            // The source rectangle is the whole frame. A 640x480 frame rotated 90 degrees comes
            // out 480x640.
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            // The decoded frame is freed once the transformed copy exists, leaving only
            // rotateBitmap alive.
            bitmap.recycle();
            imageBytes = new ByteArrayOutputStream();
            rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 80, imageBytes);
        }

        //3.保存JPEG
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                imageBytes.writeTo(outputStream);
            } finally {
                // The stream is closed even if the write throws, and that IOException then leads
                // to the null return.
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }


}
