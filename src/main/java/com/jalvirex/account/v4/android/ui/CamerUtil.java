/*
 * Chooses a camera size from a supported-size list through a lazily created singleton. Both
 * getters sort the caller's list in place by ascending width. They return the first entry that is
 * wider than w, taller than h and has a width-to-height ratio within 0.2 of 1.33. If no entry
 * qualifies, the loop runs to the end and the widest entry, which is last after sorting, is
 * returned.
 */
package com.jalvirex.account.v4.android.ui;

import android.hardware.Camera;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CamerUtil {
    private static final String tag = "yan";
    private static CamerUtil myCamPara = null;
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();
    private CamerUtil(){
    }

    public static CamerUtil getInstance(){
        if(myCamPara == null){
            myCamPara = new CamerUtil();
            return myCamPara;
        }
        else{
            return myCamPara;
        }
    }
    /**
     * 获取最适合设置的宽高
     * @param sizes  Camera.getSupportedPreviewSizes()
     * @param w   宽度下限
     * @param h   高度下限
     * @return 第一个符合条件的尺寸，没有则返回最大的尺寸
     */
    public  Camera.Size getPreviewSize(List<Camera.Size> sizes, int w, int h) {
        float ration = 1.33f;
        int sizeCut = 0;
        // Sorting reorders the list passed in, and the list must be non-empty: with no entries
        // sizeCut stays 0 and index -1 is requested.
        Collections.sort(sizes, sizeComparator);
        for (Camera.Size s : sizes) {
            sizeCut++;
            if ((s.width > w) && (s.height > h) && equalRate(s, ration)) {
                Log.i("yan","最终设置预览尺寸:w = " + s.width + "h = " + s.height);
                break;
            }
        }
        Camera.Size theFinalSize = sizes.get(sizeCut - 1);
        return theFinalSize;
    }

    /**
     * 获取最适合设置的宽高
     * @param sizes  Camera.Parameters.getSupportedPictureSizes()
     * @param w   宽度下限
     * @param h   高度下限
     * @return 第一个符合条件的尺寸，没有则返回最大的尺寸
     */
    public Camera.Size getPictureSize(List<Camera.Size> sizes, int w, int h) {
        float ration = 1.33f;
        int sizeCut = 0;
        Collections.sort(sizes, sizeComparator);
        for (Camera.Size s : sizes) {
            sizeCut++;
            if ((s.width > w) && (s.height > h) && equalRate(s, ration)) {
                Log.i("yan","最终设置图片尺寸:w = " + s.width + "h = " + s.height);
                break;
            }
        }
        Camera.Size theFinalSize = sizes.get(sizeCut - 1);
        return theFinalSize;
    }


    /**
     * 判断比率
     * @param s
     * @param rate
     * @return
     */
    public boolean equalRate(Camera.Size s, float rate){
        // Example: 1280x960 gives 1.333 and passes, while 1920x1080 gives 1.778 and fails; ratios
        // from about 1.13 to 1.53 pass.
        float r = (float)(s.width)/(float)(s.height);
        if(Math.abs(r - rate) <= 0.2) {
            return true;
        }else {
            return false;
        }
    }

    public class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Only width is compared, so sizes of equal width rank equal, and Collections.sort,
            // being stable, leaves them in their input order.
            if(lhs.width == rhs.width){
                return 0;
            }else if(lhs.width > rhs.width){
                return 1;
            }else{
                return -1;
            }
        }
    }

}
