/*
 * Receives a still camera picture for the capture activity, decodes it to an ARGB_8888 bitmap and
 * runs the engine's still quad detection on it. It then posts the bitmap to the activity's
 * handler. SetActivity must be called before each picture, because onPictureTaken clears the
 * activity at the end and a later callback then does nothing.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Message;

import dalravex.exocrengine.DALRAVEXEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class PictureCallback implements Camera.PictureCallback {

	private static final String TAG = PreviewCallback.class.getSimpleName();
	private CaptureActivity activity = null;

	void SetActivity(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		if (activity != null) {
			activity.stopPb();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_8888;

			Bitmap srcBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

			int w = srcBitmap.getWidth();
			int h = srcBitmap.getHeight();

			DebugLog.i("pic-width:" + w + "pic-height:" + h);
			/* first try still detection */

			double[] pdbBounds2 = new double[8];
			// The engine writes its quad result into the eight-entry array; the bitmap passed on
			// below is the decoded one, unchanged.
			DALRAVEXEngine.nativeDetectCardQuadStill(srcBitmap, pdbBounds2, 1000);
			if (pdbBounds2[0] == 0
					&& pdbBounds2[1] == 0
					&& pdbBounds2[2] == 0
					&& pdbBounds2[3] == 0
					&& pdbBounds2[4] == 0
					&& pdbBounds2[5] == 0
					&& pdbBounds2[6] == 0
					&& pdbBounds2[7] == 0) {
				
				double[] temp = {0, 0, w, 0, 0, h, w, h};
			}

			if (data != null) {
				// The message's what is a resource id looked up by name at run time, and its obj
				// is the decoded bitmap, delivered through the activity's handler.
				Message message = Message.obtain(activity.getHandler(),
						ViewUtil.getResourseIdByName(
								"id", "dalravex_msg_decode_succeeded"),
						srcBitmap);
				message.sendToTarget();
			} else {
				Message message = Message
						.obtain(activity.getHandler(), 
								ViewUtil.getResourseIdByName(
										"id", "dalravex_msg_decode_failed"));
				message.sendToTarget();
			}

			// Clearing the activity makes this callback one-shot and drops its reference to the
			// activity.
			activity = null;
		}
	}

	private static void convert2Gray(Bitmap srcBitmap, byte[] bytes, int w,
			int h) {
		int[] pixels = new int[w * h];
		srcBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int rgb;
		int r, g, b, gray;
		for (int i = 0, k = 0; i < h; i++)
			for (int j = 0; j < w; j++) {
				rgb = pixels[k];
				r = (rgb & 0x00FF0000) >> 16;
				g = (rgb & 0x0000FF00) >> 8;
				b = (rgb & 0x000000FF);

				gray = (int) (g * 0.59 + r * 0.3 + b * 0.11);

				bytes[k] = (byte) gray;
				k++;
			}
	}

	private static String saveImage(byte[] bytes) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String pathName = simpleDateFormat.format(new Date());
		String PathName = android.os.Environment.getExternalStorageDirectory()
				+ File.separator + Environment.DIRECTORY_DCIM + File.separator
				+ pathName + ".jpg";
		try {
			File file = new File(PathName);
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(bytes);
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return PathName;
	}
}
