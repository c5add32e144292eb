/*
 * Runs the native still-image recognizer on a vehicle-card picture and turns its GBK text output
 * into an EXVECardResult. Given an activity, photoRec(Intent) decodes the picked image, shows a
 * progress dialog and recognizes on a worker thread. That thread stores the outcome in fields and
 * signals VEPhotoHandler, which closes the dialog, publishes status and result to VEManager and
 * dispatches them by mode. Without an activity, photoRec(Bitmap) returns the result directly.
 */
package dalravex.vecard;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EXVECardResult;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

/**
 * 调用相册中的图片进行机动车OCR识别
 */
class VEPhoto {
	
	private static final String TAG = VEPhoto.class.getSimpleName();

	/**
	 * Null when built by the no-argument constructor, so only photoRec(Bitmap) suits that
	 * instance.
	 */
	private CaptureActivity mActivity;
	
	private VEManager manager;
	
	static Bitmap markedCardImage = null; //识别后的图像
	
	/**
	 * Written by the worker thread before the message is sent, then consumed and cleared by the
	 * handler.
	 */
	private EXVECardResult mExVECardResult;
	
	private boolean bSucceed;
	
	private ProgressDialog pd;
	
	public VEPhoto(CaptureActivity activity) {
		this.mActivity = activity;
		manager = VEManager.getInstance();
		// The no-argument Handler binds to the Looper of the constructing thread, so handleMessage
		// runs on that thread.
		this.mHandler = new VEPhotoHandler(this);
	}
	
	public VEPhoto(){
		manager = VEManager.getInstance();
	}

	private Handler mHandler;

	/**
	 * Holds VEPhoto weakly so a queued message does not keep it alive; if the instance has been
	 * collected, the message does nothing.
	 */
	private static class VEPhotoHandler extends Handler {

		private WeakReference<VEPhoto> weakReference;

		private VEPhotoHandler(VEPhoto veManager) {
			this.weakReference = new WeakReference<>(veManager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(weakReference == null){
				return;
			}
			VEPhoto veManager = weakReference.get();
			if(veManager==null){
				return;
			}
			
			if (veManager.mActivity!=null && !veManager.mActivity.isFinishing()) {
				//销毁ProgressDialog对象  
				if(veManager.pd.isShowing()){  
					veManager.pd.dismiss();  
				}
			}
			
			// Success publishes status 0 (CARD_CODE_SUCCESS) and failure publishes -1
			// (CARD_CODE_FAIL). Built-in mode then dispatches to the callback and finishes the
			// activity, while custom-view mode leaves the activity open and notifies the view.
			if (veManager.bSucceed){
				if(veManager.mExVECardResult!=null) {
					veManager.mActivity.didFinishPhotoRec();
					veManager.manager.setStatus(0);
					veManager.manager.setResult(veManager.mExVECardResult);
					// Cleared so that a repeated message finds nothing to publish.
					veManager.mExVECardResult = null;
					if(!veManager.manager.isCustom()){
						veManager.manager.onCardDectected();
						veManager.mActivity.finish();
					}else{
						veManager.manager.onCardDectectedCustom(true);
					}
				}
			}else{
				if(veManager.mExVECardResult!=null){
					veManager.mActivity.didFinishPhotoRec();
					veManager.manager.setStatus(-1);
					veManager.manager.setResult(veManager.mExVECardResult);
					veManager.mExVECardResult = null;
					if(!veManager.manager.isCustom()){
						veManager.manager.onCardDectected();
						veManager.mActivity.finish();
					}else{
						veManager.manager.onCardDectectedCustom(false);
					}
				}
			}
		}
	}

