/*
 * Runs vehicle card recognition on camera preview frames on the thread that owns this handler's
 * looper, and reports each outcome to the capture activity's handler. A decode message carries an
 * NV21 frame, with its width in arg1 and its height in arg2. decode copies the frame into a
 * reusable buffer, gives the manager a Bitmap of it, and, unless recognition is paused, passes the
 * frame to the native engine. A non-null bitmap from the engine means a hit, and its
 * zero-terminated result text is parsed and sent on. A quit message stops the looper.
 */
package dalravex.vecard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EXVECardResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final CaptureActivity activity;

	/**
	 * Copy of the latest frame. The array only grows, and getLastData reads it with mPreviewWidth
	 * and mPreviewHeight. It is set to null after a hit, so the next frame gets a fresh array.
	 */
	private byte[] lastData;
	private int mPreviewWidth;
	private int mPreviewHeight;

	/**
	 * Counter shared by savetofile and savetoJPEG, so each saved file gets a new number.
	 */
	private int gcount;
	/**
	 * Holds the last decoded text. If GBK decoding throws, the previous value is parsed again.
	 */
	private String xmlStr = null;
	private DALRAVEXEngine ocrengine;
	/**
	 * These ids are looked up by resource name once, at construction, and compared with
	 * message.what. They must match the ids the activity uses.
	 */
	private int decode_id;
	private int decode_succeeded_id;
	private int decode_failed_id;
	private int quit_id;

	DecodeHandler(CaptureActivity activity) {
		this.activity = activity;
		
		gcount = 0;
		
		decode_id = ViewUtil.getResourseIdByName(VEManager.getInstance().getPackageName(), "id", "dalravex_msg_decode");
		decode_succeeded_id = ViewUtil.getResourseIdByName(VEManager.getInstance().getPackageName(), "id", "dalravex_msg_decode_succeeded");
		decode_failed_id = ViewUtil.getResourseIdByName(VEManager.getInstance().getPackageName(), "id", "dalravex_msg_decode_failed");
		quit_id = ViewUtil.getResourseIdByName(VEManager.getInstance().getPackageName(), "id", "dalravex_msg_quit");
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == decode_id) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} 
		else if (message.what == quit_id) {
			Looper.myLooper().quit();
		}
	}

	/**
	 * Recognizes a vehicle card in the preview frame. The OCR engine is
	 * reused from one decode to the next. Nothing is sent while recognition
	 * is paused.
	 * 
	 * @param data
	 *            The YUV preview frame.
	 * @param width
	 *            The width of the preview frame.
	 * @param height
	 *            The height of the preview frame.
	 */
	private void decode(byte[] data, int width, int height) {
		
		if(lastData == null){
			lastData = new byte[data.length];
		}
		// A smaller frame reuses the larger buffer, and only data.length bytes are copied into it.
		if(lastData.length < data.length){
			lastData = null;
			lastData = new byte[data.length];
		}
		
		mPreviewWidth = width;
		mPreviewHeight = height;
		System.arraycopy(data,0, lastData, 0, data.length);
		Bitmap videobitmap = null;
		
		VEManager.getInstance().setLastPreviewImg(getLastData());
		int [] pOutputInfo = new int[64];
		if(ocrengine == null){
			ocrengine = new DALRAVEXEngine();
		}
		
		if(!VEManager.getInstance().isPause()){
		videobitmap = DALRAVEXEngine.nativeRecoVECardV3NV21(data , width, height, 1, ocrengine.bResultBuf, ocrengine.bResultBuf.length, pOutputInfo);

		if(videobitmap != null){
			
			// result buffer holds a zero-terminated GBK string
			int len =  0 ;
			// Scans for the first zero byte. If there is none, len ends at the buffer length and
			// the whole buffer is decoded.
			for( ;len < ocrengine.bResultBuf.length ;len ++){

				if(ocrengine.bResultBuf[len] == 0x00){
					break;
				}
			}
			
			try {
				xmlStr = new String(ocrengine.bResultBuf,0,len,"gbk");
				Log.i("ydbs",xmlStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			EXVECardResult exvecardresult = EXVECardResult.decode(xmlStr);
			exvecardresult.previewImg = getLastData();
			exvecardresult.setBitmap(videobitmap,videobitmap);
			
			lastData = null;
			Message.obtain(activity.getHandler(), decode_succeeded_id, exvecardresult).sendToTarget();
		}else{
			Message.obtain(activity.getHandler(), decode_failed_id).sendToTarget();
		}
		 
		}
	}
	
	/**
	 * Writes only the first width*height bytes, which is the luma plane of an NV21 frame, and then
	 * the size text with each char truncated to one byte. Any exception is caught and dropped.
	 */
	private void savetofile(byte[] data,int width,int height){
		gcount ++;
		String fname = "/mnt/sdcard/test_"+gcount+".raw";
		String md5 = "size="+"width="+width+"height="+height;
		byte[] mz = new byte[md5.length()];
		for(int n= 0 ; n < md5.length() ; n++){
			mz[n] = (byte)md5.charAt(n);
		}
		try {
			File fsc = new File(fname);
			OutputStream sl = new FileOutputStream(fsc);
			sl.write(data, 0, width * height );
			sl.write(mz);
			sl.close();
		} catch (Exception ddd) {
				
		}
	}
	
	/**
	 * Counts the bytes of the interleaved chroma plane whose unsigned value exceeds 144. The plane
	 * starts at offset width*height and spans width*height/2 bytes. Returns 1 when more than 255
	 * such bytes are found. For 640x480 it scans 153600 bytes starting at offset 307200.
	 */
	private int  CardColorJudge(byte[] data,int width,int height){
		int contuv = width * height;
		int Vcont = width * height/2;
		
		int LL = 0 ;

		for(int n = 0 ; n < Vcont; n ++ ){
			if((data[n+contuv] & 0xff) > 144){
				LL ++ ;
			}
		}
		return (LL > 255 ? 1:0);
	
	}


	/**
	 * Compresses the frame to JPEG at quality 100 into a DCIM file named by timestamp and counter.
	 */
	private void savetoJPEG(byte[] data,int width,int height){
		gcount ++;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");      
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		String str = formatter.format(curDate);     
		String filePath_file = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + str + "_" + gcount + ".jpg";
		Rect drct = new Rect(0,0,width - 1, height - 1);		
		YuvImage ygvimg = new YuvImage(data,ImageFormat.NV21,width,height,null);
		
		File picFile = new File(filePath_file);
		try {
			OutputStream sl = new FileOutputStream(picFile);
			boolean bc = ygvimg.compressToJpeg(drct, 100, sl); 
			sl.flush();
			sl.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always writes to one fixed DCIM name, so each call replaces the previous file.
	 */
	public void saveBitmap(Bitmap bmp ){
		String filePath_file = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator  + "image_idcard.jpg";
		
		File picFile = new File(filePath_file);
		try {
			FileOutputStream os = new FileOutputStream(picFile);
			boolean bc = bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
			if(bc)
			{
				os.flush();
				os.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Round-trips the buffer through JPEG at quality 80 to get a Bitmap. Returns null when there
	 * is no buffer or when any step throws.
	 */
	public Bitmap getLastData(){
		if(lastData == null){
			return null;
		}else{
			Bitmap dst = null;
			Log.i("lastPredata", "数据不为空" + lastData.length);
			try {
				YuvImage image = new YuvImage(lastData, ImageFormat.NV21, mPreviewWidth, mPreviewHeight, null);
				if (image != null) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					image.compressToJpeg(new Rect(0, 0, mPreviewWidth, mPreviewHeight), 80, stream);

					dst = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
				}
			} catch (Exception e) {
			}
			return dst;
		}
	}
}
