/*
 * Process-wide entry point for ID card recognition. Callers set appearance, timeout, margin and
 * icons through public setters, then start one of two scans: a full-screen scan that reports
 * through IDCallBack, or a custom-view scan that reports through ViewEvent. A still bitmap can
 * instead be recognized through IDPhoto. Starting a scan checks the camera, pushes the margin to
 * the native engine and launches CaptureActivity. setmContext supplies the activity whose handler
 * receives the numbered control messages. Outcomes arrive through setStatus and setResult, then
 * onCardDectected or onCardDectectedCustom. setView must come first for custom scans, because
 * isCustom decides which entry point and which controls are accepted.
 */
package dalravex.idcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;

import java.lang.ref.WeakReference;

/**
 * <p>IDCardManager,身份证识别控制类(外部接口)</p>
 */
@SuppressWarnings("unused")
public class IDCardManager {
	private static final String TAG = IDCardManager.class.getSimpleName();

	/**
	 * Flag values for the engine's image-extraction mode. Only FINE is referenced here, as the
	 * default scanMode and the mode that recognizeWithSide passes.
	 */
	final int EXTRACT_IDCARD_IMAGE_MODE_FAST = 1;		//快速提取图像，无亮度矫正
	final int EXTRACT_IDCARD_IMAGE_MODE_FINE = 2;		//精细提取图像，有亮度矫正
	final int EXTRACT_IDCARD_IMAGE_MODE_BOARDER = 4;	//返回边框图像
	final int EXTRACT_IDCARD_IMAGE_MODE_DETECT = 8;		//边框检测模式
	
    /**
     * Bounds that setScanMode clamps the border margin to. The default mMargin of 10 already lies
     * inside them.
     */
    private final int MIN_MARGIN = 1;
	private final int MAX_MARGIN = 20;
	
	private IDCallBack callBack; // 全屏识别的回调接口
	private ViewEvent viewEvent;  // 自定义识别的回调接口


	@SuppressWarnings("FieldCanBeLocal")
	private Handler recoHandler;
	/**
	 * Last recognition result. It is reset to null when a scan starts and after onCardDectected
	 * reports it, and setResult fills it before a report.
	 */
	private EXIDCardResult result;
	/**
	 * Set by pauseRecognizeWithStopStream, cleared by stopRecognize and continueRecognizeWithSide,
	 * and read through isPause.
	 */
	private boolean Pause = false; // 是否暂停识别

	// 有影像回调给第三方
	private boolean photoRecUseOriginalImg = false;

	private boolean hasBackIcon = false;
	public static final int ID_IMAGEMODE_LOW = 0;
	public static final int ID_IMAGEMODE_MEDIUM = 1;
	public static final int ID_IMAGEMODE_HIGH = 2;

	private Bitmap backIcon = null;
	private boolean hasPhotoIcon = false;
	private Bitmap photoIcon = null;
	private boolean hasScanLine = false;
	private Bitmap scanLine = null;

	private boolean hasFlashIcon = false;
	private Bitmap flashIcon = null;
	private Bitmap flashOnIcon = null;
	/**
	 * The capture activity is held weakly, so this process-wide singleton does not keep a finished
	 * activity reachable. Once the activity is collected, getActivity returns null.
	 */
	private WeakReference<CaptureActivity> weakReference;

	private Context appContext;

	private boolean useLog = true;

	private boolean autoFlash = true;

	/**
	 * The 10000 default only matters once setTimeOut turns on useTimeOut. setTimeOut replaces both
	 * values together.
	 */
	private long timeOut = 10000;
	private boolean useTimeOut = false;

	private int scanMode = EXTRACT_IDCARD_IMAGE_MODE_FINE;

