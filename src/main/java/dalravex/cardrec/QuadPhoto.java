/*
 * Recognises a card from a still image. photoRec(Intent) decodes a picked image on a worker
 * thread, and the static photoRec runs the same engine steps synchronously on a given bitmap. Both
 * map the manager's card type to an engine constant, detect the card quad, then run recognition,
 * which returns a cropped card bitmap and zero-terminated GBK text that CardInfo parses. The
 * worker leaves its outcome in bSucceed and mCardInfo and sends one empty message, and MyHandler
 * then dismisses the dialog and reports to RecCardManager. Only the activity constructor sets the
 * activity and handler that photoRec(Intent) uses.
 */
package dalravex.cardrec;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dalravex.exocrengine.CardInfo;
import dalravex.exocrengine.DALRAVEXEngine;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

class QuadPhoto {

	/**
	 * Kept after decoding so MyHandler can hand it to RecCardManager as the failed bitmap.
	 */
	private Bitmap srcBitmap = null;
	private CardInfo mCardInfo;
	private CaptureActivity mActivity;
	private ProgressDialog pd;
	private MyHandler mHandler;
	/**
	 * Written on the worker thread and read by MyHandler after the empty message arrives.
	 */
	private boolean bSucceed;
	
	public QuadPhoto(){

	}
	public QuadPhoto(CaptureActivity activity){
		this.mActivity = activity;
		// A Handler built without a looper argument binds to the constructing thread's looper, so
		// MyHandler runs on that thread.
		mHandler = new MyHandler(this);
	}
	
