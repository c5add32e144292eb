package com.jalvirex.account.v4.android.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.jalvirex.fxc.open.base.tools.PictureUtils;

/**
 * Photo helpers of the card screens.
 */
public class ImageUtil {

    /** JPEG base64 without a data: prefix. */
    public static String bitmapToBase64(Bitmap bitmap) {
        return PictureUtils.bitmapToString(bitmap);
    }

    /**
     * A copy of src with the watermark over its top-right corner at half its width (the same mark
     * for every image type); src alone when there is no mark.
     */
    public static Bitmap createBitmap(Bitmap src, Bitmap watermark, String imgType) {
        if (watermark == null) return src;
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth() / 2;
        int h = watermark.getHeight() * w / watermark.getWidth();
        new Canvas(out).drawBitmap(watermark, null, new Rect(out.getWidth() - w - 5, 5, out.getWidth() - 5, 5 + h), null);
        return out;
    }
}