	/**
	 * Outcome code read by onCardDectected: 0 success, -1 failure, -2 timeout, 1 cancel, matching
	 * the IDCallBack constants. -1 is also the idle value restored after each report.
	 */
	private int status = -1;
	// 自定义颜色和自定义文字
	private int scanFrameColor = 0xFF1A6CC7;
	private int tipRightColor = 0xFF1A6CC7;
	private int tipErrorColor = 0xFFFF0000;
	/**
	 * True while a custom view is set. It picks which recognizeWithSide overload is accepted and
	 * gates the scan-control, icon and event methods.
	 */
	private boolean isCustom;
	private boolean isUseQuadAlgorithm;
	/**
	 * Side to scan. It is set when a scan starts and by continueRecognizeWithSide.
	 */
	private boolean isFront = true;
	private int tipTextSize = 24;
	private String tipFrontRightText = "请将身份证放在屏幕中央，正面朝上";
	private String tipFrontErrorText = "检测到身份证背面，请将正面朝上";
	private String tipBackRightText = "请将身份证放在屏幕中央，背面朝上";
	private String tipBackErrorText = "检测到身份证正面，请将背面朝上";
	private boolean showLogo = true;
	private boolean showPhoto = true;
	
	/**
	 * Custom scan view given to setView. onBack clears it.
	 */
	private View mView;
	private int mMargin = 10;

	/**
	 * Holder idiom: the instance is created when getInstance first touches LazyHolder. JVM class
	 * initialization makes that creation happen once, even across threads.
	 */
	private static class LazyHolder {
		private static IDCardManager INSTANCE = new IDCardManager();
	}

	private IDCardManager() {
		result = new EXIDCardResult();
	}

	public static IDCardManager getInstance() {
		return LazyHolder.INSTANCE;
	}

	boolean isUseQuadAlgorithm() {
		return isUseQuadAlgorithm;
	}

	public void setUseQuadAlgorithm(boolean useQuadAlgorithm) {
		this.isUseQuadAlgorithm = useQuadAlgorithm;
	}


	int getMargin() {
		return mMargin;
	}

	/**
	 * 获取状态是不是暂停
	 * 
	 * @return 暂停为true，否则为false
	 */
	boolean isPause() {
		return Pause;
	}

	Context getAppContext() {
		return appContext;
	}

	boolean isPhotoRecUseOriginalImg() {
		return photoRecUseOriginalImg;
	}

	boolean isUseLog() {
		return useLog;
	}

	boolean isHasScanLine() {
		return hasScanLine;
	}

	/**
	 * 获取扫描线图像
	 * 
	 * @return 位图
	 *
     */
	Bitmap getScanLine() {
		return scanLine;
	}

	boolean isHasFlashIcon() {
		return hasFlashIcon;
	}

	/**
	 * 获取关闭闪光灯图像
	 * 
	 * @return 位图
	 *
     */
	Bitmap getFlashIcon() {
		return flashIcon;
	}

	/**
	 * 获取打开闪光灯图像
	 * 
	 * @return 位图
	 *
     */
	Bitmap getFlashOnIcon() {
		return flashOnIcon;
	}

	boolean isHasPhotoIcon() {
		return hasPhotoIcon;
	}

	Bitmap getPhotoIcon() {
		return photoIcon;
	}

	boolean isHasBackIcon() {
		return hasBackIcon;
	}

	Bitmap getBackIcon() {
		return backIcon;
	}

	boolean isAutoFlash() {
		return autoFlash;
	}

	// 超时，通知第三方
	void onTimeOut() {
		// Timeout is forwarded only in custom mode. Full-screen callers get CARD_CODE_TIMEOUT only
		// through status -2 in onCardDectected.
		if(isCustom && viewEvent != null){
			viewEvent.onTimeOut();
		}
	}

	/**
	 * 获取扫描超时时间
	 * 
	 * @return 时间
	 *
     */
	long getTimeOut() {
		return timeOut;
	}

	boolean isUseTimeOut() {
		return useTimeOut;
	}

	/**
	 * 获取是否为自定义识别
	 * 
	 * @return 是为true，默认为false
	 *
     */
	boolean isCustom() {
		return isCustom;
	}

	// 自定义识别点击返回键
	void onBack() {
		// Reports once, then drops the listener and the custom view, so a second back press does
		// nothing. isCustom keeps its value until setView is called again.
		if (viewEvent != null) {
			viewEvent.onBack();
			viewEvent = null;
			this.mView = null;
		}
	}

