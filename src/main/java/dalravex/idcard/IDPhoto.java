/*
 * Runs ID card recognition on a still image through the native engine and hands the outcome to
 * IDCardManager. The Intent path needs the activity constructor. It shows a progress dialog, then
 * decodes the picked image on a worker thread with downsampling. The worker stores the outcome in
 * bSucceed and mExidCardResult and posts to IDPhotoHandler. The handler dismisses the dialog and
 * reports through the manager's status, result and card-detected methods. The Bitmap path runs the
 * same recognition synchronously and returns the result or null, without the handler.
 */
package dalravex.idcard;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dalravex.exocrengine.EXIDCardResult;
import dalravex.exocrengine.DALRAVEXEngine;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

class IDPhoto {
	private static final String TAG = IDPhoto.class.getSimpleName();

	public IDCardManager manager;
	private ProgressDialog pd;
	// 识别是否成功
	private boolean bSucceed;
	private EXIDCardResult mExidCardResult;
	private CaptureActivity mActivity;
	private IDPhotoHandler mHandler;

	

	/**
	 * Static, with a weak reference, so a queued message does not keep the IDPhoto alive. It is
	 * built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * created the IDPhoto.
	 */
	static private class IDPhotoHandler extends Handler{
	     private WeakReference<IDPhoto> weakReference;

	     private IDPhotoHandler (IDPhoto mRecog){
	         weakReference = new WeakReference<IDPhoto>(mRecog);
	     }

		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
	         super.handleMessage(msg);
			 if (weakReference == null) {
				 return;
			 }
	         IDPhoto idPhoto = weakReference.get();
			 if (idPhoto == null) {
				 return;
			 }

			if (idPhoto.mActivity != null && !idPhoto.mActivity.isFinishing() && idPhoto.pd.isShowing()) {
				idPhoto.pd.dismiss();
			}

