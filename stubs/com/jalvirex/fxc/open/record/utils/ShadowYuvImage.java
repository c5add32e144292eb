// Stand-in for the platform's native JPEG encoder of android.graphics.YuvImage, which Robolectric's
// runtime lacks (a Robolectric shadow named in robolectric.properties): it turns the NV21 frame into
// pixels (BT.601) and compresses them through Bitmap, so camera frames become real pictures.
package com.jalvirex.fxc.open.record.utils;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        if (real.getYuvFormat() != ImageFormat.NV21) return false;
        int w = real.getWidth(), h = real.getHeight();
        byte[] yuv = real.getYuvData();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma = (yuv[y * w + x] & 0xff) - 16;
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
                int c = Math.max(luma, 0) * 1192;
                int r = clamp(c + 1634 * v), g = clamp(c - 833 * v - 400 * u), b = clamp(c + 2066 * u);
                argb[(y - rect.top) * rect.width() + (x - rect.left)] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), 262143) >> 10;
    }
}