	/**
	 * 获取扫描框外边框颜色
	 * 
	 * @return 颜色
	 *
     */
	int getScanFrameColor() {
		// Forces full opacity by setting the alpha byte. A caller passing 0x1A6CC7 gets
		// 0xFF1A6CC7, and 0x801A6CC7 also becomes 0xFF1A6CC7.
		return 0xFF000000 | scanFrameColor;
	}

	/**
	 * 获取提示文字大小
	 * 
	 * @return 大小
	 *
     */
	int getTipTextSize() {
		return tipTextSize;
	}

	/**
	 * 获取正面扫描在屏提示文字
	 * 
	 * @return 文字
	 *
     */
	String getTipFrontRightText() {
		return tipFrontRightText;
	}

	/**
	 * 获取正面扫描识别面错误时的提示文字
	 * 
	 * @return 文字
	 *
     */
	String getTipFrontErrorText() {
		return tipFrontErrorText;
	}

	/**
	 * 获取提示文字颜色
	 * 
	 * @return 颜色
	 *
     */
	int getTipRightColor() {
		return tipRightColor;
	}

	/**
	 * 获取提示文字颜色(识别异常状态)
	 * 
	 * @return 颜色
	 *
     */
	int getTipErrorColor() {
		return tipErrorColor;
	}

	/**
	 * 获取反面扫描在屏提示文字
	 * 
	 * @return 文字
	 *
     */
	String getTipBackRightText() {
		return tipBackRightText;
	}

	/**
	 * 获取反面扫描识别面错误时的提示文字(识别异常状态)
	 * 
	 * @return 文字
	 *
     */
	String getTipBackErrorText() {
		return tipBackErrorText;
	}

	void setStatus(int status) {
		this.status = status;
	}

	boolean isShowPhoto() {
		return showPhoto;
	}

	boolean isShowLogo() {
		return showLogo;
	}

	void setResult(EXIDCardResult result) {
		this.result = result;
	}

	boolean isFront() {
		return isFront;
	}

	View getView() {
		return mView;
	}

	void setmContext(CaptureActivity mContext) {
		// A null activity also clears recoHandler, so the control methods below stop posting
		// messages.
		weakReference = new WeakReference<CaptureActivity>(mContext);
		if(mContext != null){
			recoHandler = mContext.getmHandler();
		}else{
			recoHandler = null;
		}
	}

	// 光线等级回调
	void onLightChanged(float avg) {
		// Light levels go only to the custom listener.
		if (isCustom) {
			if (viewEvent != null) {
				viewEvent.onLightChanged(avg);
			}
		}
	}

	// 返回识别结果。
	void onCardDectected() {
		// Each outcome is delivered at most once, because the callback is cleared after the
		// switch, even for an unknown status that sends nothing. Failures and timeouts pass the
		// result's card image when there is one, else null.
		if (callBack != null) {
			switch (status) {
				case 0:
					callBack.onRecSuccess(IDCallBack.CARD_CODE_SUCCESS, result);
					break;
				case -1:
					if (result != null) {
						if (result.stdCardIm != null) {
							callBack.onRecFailed(IDCallBack.CARD_CODE_FAIL, result.stdCardIm);
						} else {
							callBack.onRecFailed(IDCallBack.CARD_CODE_FAIL, null);
						}
					} else {
						callBack.onRecFailed(IDCallBack.CARD_CODE_FAIL, null);
					}
					break;
				case -2:
					if (result != null) {
						if (result.stdCardIm != null) {
							callBack.onRecFailed(IDCallBack.CARD_CODE_TIMEOUT, result.stdCardIm);
						} else {
							callBack.onRecFailed(IDCallBack.CARD_CODE_TIMEOUT, null);
						}
					} else {
						callBack.onRecFailed(IDCallBack.CARD_CODE_TIMEOUT, null);
					}
					break;
				case 1:
					callBack.onRecCanceled(IDCallBack.CARD_CODE_CANCEL);
					break;
				default:
					break;
			}
			callBack = null;
		}
		// Cleared even when no callback is set, so the next scan starts from an empty result and
		// the idle status -1.
		result = null;
		this.setStatus(-1);
	}

