package com.jalvirex.mobile.account.tools;

import android.graphics.Bitmap;

/**
 * Picture helpers of the old line's photo screens.
 */
public class PictureUtils {

    /** The picture in buff, decoded at the smallest power-of-two sample that stays near width x height. */
    public static Bitmap getSmallBitmapView(byte[] buff, int width, int height) {
        return com.jalvirex.fxc.open.base.tools.PictureUtils.getSmallBitmap(buff, width, height);
    }
}
