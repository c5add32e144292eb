/*
 * Callback contract through which the card recognition view reports camera failures, results,
 * scan-view refreshes, light changes, back presses, preprocessing errors and timeouts to its host.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Parcelable;

import dalravex.exocrengine.CardInfo;

public interface ViewEvent {
	/**
	 * Receives four corner points for a rectangle to draw.
	 */
	void onDrawRect(PointF tl, PointF tr, PointF bl, PointF br);

	/**
	 * Orientation codes 1 to 4, passed as the int argument of imageOnErrorWithOrientation.
	 */
	static final int ORIENTATION_LANDSCAPE_LEFT = 1;
	static final int ORIENTATION_LANDSCAPE_RIGHT = 2;
	static final int ORIENTATION_PORTRAIT = 3;
	static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 4;
	//相机异常返回
	void onCameraDenied();
	//识别完成
	void onRecoCompleted(Parcelable card);
	//识别完成
	void onRecoCompletedCommon(CardInfo card);
	//连续识别赋值
	void refreshScanViewByRecoContinue();
	//连续识别清除图
	void refreshScanViewByRecoPause();
	//灯光变化
	void onLightChange(float brightness);
	//点击返回按键
	void onBack();
	//预处理异常类型
	public enum ErrorType{IMAGE_NO_ERROR,IMAGE_POINT_ERROR,IMAGE_AREA_ERROR,IMAGE_ANGLE_ERROR,IMAGE_REFLECTIVE_ERROR,IMAGE_FOCUS_ERROT}
	//预处理异常返回
	void imageOnErrorWithOrientation(ErrorType errorInfo, int orientation);
	//超时返回图片
	void onRecoTimeOut(Bitmap bitmap);

}