	// 自定义识别, 返回识别结果。
	void onCardDectectedCustom(boolean flag) {
		// flag chooses between the stored result and null. The stored result stays in place
		// afterwards.
		if (viewEvent != null) {
			if (flag) {
				viewEvent.onCardDetected(result);
			} else {
				viewEvent.onCardDetected(null);
			}
		}
	}

	// 自定义识别，识别面不对
	void onRecoErrorWithWrongSide() {
		if (isCustom) {
			if (viewEvent != null) {
				viewEvent.onRecoErrorWithWrongSide();
			}
		}
	}
	
	/**
	 * Probes the default camera by opening it and writing back its own parameters. Any exception,
	 * such as a denied or busy camera, yields false. The camera is released whenever it was
	 * opened, so the scan screen can open it afterwards.
	 */
	private boolean hardwareSupportCheck() {
		boolean flag = false;

		Camera camera = null;
		try {
			camera = Camera.open();
			camera.setParameters(camera.getParameters());
			flag = true;
		} catch (Exception e) {
		}

		if (camera != null) {
			camera.release();
		}

		return flag;
	}
	
	/**
	 * 自动打开闪光灯
	 * @param autoFlash true为自动打开；false不自动打开闪光灯
	 * 
     */
	public void setAutoFlash(boolean autoFlash) {
		this.autoFlash = autoFlash;
	}

	/**
	 * 设置是否启用日志
	 * 
	 * @param useLog true为启用，false为关闭
	 * 
     */
	public void setUseLog(boolean useLog) {
		this.useLog = useLog;
	}

	/**
	 * 是否回调原图
	 * 
	 * @param flag true为回调原图，false为回调切图
	 * 
     */
	public void setPhotoRecUseOriginalImg(boolean flag) {
		this.photoRecUseOriginalImg = flag;
	}

	
	/**
	 * 设置自定义视图
	 * 
	 * @param view 自定义视图，传入null则关闭自定义识别
	 * 
     */
	public void setView(View view) {
		// Passing null switches back to the built-in screen. The icon and scan-line setters only
		// act in that mode.
		this.mView = view;
		if(view != null){
			isCustom = true;
		}else{
			isCustom = false;
		}
	}

	
	/**
	 * 自定义计时
	 * @param timeOut 计时时间
	 * 
     */
	public void setTimeOut(long timeOut) {
		useTimeOut = true;
		this.timeOut = timeOut;
	}


	/**
	 * 自定义识别接口
	 * 
	 * @param viewEvent 自定义回调
	 * @param context 上下文
	 * @param isFrontFirst true先识别正面，false先识别反面
	 * 
     */
	public void recognizeWithSide(ViewEvent viewEvent, Context context,boolean isFrontFirst) {
		// Custom scans require setView first. Otherwise only a debug log is written and no
		// callback fires.
		if (isCustom) {
			this.viewEvent = viewEvent;
			this.isFront = isFrontFirst;
			result = null;
			// Reset before launching, so an outcome left from an earlier scan is not reported.
			this.setStatus(-1);
			
			if (hardwareSupportCheck()) {
	            // Reapplies the current margin to the engine before every scan.
	            setScanMode(EXTRACT_IDCARD_IMAGE_MODE_FINE, mMargin);
				Intent intent = new Intent(context, CaptureActivity.class);
		        // The capture activity must read the side flag under this exact key.
		        intent.putExtra("isFont", isFrontFirst);
		        context.startActivity(intent);
				// The application context is kept rather than the caller's, so it outlives the
				// launching activity.
				appContext = context.getApplicationContext();
			}else{
				viewEvent.onCameraDenied();
			}

			
		}else{
			Log.d(TAG, "调用自定义视图识别前需调用setView(view)接口设置自定义视图");
		}
	}
	
