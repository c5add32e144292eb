/*
 * Turns an NV21 camera frame into a JPEG file. The whole frame is first compressed at quality 100.
 * If the rotation is not a multiple of 360 or mirroring is asked for, the JPEG is decoded,
 * transformed with a matrix and encoded again at quality 80. The bytes are then written to
 * savePath, with parent directories created, and the absolute path is returned, or null on an
 * IOException.
 */
package com.jalvirex.fxc.open.record.utils;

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

public class YUVImageUtils {

    /**
     * 保存 byte[] YUV 数据到本地
     * @param rawImageByte NV21 数据
     * @param w 宽度
     * @param h 高度
     * @param rotate 旋转角度
     * @param isMirror 是否水平镜像
     * @param savePath 保存的路径
     * @return 图片路径，失败返回 null
     */
    public static String saveYuvImage(byte[] rawImageByte, int w, int h, int rotate, boolean isMirror, String savePath) {
        YuvImage yuvImage = new YuvImage(rawImageByte, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream hebStream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, w, h), 100, hebStream);

        // For example, 360 and -360 skip the transform, while 90 or 270 trigger it.
        if (rotate % 360 != 0 || isMirror) {
            byte[] result = hebStream.toByteArray();
            Bitmap dataBitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
            Matrix matrix = new Matrix();
            if (rotate % 360 != 0) {
                matrix.setRotate(rotate);
            }
            if (isMirror) {
                // postScale comes after setRotate, so the mirror is applied to the already-rotated
                // image.
                matrix.postScale(-1, 1);
            }
            // The matrix sets the output size. A 640×480 frame rotated by 90 becomes 480×640.
            Bitmap adjustedBitmap = Bitmap.createBitmap(dataBitmap, 0, 0, w, h, matrix, false);
            dataBitmap.recycle();
            // A fresh stream holds only the re-encoded bytes, so the unrotated JPEG is not
            // written.
            hebStream = new ByteArrayOutputStream();
            adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, hebStream);
        }

        File saveFile = new File(savePath);
        File dir = saveFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            // FileOutputStream truncates an existing file, so an older image at the same path is
            // replaced entirely.
            try (FileOutputStream out = new FileOutputStream(saveFile)) {
                hebStream.writeTo(out);
            }
            return saveFile.getAbsolutePath();        // 返回图片路径
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
