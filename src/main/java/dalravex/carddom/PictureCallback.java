/*
 * Receives a still JPEG from the camera and decodes it to an ARGB_8888 bitmap. It stores the
 * picture's corners as the card vertex in DomCardManager and posts the bitmap to the activity's
 * handler as a decode-succeeded message. The callback handles one picture: SetActivity arms it and
 * the first picture disarms it.
 */
package dalravex.carddom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Message;

import dalravex.domUtils.LogUtils;

final class PictureCallback implements Camera.PictureCallback {

	private CaptureActivity activity = null;
	
	/**
	 * Must be called before a picture is taken; without it onPictureTaken does nothing.
	 */
	void SetActivity(CaptureActivity inActivity){
		activity = inActivity;
	}
	
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (activity != null) {
			
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// ARGB_8888 asks the decoder for four bytes per pixel.
			bitmap = BitmapFactory.decodeByteArray(data , 0, data.length,options);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			int resx = width;
			int resy = height;
			LogUtils.i("pic-width:" + resx + "pic-height:" + resy);
			
			double[] vertex = new double[8];
			
			if(vertex[0] ==0 && vertex[1]==0
			  && vertex[2]==0 && vertex[3]==0
			  && vertex[4]==0 && vertex[5]==0
			  && vertex[6]==0 && vertex[7]==0){
				vertex = new double[8];
				// Corner order is top-left, top-right, bottom-left, bottom-right, as x, y pairs. A
				// 4000x3000 picture gives {0,0, 4000,0, 0,3000, 4000,3000}.
				vertex[0] = 0;
				vertex[1] = 0;
				vertex[2] = resx;
				vertex[3] = 0;
				vertex[4] = 0;
				vertex[5] = resy;
				vertex[6] = resx;
				vertex[7] = resy;
			}
			
			DomCardManager.getInstance().setVertex(vertex);
			
			if (data != null) {
	            Message message = Message.obtain(activity.getHandler(),
					ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(),"id","dalravex_msg_decode_succeeded"), bitmap);
				message.sendToTarget();
			} else {
				// The failure message is sent only when there is no picture data, so the handler
				// gets exactly one of the two messages for each picture.
				Message message = Message.obtain(activity.getHandler(),
						ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(),"id","dalravex_msg_decode_failed"));
				message.sendToTarget();
			}

			// Clearing the activity makes later pictures do nothing until SetActivity is called
			// again.
			activity = null;
		}
	}
	
	private static void convert2Gray(Bitmap bitmap,byte[] rgb , int width , int height){  
        
        int len = width * height;  
        int[] pixels = new int[len];  
        bitmap.getPixels(pixels, 0, width,0, 0, width, height);  
          
        int red,green,blue;  
        int newPixel = 0 , pixel = 0;  
        int index = 0;
        for(int i = 0 ; i < height ; i++)  
 	   {     
 		   for (int j = 0; j < width; j++)  
 		   {  
 	           pixel = pixels[index];  
 	           red = ((pixel & 0x00FF0000) >> 16);      //取高两位  
 	           green = ((pixel & 0x0000FF00) >> 8);     //取中两位  
 	           blue = pixel & 0x000000FF;               //取低两位  
 	           newPixel = (int)(0.3*red + 0.59*green + 0.11*blue);  
 	           rgb[index] = (byte)newPixel;
 	           index = index + 1;  
 	       }  
 		  
 	   }  
          
    }
}
