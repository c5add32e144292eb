/*
 * Draws a photo icon scaled to a fixed size and centered on the current canvas origin. It uses the
 * manager's custom icon when one is set, and a packaged drawable otherwise.
 */
package dalravex.vecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

/**
 * Photo icon drawn centered on the canvas origin.
 * 
 */
class Photo {

	private static final String TAG = Photo.class.getSimpleName();

	private static final float CORNER_RADIUS = 5.0f;
	private static final int BG_ALPHA = 96;

	private float mWidth;
	private float mHeight;
	private boolean mOn = false;

	public Photo(float width, float height) {
		mWidth = width;
		mHeight = height;
	}
	public void draw(Canvas canvas, Context cxt) {
		// save and restore keep the centering translation from affecting later drawing on this
		// canvas.
		canvas.save();
		
		Bitmap shadeimg;
		
		if(VEManager.getInstance().isHasPhotoIcon()){
			shadeimg = VEManager.getInstance().getPhotoIcon();
		}else{
			int resid = ViewUtil.getResourseIdByName(VEManager.getInstance().getPackageName(), "drawable", "dalravex_view_photo");
			// The drawable is decoded again on every draw call.
			shadeimg = BitmapFactory.decodeResource(cxt.getResources(), resid);
		}
		canvas.translate(-mWidth / 2.0f, -mHeight / 2.0f);
		drawImage(canvas,shadeimg,0,0,(int)mWidth,(int)mHeight,0,0);

		canvas.restore();
	}
	/**
	 * drawBitmap gets a null source rectangle, so the whole bitmap is scaled into des_rect. For a
	 * 40x40 Photo drawn at 0,0, des_rect spans 0,0 to 40,40.
	 */
	public void drawImage(Canvas canvas, Bitmap canvas_image, int left, int top, int canvas_width, int canvas_height, int canvas_left, int canvas_top)   
	{
		Rect src_rect = new Rect();
		Rect des_rect = new Rect();

		src_rect.left = canvas_left;
		src_rect.top = canvas_top;
		src_rect.right = canvas_left + canvas_width;
		src_rect.bottom = canvas_top + canvas_height;

		des_rect.left = left;
		des_rect.top = top;
		des_rect.right = left + canvas_width;
		des_rect.bottom = top + canvas_height;

		canvas.drawBitmap(canvas_image, null, des_rect , null);  
	}

	/**
	 * Only stores the flag and logs it.
	 */
	public void setOn(boolean on) {
		Log.d(TAG, "Torch " + (on ? "ON" : "OFF"));
		mOn = on;
	}
}