	public void photoRec(Intent data) {
		Uri originalUri = data.getData();
		ContentResolver res = mActivity.getContentResolver();
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// The first pass reads only the dimensions; the stream is opened again below because
			// this one has been consumed.
			BitmapFactory.decodeStream(res.openInputStream(originalUri), null, opts);
			// Samples by the short side: a 3000x4000 image gives 3000/1000 = 3, a short side of
			// 2500 gives 2, and anything up to 2000 keeps ratio 1.
			int wh = Math.min(opts.outHeight, opts.outWidth);
			int ratio = 1;
			if (wh > 2000) {
				ratio = (int) (wh / 1000.0f);
			}

			opts.inJustDecodeBounds = false;
			opts.inSampleSize = ratio;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bSrc = BitmapFactory.decodeStream(res.openInputStream(originalUri), null, opts);
			if (bSrc != null) {
				// Shown on the calling thread before the worker starts; the handler dismisses it.
				pd = ProgressDialog.show(mActivity, null, "正在识别，请稍候", false, true);
				final Bitmap srcBitmap = bSrc;
				Thread recThread = new Thread(){
					@Override  
					public void run() {
						_photoRec(srcBitmap);
						// The message content is ignored; the handler reads the outcome from the
						// fields set by _photoRec.
						mHandler.sendEmptyMessage(0);
					}
				};
				recThread.start();
			}

		} catch (Exception ex) {
			Log.e("Exception", ex.getMessage(), ex);
		}
	}

	/**
	 * Fills mExVECardResult and bSucceed instead of returning a value; on failure the result holds
	 * only the source bitmap.
	 */
	private void _photoRec(Bitmap bSrc){
		int dwRotation = 0, dwCardType = 1;
		// Text buffer for the native call, whose length is passed alongside it.
		byte[] cardResult = new byte[8000];
		int[] resultInfo = new int[16];
		
		// Returns the standardized card image, or null when recognition fails.
		Bitmap mStdCardImage = DALRAVEXEngine.nativeRecoVECardV3StillImage(bSrc, dwRotation, dwCardType, cardResult, cardResult.length, resultInfo);
		if (mStdCardImage != null) {
			// 结果以0结尾，没有0时使用整个缓冲区
			int validLen = cardResult.length;
			// If byte 120 is the first zero, only bytes 0 to 119 are decoded.
			for (int l = 0; l < cardResult.length; l++) {
				if (cardResult[l] == 0) {
					validLen = l;
					break;
				}
			}

			String result = null;
			try {
				result = new String(cardResult, 0, validLen, "gbk");
				Log.i("ydbs", result);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			mExVECardResult =  EXVECardResult.decode(result);
			mExVECardResult.setImgtype("photo");
			if(manager.isPhotoRecUseOriginalImg()){
				mExVECardResult.setBitmap(bSrc, mStdCardImage);
			}else{
				mExVECardResult.setBitmap(mStdCardImage,mStdCardImage);
			}
			bSucceed = true;
		} else {
			// 返回识别失败图片
			bSucceed = false;
			mExVECardResult = new EXVECardResult();
			mExVECardResult.setBitmap(bSrc, null);
		}
	}
	
	/**
	 * Synchronous variant used by VEManager.recPhoto: it decodes the same way but returns the
	 * result, null on failure, and leaves mExVECardResult untouched.
	 */
	public EXVECardResult photoRec(Bitmap bSrc){
		EXVECardResult exVECardResult;
		int dwRotation = 0, dwCardType = 1;
		byte[] cardResult = new byte[8000];
		int[] resultInfo = new int[16];
		
		Bitmap mStdCardImage = DALRAVEXEngine.nativeRecoVECardV3StillImage(bSrc, dwRotation, dwCardType, cardResult, cardResult.length, resultInfo);
		if (mStdCardImage != null) {
			// 结果以0结尾，没有0时使用整个缓冲区
			int validLen = cardResult.length;
			for (int l = 0; l < cardResult.length; l++) {
				if (cardResult[l] == 0) {
					validLen = l;
					break;
				}
			}

			String result = null;
			try {
				result = new String(cardResult, 0, validLen, "gbk");
				Log.i("ydbs", result);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			exVECardResult =  EXVECardResult.decode(result);
			exVECardResult.setImgtype("photo");
			if(manager.isPhotoRecUseOriginalImg()){
				exVECardResult.setBitmap(bSrc, mStdCardImage);
			}else{
				exVECardResult.setBitmap(mStdCardImage,mStdCardImage);
			}
			bSucceed = true;
		} else {
			bSucceed = false;
			exVECardResult  = null;
		}
		return exVECardResult;
	}
	
	/**
	 * Holds the outcome between the worker finishing and the handler consuming it; null otherwise.
	 */
	public EXVECardResult getRecoResult(){
		return mExVECardResult;
	}

	public ProgressDialog getDialog(){
		return pd;
	}
	
}