	/**
	 * 全屏识别接口
	 * 
	 * @param callBack 全屏回调
	 * @param context 上下文
	 * @param isFrontFirst true先识别正面，false先识别反面
	 * 
     */
	public void recognizeWithSide(IDCallBack callBack, Context context,boolean isFrontFirst) {
		// Cleared before the mode check, so a call rejected in custom mode still drops the earlier
		// custom listener.
		viewEvent = null;
		
		if (!isCustom) {
			this.callBack = callBack;
			this.isFront = isFrontFirst;
			result = null;
			this.setStatus(-1);
			
			if (hardwareSupportCheck()) {
	            setScanMode(EXTRACT_IDCARD_IMAGE_MODE_FINE, mMargin);
				Intent intent = new Intent(context, CaptureActivity.class);
		        intent.putExtra("isFont", isFrontFirst);
		        context.startActivity(intent);
				appContext = context.getApplicationContext();
			}else{
				callBack.onCameraDenied();
			}
		} else {
			Log.d(TAG, "调用setView(view)接口后，不能调用默认扫描页识别，可以传入空值以关闭自定义扫描页接口");
		}
	}

	/**
	 * 图片识别
	 * 
	 * @param bitmap 源图片
	 * @param photoCallBack 相册回调
	 * 
     */
	public void recPhoto(Bitmap bitmap, final PhotoCallBack photoCallBack) {
		// Runs recognition on the caller's thread. Exactly one of the two callbacks fires, and the
		// failure callback gets back the input bitmap.
		IDPhoto idPhoto = new IDPhoto();
		EXIDCardResult resultcard = idPhoto.photoRec(bitmap);
		if (resultcard != null) {
			photoCallBack.onPhotoRecSuccess(resultcard);
		} else {
			photoCallBack.onPhotoRecFailed(bitmap);
		}
	}

	/**
	 * 异步图片识别
	 * 
	 * @param bitmap 源图片
	 * @param photoCallBack 相册回调
	 * 
     */
	public void recPhotoAsync(final Bitmap bitmap, final PhotoCallBack photoCallBack) {
		final IDPhoto idPhoto = new IDPhoto();
		// The callback runs on this new worker thread, not the caller's thread, so UI work inside
		// it must be posted back.
		new Thread(new Runnable() {

			@Override
			public void run() {
				EXIDCardResult resultcard = idPhoto.photoRec(bitmap);
				if (resultcard != null) {
					photoCallBack.onPhotoRecSuccess(resultcard);
				} else {
					photoCallBack.onPhotoRecFailed(bitmap);
				}
			}
		}).start();
	}

	
	/**
	 * 设置扫唯度(带扫码边宽度)
	 * 
	 * @param mode 唯度
	 * @param margin 边宽度
	 * 
     */
	public void setScanMode(int mode,int margin) {
		// Clamps to [MIN_MARGIN, MAX_MARGIN]: 0 becomes 1, 35 becomes 20, and 10 stays 10. IDPhoto
		// reads this clamped value through getMargin.
		if(margin < MIN_MARGIN){
			margin = MIN_MARGIN;
		}
		
		if(margin > MAX_MARGIN){
			margin = MAX_MARGIN;
		}
		mMargin = margin;
		
		DALRAVEXEngine.nativeSetExtractImageMode2(0x0C, mMargin);
	}

	
	/**
	 * 设置扫唯度
	 * 
	 * @param imageMode 扫描模式
	 * 
     */
	public void setScanMode(int imageMode) {
		// Stores the mode and resends the current margin to the engine without changing it.
		this.scanMode = imageMode;
		DALRAVEXEngine.nativeSetExtractImageMode2(0x0C, mMargin);
	}
	
	@Deprecated
	public void setPackageName(String packageName){		
	}
	
	/**
	 * 获取上下文
	 * 
	 * @return  上下文
	 * 
     */
	public Activity getActivity() {
		// Returns the scan activity only in custom mode, and only while it is still alive.
		// Otherwise returns null.
		if (isCustom) {
			if (weakReference != null) {
				if (weakReference.get() != null) {
					return weakReference.get();
				}
			}
		}
		return null;
		
	}

