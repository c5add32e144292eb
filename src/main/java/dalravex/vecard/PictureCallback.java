/*
 * Handles a still picture from the camera. JPEG bytes are first written to DCIM. Then, when an
 * activity has been set, the picture is decoded to a Bitmap and passed to the native vehicle card
 * recognizer, and a positive result length is parsed into a result. That result is stored on the
 * activity and sent to its handler as a succeeded message. The activity reference is cleared after
 * one picture, so SetActivity must be called before each capture that should be recognized.
 */
package dalravex.vecard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Message;

import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EXVECardResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives a taken picture, saves it and runs vehicle card recognition on it.
 * 
 */
final class PictureCallback implements Camera.PictureCallback {

	private static final String TAG = PreviewCallback.class.getSimpleName();

	/**
	 * Set only through SetActivity. While it is null, a picture is saved but not recognized.
	 */
	private CaptureActivity activity = null;

	void SetActivity(CaptureActivity ca){
		activity = ca;
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		// data 有格式问题,需要存储后,再解读图片, 先要识别类型, 根据需要解读
		if (CameraManager.get().getCCM().getPictureFormat() == ImageFormat.JPEG) {
			saveImage(data);
		}

		if (activity != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			
			DALRAVEXEngine ocrengine = new DALRAVEXEngine();
			ocrengine.timestart = System.currentTimeMillis();
			EXVECardResult exvecardresult = null;
			// Returns the number of result bytes written into the buffer. Zero or less means
			// nothing was recognized, and no message is sent.
			int n = DALRAVEXEngine.nativeRecoVECardBitmap(bitmap, ocrengine.bResultBuf, ocrengine.bResultBuf.length);
			ocrengine.timeend = System.currentTimeMillis();
			if( n > 0 ){
				exvecardresult = EXVECardResult.decode(ocrengine.bResultBuf, n);
				if (exvecardresult != null) {
					exvecardresult.SetViewType("Preview");
					activity.SetRecoResult(exvecardresult);
					Message.obtain(activity.getHandler(), ViewUtil.getResourseIdByName(VEManager.getInstance().getPackageName(), "id", "dalravex_msg_decode_succeeded"), exvecardresult).sendToTarget();
				}
			}
			activity = null;
		}
		 // Android stops the preview after a picture is taken, so it is restarted here whether or
		 // not recognition ran.
		 CameraManager.get().startPreview();

	}

	/**
	 * Stores the weighted luma 0.3R+0.59G+0.11B of each pixel into rgbs, which must hold wi*hi
	 * bytes. Pixel 0xFF804020 gives 128*0.3+64*0.59+32*0.11 = 79.68, which is stored as 79.
	 */
	private static void convert2Gray(Bitmap pic, byte[] rgbs, int wi, int hi) {
		int[] pixels = new int[wi * hi];
		pic.getPixels(pixels, 0, wi, 0, 0, wi, hi);
		int gray = 0;
		int in = 0;
		for (int i = 0; i < hi; i++) {
			for (int j = 0; j < wi; j++) {
				gray = pixels[in];
				rgbs[in++] = (byte) (((gray & 0x00FF00) >> 8) *0.59 //G
					                  + ((gray & 0xFF0000) >> 16) * 0.3//R 
					                  + (gray & 0x0000FF) * 0.11  //B
						              );
			}
		}
	}
	
	/**
	 * The file is named by time to the second, so two pictures taken in the same second share a
	 * path. The path is returned even when writing failed.
	 */
	private static String saveImage(byte[] data){
		// 照片名称
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		String str = formatter.format(curDate);     
		String fileFullPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + str + ".jpg";

		File picFile = null;
		try {
			picFile = new File(fileFullPath);
			FileOutputStream fos = new FileOutputStream(picFile);
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileFullPath;
	}
	
	
}