	public void photoRec(final Intent data) {
		
		// The dialog is cancelable and stays up until MyHandler dismisses it.
		pd = ProgressDialog.show(mActivity,null, 
				"正在识别，请稍候",false,true);
		new Thread() {
			public void run() {
				int scale = 1;

				Uri mUri = data.getData();
				ContentResolver cr = mActivity.getContentResolver();
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass reads only the image size, without allocating pixels; that
					// stream is consumed, so the second decode opens the URI again.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(
							cr.openInputStream(mUri), null, options);
					int drawHeight = options.outHeight;
					int drawWidth = options.outWidth;

					DebugLog.w(" width: " + drawWidth
							+ " heigth:" + drawHeight);
					int min = Math.min(drawHeight, drawWidth);
					// Images whose shorter side exceeds 2000 pixels are subsampled by that side's
					// whole thousands: 3000 by 4000 gives scale 3, a 2500 side gives 2, and 1800
					// leaves scale 1.
					if (min > 2000) {			
						scale = (int) (min / 1000.0f);
					}

					options.inJustDecodeBounds = false;
					options.inSampleSize = scale;
					options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;
					srcBitmap = BitmapFactory.decodeStream(
							cr.openInputStream(mUri), null,
							options);
					if (srcBitmap == null)
						bSucceed = false;
					else
						_photoRec(srcBitmap);

				} catch (Exception e) {    
					Log.e("ydbs", "photoRec" + e.getMessage());
					
				}
				// Sent after the try block whether decoding worked or threw an Exception, so
				// MyHandler runs once per photoRec call.
				mHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	private void _photoRec(Bitmap bitmap) {

		byte[] result = new byte[8000];
		int idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD;

		// Unlisted types fall to default and keep the ID card constant set above.
		switch (RecCardManager.getInstance().getmCardType()) {

		case DALRAVEXCardTypeIDCARD:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD;
			break;
		case DALRAVEXCardTypeDRCARD:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_DRCARD;
			break;
		case DALRAVEXCardTypeVECARD:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_VECARD;
			break;
		case DALRAVEXCardTypeIDCARD_TMP:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD_TMP;
			break;
		case DALRAVEXCardTypeHKIDCARD:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_HKIDCARD;
			break;
		case DALRAVEXCardTypeGAJMLWNDTXZ00:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_GAJMLWNDTXZ00;
			break;
		case DALRAVEXCardTypeGAJMLWNDTXZ13:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_GAJMLWNDTXZ13;
			break;
		case DALRAVEXCardTypeTWJMLWNDTXZ15:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_TWJMLWNDTXZ15;
			break;
		case DALRAVEXCardTypePASSPORT:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_PASSPORT;
			break;
		case DALRAVEXCardTypeVECARD_2RDPAGE:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_VECARD_2RDPAGE;
			break;
		case DALRAVEXCardTypeQYYYZZ3IN1:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_QYYYZZ3IN1;
			break;
		case DALRAVEXCardTypeBEIJINGTONG:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_BEIJINGTONG;
			break;
		case DALRAVEXCardTypeIDCARDFOREGIN:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD_FOREIGN;
			break;
		case DALRAVEXCardTypeGANGAOTAI:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD_GANYAOTAI;
			break;
		case DALRAVEXCardTypeIDCARDAOMEN:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD_AOMEN;
			break;
		default:
			break;
		}
		// Sets the engine's image extraction mode with the manager's margin before detection; the
		// static photoRec makes the same call at the same step.
		DALRAVEXEngine.nativeSetExtractImageMode2(15,
				RecCardManager.getInstance().getMargin());
		/* first try still detection */

		double[] quad = new double[8];
		// Detection fills quad, and recognition then uses it with result as an 8000-byte text
		// buffer and recoInfo for extra values.
		DALRAVEXEngine.nativeDetectCardQuadStill(bitmap, quad, 1);

		int[] recoInfo = new int[16];
		final long start = System.currentTimeMillis();
		Bitmap clipCard = DALRAVEXEngine.nativeRecoCardQuadStill(bitmap, quad,
				result, result.length, 1, idcard_type, recoInfo);

		final long cost = System.currentTimeMillis() - start;

		CardInfo cardInfo = null;

		// A null crop means recognition failed; bSucceed is then false and mCardInfo keeps its
		// earlier value.
		if (clipCard != null) {
			// result is a zero-terminated GBK string
			int index = 0;
			// Finds the terminating zero; if the buffer has none, all 8000 bytes are decoded.
			while (index < result.length) {
				if (result[index] == 0) {
					break;
				}
				index++;
			}

			String string = null;
			try {
				string = new String(result, 0, index, "gbk");
				Log.i("ydbs_photoRec", string);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cardInfo = new CardInfo();
			// The manager's flag picks the first bitmap given to parseRecoResult, either the whole
			// input image or the cropped card; the crop is passed second in both branches.
			if (RecCardManager.getInstance().isPhotoRecUseOriginalImg()) {

				cardInfo.parseRecoResult(string, bitmap, clipCard);
			} else {

				cardInfo.parseRecoResult(string, clipCard, clipCard);
			}

			mCardInfo = cardInfo;
			bSucceed = true;
			
		}else{
			bSucceed = false;
		}

	}

	/**
	 * Runs the same steps as _photoRec on the caller's thread and returns the parsed CardInfo, or
	 * null when recognition returns no crop; it uses no instance state and sends no message.
	 */
	public static CardInfo photoRec(Bitmap bitmap, RecCardManager.cardType type) {
		byte[] result = new byte[8000];
		int idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD;

		switch (type) {

		case DALRAVEXCardTypeIDCARD:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD;
			break;
		case DALRAVEXCardTypeDRCARD:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_DRCARD;
			break;
		case DALRAVEXCardTypeVECARD:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_VECARD;
			break;
		case DALRAVEXCardTypeIDCARD_TMP:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD_TMP;
			break;
		case DALRAVEXCardTypeHKIDCARD:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_HKIDCARD;
			break;
		case DALRAVEXCardTypeGAJMLWNDTXZ00:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_GAJMLWNDTXZ00;
			break;
		case DALRAVEXCardTypeGAJMLWNDTXZ13:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_GAJMLWNDTXZ13;
			break;
		case DALRAVEXCardTypeTWJMLWNDTXZ15:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_TWJMLWNDTXZ15;
			break;
		case DALRAVEXCardTypePASSPORT:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_PASSPORT;
			break;
		case DALRAVEXCardTypeVECARD_2RDPAGE:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_VECARD_2RDPAGE;
			break;
		case DALRAVEXCardTypeQYYYZZ3IN1:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_QYYYZZ3IN1;
			break;
		case DALRAVEXCardTypeBEIJINGTONG:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_BEIJINGTONG;
			break;
		case DALRAVEXCardTypeIDCARDFOREGIN:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD_FOREIGN;
			break;
		case DALRAVEXCardTypeGANGAOTAI:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD_GANYAOTAI;
			break;
		case DALRAVEXCardTypeIDCARDAOMEN:
			idcard_type = DALRAVEXEngine.EXCARD_TYPE_IDCARD_AOMEN;
			break;
		default:
			break;
		}
		DALRAVEXEngine.nativeSetExtractImageMode2(15,
				RecCardManager.getInstance().getMargin());
		/* first try still detection */

		double[] quad = new double[8];
		DALRAVEXEngine.nativeDetectCardQuadStill(bitmap, quad, 1);

		int[] recoInfo = new int[16];
		Bitmap clipCard = DALRAVEXEngine.nativeRecoCardQuadStill(bitmap, quad,
				result, result.length, 1, idcard_type, recoInfo);

		CardInfo cardInfo = null;

		Log.i("ydbs", "_photoRec:"+recoInfo[0]);
		
		if (clipCard != null) {
			int index = 0;
			while (index < result.length) {
				if (result[index] == 0) {
					break;
				}
				index++;
			}

			String string = null;
			try {
				string = new String(result, 0, index, "gbk");
				Log.i("ydbs_photoRec", string);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			cardInfo = new CardInfo();
			if (RecCardManager.getInstance().isPhotoRecUseOriginalImg()) {

				cardInfo.parseRecoResult(string, bitmap, clipCard);
			} else {

				cardInfo.parseRecoResult(string, clipCard, clipCard);
			}

		}

		return cardInfo;

	}
	
	public ProgressDialog getDialog(){
		return pd;
	}
	
	/**
	 * Holds QuadPhoto weakly so a queued message does not keep it, and through it the activity,
	 * from being collected.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<QuadPhoto> weakReference;
		
		public MyHandler(QuadPhoto obj) {
			weakReference = new WeakReference<QuadPhoto>(obj);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			final QuadPhoto qp = weakReference.get();
			if ( null == qp ) return;
			if(qp.mActivity!= null && !qp.mActivity.isFinishing() && qp.pd.isShowing()){
				qp.pd.dismiss();
			}
			if (qp.bSucceed) {
				RecCardManager.getInstance().setStatus(
						Status.SCAN_SUCCESS);
				RecCardManager.getInstance().setResult(qp.mCardInfo);
				
				// Clears the held result once the manager has it, so the next run starts without
				// it.
				qp.mCardInfo = null;
				// In custom mode the manager's custom callback gets true and the activity stays
				// open; otherwise the default callback runs and the activity finishes.
				if (RecCardManager.getInstance().isCustom()) {
					RecCardManager.getInstance().customNativeOnDetected(true);
					
				} else {
					RecCardManager.getInstance().nativeOnDetected();
					qp.mActivity.finish();
				}

			} else {
				// The custom failure path sets neither the failed status nor the failed bitmap and
				// keeps the activity open; the default path passes srcBitmap, which is null when
				// the decode returned null.
				if (RecCardManager.getInstance().isCustom()) {
					RecCardManager.getInstance().customNativeOnDetected(false);
				} else {
					RecCardManager.getInstance().setStatus(
							Status.SCAN_FAILED);
					RecCardManager.getInstance().setFailedBitmap(qp.srcBitmap);
					RecCardManager.getInstance().nativeOnDetected();
					qp.mActivity.finish();
				}

			}
		}
	}
}