	/**
	 * 打开相册
	 * 
     */
	public void openPhoto() {
		if (isCustom) {
			if (recoHandler != null) {
				// Posted to the capture activity's handler. Nothing happens outside custom mode or
				// before setmContext supplies a handler.
				Message msg = recoHandler.obtainMessage(1006);
				recoHandler.sendMessage(msg);
			}
		}
	}

	
	/**
	 * 停止扫描
	 * 
     */
	public void stopRecognize() {
		if (isCustom) {
			// The pause flag is cleared before posting, so isPause reports false even when no
			// handler is attached.
			Pause = false;
			if (recoHandler != null) {
				Message msg = recoHandler.obtainMessage(1002);
				recoHandler.sendMessage(msg);
			}
		}
	}


	/**
	 * 继续扫描
	 * 
	 * @param isFront 为正面还是反面
	 * 
     */
	public void continueRecognizeWithSide(boolean isFront) {
		if (isCustom) {
			// The pause flag is cleared unconditionally. The side and the scan view change only
			// when both the handler and the custom listener exist.
			Pause = false;
			if (recoHandler != null && viewEvent != null) {
				this.isFront = isFront;
				viewEvent.refreshScanViewByRecoContnueWithSide(isFront);
				Message msg = recoHandler.obtainMessage(1004);
				recoHandler.sendMessage(msg);
			}
		}
	}


