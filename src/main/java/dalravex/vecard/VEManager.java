/*
 * Process-wide singleton that configures and drives a vehicle-card scan in one of two modes,
 * chosen by setView. In built-in mode the appearance setters apply and outcomes go to a
 * VECallBack. In custom-view mode outcomes and UI events go to a ViewEvent, and the public control
 * methods post messages to the handler of the activity given to setmContext. Either recognize
 * overload resets result and status, probes the camera and starts CaptureActivity. VEPhoto later
 * sets status and result and calls the dispatch methods, which route them by mode.
 */
package dalravex.vecard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import dalravex.exocrengine.EXVECardResult;

public class VEManager {
	/**
	 * Receives outcomes in built-in mode and is set only by recognize(VECallBack, Context).
	 */
	private VECallBack callBack;	
	/**
	 * Receives outcomes and UI events in custom-view mode; onBack clears it, so later events are
	 * dropped until recognize(ViewEvent, Context) sets it again.
	 */
	private ViewEvent viewEvent;
	/**
	 * Handler of the activity passed to setmContext; every control method checks it for null, so
	 * those methods do nothing until an activity registers.
	 */
	private Handler recoHandler;
	/**
	 * True from pauseRecognizeWithStopStream until the next continueRecognize or stopRecognize.
	 */
	private boolean Pause = false;
	/**
	 * Outcome code that onCardDectected matches against the VECallBack constants; recognize resets
	 * it to -1, which equals CARD_CODE_FAIL.
	 */
	private int status = -1;
	/**
	 * Each has-flag is set only when its bitmap decoded to a non-null value.
	 */
	private boolean hasBackIcon = false;
	private Bitmap backIcon = null;
	private boolean hasPhotoIcon = false;
	private Bitmap photoIcon = null;
	private boolean hasScanLine = false;
	private Bitmap scanLine = null;
	private boolean hasFlashIcon = false;
	private Bitmap flashIcon = null;
	private Bitmap flashOnIcon = null;//闪光灯打开状态的图片
	
	private Activity activity;
	
	
	/*自定义超时时间*/
	private long timeOut = 10000;
	/**
	 * Turned on by setTimeOut and never turned off again; timeOut matters only while this is true.
	 */
	private boolean useTimeOut = false;
	/*自定义超时时间*/
	
	private boolean autoFlash = true;
	
	/*自定义view*/
	private View mView = null;
	/**
	 * Mode switch derived from setView: true exactly when a non-null view was supplied.
	 */
	private boolean isCustom = false;
	/*自定义view*/
	
	/*静态图片识别时，是否使用原始图片*/
	private boolean photoRecUseOriginalImg = false;
	/*静态图片识别时，是否使用原始图片*/
	
	private String packageName = null;
	public Context getAppContext() {
		return appContext;
	}

	private Context appContext = null;
	
	/**
	 * Private, so the only instance is the one from getInstance.
	 */
	private VEManager(){}
	
	/**
	 * Holder idiom: INSTANCE is created when LazyHolder is first initialised, on the first
	 * getInstance call, and JVM class initialisation makes that happen once even across threads.
	 */
	private static class LazyHolder {    
		private static VEManager INSTANCE = new VEManager();
	}    
	
	public static VEManager getInstance() {    
		return LazyHolder.INSTANCE;    
	}
	
	void setStatus(int st){
		this.status = st;
	}

	boolean isHasScanLine() {
		return hasScanLine;
	}

	Bitmap getScanLine() {
		return scanLine;
	}

	boolean isHasFlashIcon() {
		return hasFlashIcon;
	}

	Bitmap getFlashIcon() {
		return flashIcon;
	}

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
	
	/**
	 * The timeout is reported only in custom-view mode.
	 */
	void onTimeOut(){
		if(isCustom){
			viewEvent.onTimeOut();
		}
	}
	
	long getTimeOut(){
		return timeOut;
	}
	
	boolean isUseTimeOut(){
		return useTimeOut;
	}
	
	boolean isAutoFlash(){
		return autoFlash;
	}
	
	public void setAutoFlash(boolean autoOpen){
		autoFlash = autoOpen;
	}
	
	boolean isCustom(){
		return isCustom;
	}
	
	boolean isPhotoRecUseOriginalImg(){
		return photoRecUseOriginalImg;
	}
	
