/*
 * Declares the callback contract shared by ViewEvent and ViewEventV2: light changes, completion,
 * back, drawn corner points, pause/continue and camera denial. It also defines the orientation
 * codes and the ErrorType values those interfaces pass to their error callbacks.
 */
package dalravex.carddom;

import android.graphics.PointF;
import android.os.Parcelable;

import dalravex.dom.CardInfo;

import java.util.ArrayList;
import java.util.List;

interface ViewEventChild {

    /**
     * Codes do not follow declaration order: landscape left is 1, right is 2, portrait is 3 and
     * upside-down is 4.
     */
    public static final int ORIENTATION_PORTRAIT = 3;
    public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 4;
    public static final int ORIENTATION_LANDSCAPE_LEFT = 1;
    public static final int ORIENTATION_LANDSCAPE_RIGHT = 2;

    /**
     * 亮度检测回调
     * @param brightness(亮度)
     */
    void onLightChange(float brightness);

    // like onRecoCompleted
    void onRecoCompletedCommon(List<CardInfo> result);

    void onBack();

    // OnDrawRect Call back
    void onDrawRect(ArrayList<PointF> pointFS);

    /**
     * 跳转重新识别回调(自定义Activity)
     */
    void refreshScanViewByRecoContinue();

    /**
     * 跳转暂停识别(自定义Activity)
     */
    void refreshScanViewByRecoPause();

    /**
     * Unlike onRecoCompletedCommon, results arrive as Parcelable elements rather than CardInfo.
     */
    void onRecoCompleted(List<Parcelable> result);

    void onCameraDenied();

    // enumeration Class of image error
    public enum ErrorType{
        /**
         * IMAGE_NO_ERROR has ordinal 0; the error kinds follow in declaration order.
         */
        IMAGE_NO_ERROR,              //图像无异常
        IMAGE_POINT_ERROR,           //质量检测点异常
        IMAGE_AREA_ERROR,          //抓拍面积异常
        IMAGE_ANGLE_ERROR,           // 角度过大
        IMAGE_REFLECTIVE_ERROR,       // 光照不均
        IMAGE_FOCUS_ERROR,            // 聚焦问题
        IMAGE_COVER_ERROR             // 证件被遮挡
    }
}