	/**
	 * 暂停扫描
	 * 
     */
	public void pauseRecognizeWithStopStream(boolean pause) {
		if (isCustom) {
			if (viewEvent != null) {
				// Pause is marked and the listener told before the message is posted. The boolean
				// travels as the message object.
				Pause = true;
				viewEvent.onPauseRecognize();
				if (recoHandler != null) {
					Message msg = recoHandler.obtainMessage(1005, pause);
					recoHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 设置闪光灯
	 * 
	 * @param flag true为打开闪光灯，false为关闭闪光灯
	 * 
     */
	public void setFlash(boolean flag) {
		if (isCustom) {
			if (recoHandler != null) {
				// The flag is boxed into the message object for the handler to read.
				Message msg = recoHandler.obtainMessage(1007, flag);
				recoHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 设置扫描线图像
	 * 
	 * @param res 资源
	 * @param id 图像资源id
	 * 
     */
	public void setScanLine(Resources res, int id) {
		// The has-flag turns true only on a non-null decode and false only when decoding throws.
		if (!isCustom) {
			try {
				scanLine = BitmapFactory.decodeResource(res, id);
				if (scanLine != null) {
					hasScanLine = true;
				}
			} catch (Exception e) {
				hasScanLine = false;
			}
		}
	}

	
	/**
	 * 设置闪光灯图像
	 * 
	 * @param res 资源
	 * @param id1 打开闪光灯图像资源id
	 * @param id2 关闭闪光灯图像资源id
	 * 
     */
	public void setFlashIcon(Resources res, int id1, int id2) {
		if (!isCustom) {
			try {
				// id1 supplies the lit icon and id2 the unlit one. Both must decode for
				// hasFlashIcon to turn true.
				flashOnIcon = BitmapFactory.decodeResource(res, id1);
				flashIcon = BitmapFactory.decodeResource(res, id2);
				if (flashIcon != null && flashOnIcon != null) {
					hasFlashIcon = true;
				}
			} catch (Exception e) {
				hasFlashIcon = false;
			}
		}
	}

	/**
	 * 设置图库图像
	 * 
	 * @param res 资源
	 * @param id 图像资源id
	 * 
     */
	public void setPhotoIcon(Resources res, int id) {
		if (!isCustom) {
			try {
				photoIcon = BitmapFactory.decodeResource(res, id);
				if (photoIcon != null) {
					hasPhotoIcon = true;
				}
			} catch (Exception e) {
				hasPhotoIcon = false;
			}
		}
	}

	/**
	 * 设置返回图像
	 * 
	 * @param res 资源
	 * @param id 图像资源id
	 * 
     */
	public void setBackIcon(Resources res, int id) {
		if (!isCustom) {
			try {
				backIcon = BitmapFactory.decodeResource(res, id);
				if (backIcon != null) {
					hasBackIcon = true;
				}
			} catch (Exception e) {
				hasBackIcon = false;
			}
		}
	}

	/**
	 * 设置扫码框外边颜色
	 * 
	 * @param scanFrameColor  数值
	 * 
     */
	public void setScanFrameColor(int scanFrameColor) {
		this.scanFrameColor = scanFrameColor;
	}
	
	/**
	 * 设置扫码文字大小
	 * 
	 * @param textSize  大小
	 * 
     */
	public void setTipTextSize(int textSize) {
		this.tipTextSize = textSize;
	}
	
	/**
	 * 设置提示文字颜色
	 * 
	 * @param rightColor  颜色
	 * 
     */
	public void setTipRightColor(int rightColor) {
		this.tipRightColor = rightColor;
	}
	
	/**
	 * 设置提示文字错误颜色
	 * 
	 * @param errorColor  颜色
	 * 
     */
	public void setTipErrorColor(int errorColor) {
		this.tipErrorColor = errorColor;
	}

	/**
	 * 设置正面扫描在屏提示文字
	 * 
	 * @param text  文字
	 * 
     */
	public void setTipFrontRightText(String text) {
		this.tipFrontRightText = text;
	}
	
	/**
	 * 设置正面扫描识别面错误时的提示文字
	 * 
	 * @param text  文字
	 * 
     */
	public void setTipFrontErrorText(String text) {
		this.tipFrontErrorText = text;
	}
	
	/**
	 * 设置反面扫描在屏提示文字
	 * 
	 * @param text  文字
	 * 
     */
	public void setTipBackRightText(String text) {
		this.tipBackRightText = text;
	}
	
	/**
	 * 设置反面扫描识别面错误时的提示文字
	 * 
	 * @param text  文字
	 * 
     */
	public void setTipBackErrorText(String text) {
		this.tipBackErrorText = text;
	}
	
	/**
	 * 设置显示身份证范例照面
	 * 
	 * @param show 显示为true，否则为false
	 * 
     */
	public void setShowPhoto(boolean show) {
		this.showPhoto = show;
	}

	/**
	 * 设置显示Logo面
	 * 
	 * @param show 显示为true，否则为false
	 * 
     */
	public void setShowLogo(boolean show) {
		this.showLogo = show;
	}

	/**
	 * These outcome codes equal the status values that onCardDectected switches on.
	 */
	public interface IDCallBack{

		public final int CARD_CODE_SUCCESS = 0;

		public final int CARD_CODE_FAIL = -1;

		public final int CARD_CODE_TIMEOUT = -2;

		public final int CARD_CODE_CANCEL = 1;


		/**
		 * 相机受限
		 * 
	     */
		void onCameraDenied();

		/**
		 * 识别成功
		 * 
		 * @param code  识别代码
		 * @param result 识别结果
		 * 
	     */
		void onRecSuccess(int code, EXIDCardResult result);

		/**
		 * 识别失败
		 * 
		 * @param code  识别代码
		 * @param stdCardIm  身份证照面
		 * 
	     */
		void onRecFailed(int code, Bitmap stdCardIm);

		/**
		 * 取消识别
		 * 
		 * @param code  识别代码
		 * 
	     */
		void onRecCanceled(int code);

	}

	/**
	 * Called on whichever thread ran recognition: the caller's for recPhoto, a worker for
	 * recPhotoAsync.
	 */
	public interface PhotoCallBack {
		/**
		 * 相册识别成功
		 * 
		 * @param result  识别结果
		 * 
	     */
		void onPhotoRecSuccess(EXIDCardResult result);

		/**
		 * 相册识别失败
		 * 
		 * @param bitmap  图片
		 * 
	     */
		void onPhotoRecFailed(Bitmap bitmap);
	}
}