	/**
	 * Notifies at most once per recognize call, because the listener is cleared right after.
	 */
	void onBack(){
		if(viewEvent!=null){
			viewEvent.onBack();
			viewEvent = null;
		}
	}
	
	View getView(){
		return mView;
	}
	
	public String getPackageName(){
		return packageName;
	}
	
	int getScanTipTextSize() {
		return scanTipTextSize;
	}

	/**
	 * ORing in 0xff000000 forces full opacity, so a colour given without alpha, such as 0x1a6cc7,
	 * comes back as 0xff1a6cc7.
	 */
	int getScanFrameColor() {
		return scanFrameColor|0xff000000;
	}

	String getTipText() {
		return tipText;
	}

	/**
	 * Applies the same alpha forcing as getScanFrameColor.
	 */
	int getScanTipTextColor() {
		return scanTipTextColor|0xff000000;
	}

	boolean isShowPhoto() {
		return showPhoto;
	}

	boolean isShowLogo() {
		return showLogo;
	}

	/**
	 * Starts as an empty result, but recognize sets it to null, so readers check for null.
	 */
	private EXVECardResult result = new EXVECardResult();
	
	void setResult(EXVECardResult ret){
		result = ret;
	}
	private Bitmap previewImg = null;
	
	boolean isPause() {
		return Pause;
	}

	/**
	 * Probes the camera by opening it and writing back its own parameters; returns true only when
	 * both steps finish without an exception.
	 */
	public static boolean hardwareSupportCheck() {
	    Camera camera = null;
	    boolean result = false;
	    try {
	        camera = Camera.open();
	        camera.setParameters(camera.getParameters());
	        result = true;
	    } catch (Exception e) {
	    }
	    // An opened camera is released whether or not setParameters succeeded.
	    if (camera != null) {
	        camera.release();
	        return result;
	    }
	    return false;
	}
	
	/**
	 * Forwarded only in custom-view mode and only while a listener is registered.
	 */
	void onLightChanged(float light){
		if(isCustom){
			if(viewEvent!=null){
				viewEvent.onLightChanged(light);
			}
		}
	}
	