			if (idPhoto.bSucceed) {
				if (idPhoto.mExidCardResult != null) {
					idPhoto.manager.setStatus(0);
					idPhoto.manager.setResult(idPhoto.mExidCardResult);
					// The pending result is cleared after handing it to the manager, so a repeated
					// message reports nothing.
					idPhoto.mExidCardResult = null;
					if (!idPhoto.manager.isCustom()) {
						idPhoto.mActivity.finish();
						idPhoto.manager.onCardDectected();
					} else {
						idPhoto.manager.onCardDectectedCustom(true);
					}
				}

			} else {
				// Failure still carries a result built by _photoRec that holds the source image.
				// That result is passed to the manager with status -1.
				if (idPhoto.mExidCardResult != null) {
					idPhoto.manager.setStatus(-1);
					idPhoto.manager.setResult(idPhoto.mExidCardResult);
					idPhoto.mExidCardResult = null;

					if (!idPhoto.manager.isCustom()) {
						idPhoto.manager.onCardDectected();
						idPhoto.mActivity.finish();
					} else {
						idPhoto.manager.onCardDectectedCustom(false);
					}
				}
			}
		}
	}



	public IDPhoto(CaptureActivity activity) {
		this.mActivity = activity;
		manager = IDCardManager.getInstance();
		mHandler = new IDPhotoHandler(this);
	}
	
	/**
	 * Without an activity, mActivity and mHandler stay null, so an IDPhoto made here can only use
	 * photoRec(Bitmap).
	 */
	public IDPhoto(){			
		manager = IDCardManager.getInstance();
	}

	public void photoRec(final Intent data) {
		pd = ProgressDialog.show(mActivity, null, "正在识别，请稍候", false, true);
		new Thread() {
			public void run() {
				int width = 0;
				int heigth = 0;
				

				Uri uri = data.getData();
				BitmapFactory.Options options = null;
				ContentResolver cr = mActivity.getContentResolver();
				InputStream stream;
				try {
					// Decode image size
					options = new BitmapFactory.Options();
					// The first pass reads only the dimensions. The stream is reopened for the
					// second pass because the first pass consumed it.
					options.inJustDecodeBounds = true;
					stream = cr.openInputStream(uri);
					BitmapFactory.decodeStream(stream, null, options);
					heigth = options.outHeight;
					width = options.outWidth;
					DebugLog.w(" width: " + width + " heigth:" + heigth);

					int inSampleSize = 1;
					// Shrinks only when the short side exceeds 2000. A 4032x3024 photo gives
					// 3024/1000 = 3.024, truncated to inSampleSize 3. A short side of exactly 2000
					// keeps inSampleSize 1.
					if (Math.min(heigth, width) > 2000) {
						float maxTmp = Math.min(heigth, width);
						float sampleSize = maxTmp / 1000;
						inSampleSize = (int) sampleSize;
					}

					options.inJustDecodeBounds = false;
					options.inSampleSize = inSampleSize;
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					stream = cr.openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
					stream = null;

					if (bitmap == null) {
						return;
					}
					_photoRec(bitmap);

				} catch (Exception ex) {
					Log.e("ydbs","photoRec" + ex.getMessage());
				}
				// Reached after success, after recognition failure and after a caught exception,
				// so in those cases the handler runs to dismiss the dialog.
				mHandler.sendEmptyMessage(0);
			};
		}.start();

	}

	/**
	 * 识别图片并保存结果
	 * 
	 * @param mBitmap 源图片
	 * 
     */
	private void _photoRec(Bitmap mBitmap) {
        // 识别生成结果
        byte[] ID_Result = new byte[8000];
        int[] nResultLen = new int[16];

        // 初始化配置
        int extractImageMode = 0x0F;
        int mMargin = IDCardManager.getInstance().getMargin();
        DALRAVEXEngine.nativeSetExtractImageMode2(extractImageMode, mMargin);

        // 图片识别
        Bitmap img = DALRAVEXEngine.nativeRecoIDCardV3StillImage(mBitmap, 0, 1, ID_Result, 8000, nResultLen);
		if (img != null) {
			int len = 0;
			// The engine writes a zero-terminated string, so len counts the bytes before the first
			// zero. A zero at index 120 gives len 120, and a buffer with no zero uses all 8000
			// bytes.
			for (int index = 0; index < ID_Result.length; index++) {
				if (ID_Result[index] == 0) {
					break;
				}
				len++;
			}

			String result = null;
			try {
				// The bytes are decoded as GBK before EXIDCardResult parses them into fields.
				result = new String(ID_Result, 0, len, "gbk");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			mExidCardResult = EXIDCardResult.decode(result);
			mExidCardResult.setImgtype("photo");

			// With the original-image option, the first bitmap is the untouched source and the
			// second the cropped card. Otherwise both are the crop.
			if (manager.isPhotoRecUseOriginalImg()) {
				mExidCardResult.setBitmap(mBitmap, img);
			} else {
				mExidCardResult.setBitmap(img, img);
			}
			bSucceed = true;
		} else {
			bSucceed = false;
			// On failure, an empty result still carries the source image for the handler to
			// report.
			mExidCardResult = new EXIDCardResult();
			mExidCardResult.setBitmap(mBitmap, null);
		}
	}

	/**
	 * Same recognition as _photoRec, but synchronous. It returns null on failure instead of
	 * filling the handler's fields.
	 */
	public EXIDCardResult photoRec(Bitmap mBitmap){
		EXIDCardResult resultCard = null;
		// 识别生成结果
		byte[] ID_Result = new byte[8000];
		int[] nResultLen = new int[16];

		// 初始化配置
		int extractImageMode = 0x0F;
		int mMargin = IDCardManager.getInstance().getMargin();
		DALRAVEXEngine.nativeSetExtractImageMode2(extractImageMode, mMargin);

		// 图片识别
		Bitmap img = DALRAVEXEngine.nativeRecoIDCardV3StillImage(mBitmap, 0, 1, ID_Result, 8000, nResultLen);
		if (img != null) {
			int len = 0;
			for (int index = 0; index < ID_Result.length; index++) {
				if (ID_Result[index] == 0) {
					break;
				}
				len++;
			}

			String result = null;
			try {
				result = new String(ID_Result, 0, len, "gbk");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			resultCard = EXIDCardResult.decode(result);
			resultCard.setImgtype("photo");
			if (manager.isPhotoRecUseOriginalImg()) {
				resultCard.setBitmap(mBitmap, img);
			} else {
				resultCard.setBitmap(img, img);
			}
			bSucceed = true;
		} else {
			bSucceed = false;
		}
		return resultCard;
	}

	public ProgressDialog getDialog() {
		return pd;
	}


}