	/**
	 * Maps status to one VECallBack method. Status 0 calls onRecSuccess with result. Status -1
	 * calls onRecFailed with the result's stdCardIm, or with null when result or the image is
	 * missing. Status -2 calls onRecFailed only when a card image exists. Status 1 calls
	 * onRecCanceled, and any other value does nothing.
	 */
	void onCardDectected(){
		switch(status){
		case VECallBack.CARD_CODE_SUCCESS:
			callBack.onRecSuccess(VECallBack.CARD_CODE_SUCCESS, result);
			break;
		case VECallBack.CARD_CODE_FAIL:
			if(result!=null){
				if(result.stdCardIm!=null){
					callBack.onRecFailed(VECallBack.CARD_CODE_FAIL, result.stdCardIm);
				}else{
					callBack.onRecFailed(VECallBack.CARD_CODE_FAIL, null);
				}
			}else{
				callBack.onRecFailed(VECallBack.CARD_CODE_FAIL, null);
			}
			break;
		case VECallBack.CARD_CODE_TIMEOUT:
			if(result!=null){
				if(result.stdCardIm!=null){
					callBack.onRecFailed(VECallBack.CARD_CODE_TIMEOUT, result.stdCardIm);
				}
			}
			break;
		case VECallBack.CARD_CODE_CANCEL:
			callBack.onRecCanceled(VECallBack.CARD_CODE_CANCEL);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Custom-view counterpart of onCardDectected: success hands over the stored result, and
	 * failure hands over null.
	 */
	void onCardDectectedCustom(boolean success){
		if(viewEvent!=null){
			if(success){
				viewEvent.onCardDetected(result);
			}else{
				viewEvent.onCardDetected(null);
			}
		}
	}
	
	/**
	 * Passing null clears both the activity and its handler, which turns the control methods into
	 * no-ops.
	 */
	void setmContext(CaptureActivity m) {
		this.activity = m;
		if(m!=null){
			this.recoHandler = m.getmHandler();
		}else{
			this.recoHandler = null;
		}
	}
	
	/**
	 * Exposes the capture activity only in custom-view mode; built-in mode always gets null.
	 */
	public Activity getActivity(){
		if(isCustom){
			if(activity!= null){
				return activity;
			}
		}
		return null;
	}
	
	/**
	 * Posts message 1002 to the capture activity's handler; the work runs when that handler
	 * processes it.
	 */
	public void openPhoto(){
		if(isCustom){
			if(recoHandler != null){
				Message m = recoHandler.obtainMessage(1002);
				recoHandler.sendMessage(m);
			}
		}
	}
	
	/**
	 * Clears the pause flag before posting message 1003.
	 */
	public void stopRecognize(){
		if(isCustom){
			if(recoHandler != null){
				Pause = false;
				Message m = recoHandler.obtainMessage(1003);
				recoHandler.sendMessage(m);
			}
		}
	}
	
	/**
	 * The flag travels as the message's obj, autoboxed to Boolean.
	 */
	public void setFlash(boolean open){
		if(isCustom){
			if(recoHandler != null){
				Message m = recoHandler.obtainMessage(1006,open);
				recoHandler.sendMessage(m);
			}
		}
	}
	
	/**
	 * Clears the pause flag and asks the view to refresh before message 1005 is queued.
	 */
	public void continueRecognize(){
		if(isCustom){
			if(recoHandler != null){
				Pause = false;
				viewEvent.refreshScanViewByRecoContnueWithSide(true);
				Message m = recoHandler.obtainMessage(1005);
				recoHandler.sendMessage(m);
			}
		}
	}
	
	/**
	 * Sets the pause flag and notifies the view before posting 1004, whose obj carries stopStream
	 * as a Boolean.
	 */
	public void pauseRecognizeWithStopStream(boolean stopStream){
		if(isCustom){
			if(recoHandler != null){
				Pause = true;
				viewEvent.onPauseRecognize();
				Message m = recoHandler.obtainMessage(1004,stopStream);
				recoHandler.sendMessage(m);
			}
		}
	}
	
	/*设置各种图片icon或icon resource*/
	public void setScanLine(Resources resources,int resource){
		// Icon setters work only in built-in mode. The has-flag becomes true only when
		// decodeResource returns a bitmap, and an exception during decoding clears it.
		if(!isCustom){
			try{
				scanLine = BitmapFactory.decodeResource(resources, resource);
				if(scanLine != null){
					hasScanLine = true;
				}
			}catch(Exception e){
				hasScanLine = false;
			}
		}
	}
	
	/**
	 * Both states must decode before the flash icon is used; if either is null, the flag is not
	 * set.
	 */
	public void setFlashIcon(Resources resources,int openResource,int closeResource){
		if(!isCustom){
			try{
				flashOnIcon = BitmapFactory.decodeResource(resources, openResource);
				flashIcon = BitmapFactory.decodeResource(resources, closeResource);
				if(flashIcon != null && flashOnIcon!=null){
					hasFlashIcon = true;
				}
			}catch(Exception e){
				hasFlashIcon = false;
			}
		}
	}
	
	public void setPhotoIcon(Resources resources,int resource){
		if(!isCustom){
			try{
				photoIcon = BitmapFactory.decodeResource(resources, resource);
				if(photoIcon != null){
					hasPhotoIcon = true;
				}
			}catch(Exception e){
				hasPhotoIcon = false;
			}
		}
	}
	
	public void setBackIcon(Resources resources,int resource){
		if(!isCustom){
			try{
				backIcon = BitmapFactory.decodeResource(resources, resource);
				if(backIcon != null){
					hasBackIcon = true;
				}
			}catch(Exception e){
				hasBackIcon = false;
			}
		}
	}
	
	/**
	 * VEPhoto reads this flag: when true, the picked image is kept in the result alongside the
	 * standardized card image.
	 */
	public void setPhotoRecUseOriginalImg(boolean phoneRecUseOriignalImg){
		photoRecUseOriginalImg = phoneRecUseOriignalImg;
	}
	
	/*设置logo是否显示，不设置默认显示*/
	
	private boolean showLogo = true;
	/**
	 * These appearance defaults apply unless changed in built-in mode; the setters below ignore
	 * calls once a custom view is set.
	 */
	private boolean showPhoto = true;
	private int scanFrameColor = 0xff1a6cc7;
	private String tipText = "请将行驶证放平，尽量充满屏幕";
	private int scanTipTextColor = 0xff1a6cc7;
	private int scanTipTextSize = 24;
	
	public void setShowLogo(boolean show){
		if(!isCustom){
			showLogo= show;
		}
	}
	
	/*设置照片按钮是否显示，不设置默认显示*/
	public void setShowPhoto(boolean show){
		if(!isCustom){
			showPhoto = show;
		}
	}
	
	/*设置外围方框颜色，不设置默认为0xff1a6cc7*/
	public void setScanFrameColor(int scanFrameColor){
		if(!isCustom){
			this.scanFrameColor = scanFrameColor;
		}
	}
	
	/*设置提示语的文字，不设置默认为"请将行驶证放平，尽量充满屏幕"*/
	public void setTipText(String tipText){
		if(!isCustom){
			this.tipText = tipText;
		}
	}
	
	/*设置提示语的文字的颜色，不设置默认为0xff1a6cc7*/
	public void setScanTipTextColor(int scanTipTextColor){
		if(!isCustom){
			this.scanTipTextColor = scanTipTextColor;
		}
	}
	
	/*设置提示语的文字的字号，不设置默认为24*/
	public void setScanTipTextSize(int scanTipTextSize){
		if(!isCustom){
			this.scanTipTextSize = scanTipTextSize;
		}
	}

	@Deprecated
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Recognizes a still bitmap synchronously on the calling thread, without the capture activity;
	 * on failure the callback gets the input bitmap back.
	 */
	public void recPhoto(Bitmap bitmap,PhotoCallBack back) {
		VEPhoto vPhto = new VEPhoto();
		EXVECardResult result = vPhto.photoRec(bitmap);
		if(result!=null){
			back.onPhotoRecSuccess(result);
		}else{
			back.onPhotoRecFailed(bitmap);
		}
	}
	
	/**
	 * Entry point for built-in mode, ignored when a custom view is set. The camera probe runs
	 * first, and a failed probe reports onCameraDenied instead of starting the activity.
	 */
	public void recognize(VECallBack vcb,Context context){
		if(!isCustom){
			this.callBack = vcb;
			result = null;
			status = -1;
			if(hardwareSupportCheck()){
				context.startActivity(new Intent(context,CaptureActivity.class));
				// Keeps the application context rather than the caller's, and only after the
				// activity has been started.
				appContext = context.getApplicationContext();
			}else{
				callBack.onCameraDenied();
			}
		}
	}
	
	/**
	 * Custom-view counterpart of the other recognize, ignored unless setView received a non-null
	 * view.
	 */
	public void recognize(ViewEvent ve,Context context){
		if(isCustom){
			this.viewEvent = ve;
			result = null;
			status = -1;
			if(hardwareSupportCheck()){
				context.startActivity(new Intent(context,CaptureActivity.class));
				appContext = context.getApplicationContext();
			}else{
				viewEvent.onCameraDenied();
			}
		}
	}
	
	/*
	 * 自定义view，在recognize()前调用
	 */
	public void setView(View view){
		mView = view;
		// Passing null returns to built-in mode.
		isCustom = (view != null);
	}
	
	/**
	 * Enables the timeout for the singleton from now on; the value is stored as given.
	 */
	public void setTimeOut(long time){
		useTimeOut = true;
		timeOut = time;
	}
	
	//for custom view
	void setLastPreviewImg(Bitmap bitmap){
		previewImg = bitmap;
	}
	
	/**
	 * Result listener for recPhoto.
	 */
	public static interface PhotoCallBack{  
		  
		void onPhotoRecSuccess(EXVECardResult result); 
		
		void onPhotoRecFailed(Bitmap cardImage);
		
	} 
	
	/**
	 * Listener for built-in mode; its code constants are the values onCardDectected matches status
	 * against.
	 */
	public static interface VECallBack{ 
		
		public int CARD_CODE_SUCCESS = 0;
		
		public int CARD_CODE_CANCEL = 1;
		
		public int CARD_CODE_TIMEOUT = -2;
		
		public int CARD_CODE_FAIL = -1;

		void onCameraDenied();  
		  
		void onRecSuccess(int code,EXVECardResult result); 
		
		void onRecFailed(int code,Bitmap cardImage);
		
		void onRecCanceled(int code);
		
	}  
}
