/*
 * Draws an icon bitmap of a fixed width and height centred on the canvas's current origin. draw
 * takes the bitmap from RecCardManager when one is set and otherwise decodes a drawable resource
 * looked up by name. It then shifts by half the size and stretches the bitmap into that box
 * through drawImage.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

class Photo {
	private static final String TAG = Photo.class.getSimpleName();
	private boolean mOn;
	private static final float CORNER_RADIUS = 5.0f;
	private float mWidth ;
	private float mHeight;
	private static final int BG_ALPHA = 96;

	public Photo(final float mWidth , final float mHeight) {
		mOn = false;
		this.mWidth = mWidth;
		this.mHeight = mHeight;
	}

	public void draw(final Canvas canvas, final Context context) {

		// save and the restore below undo the centring translate, so the caller's later drawing on
		// this canvas is unaffected.
		canvas.save();
		Bitmap photoCapture = null;
		
		if(RecCardManager.getInstance().isHasPhotoIcon()){
			photoCapture = RecCardManager.getInstance().getPhotoIcon();
		}else{
			final int captureImg = ViewUtil.getResourseIdByName(
					"drawable", "dalravex_view_quadphoto");
			photoCapture = BitmapFactory.decodeResource(
					context.getResources(), captureImg);
					
		}
		// With a 100 by 60 box, the bitmap covers (-50,-30) to (50,30) around the prior origin.
		canvas.translate((-mWidth / 2), (-mHeight / 2));
		drawImage(
				canvas,
				photoCapture,
				0,
				0,
				(int) mWidth,
				(int) mHeight,
				0, 0);
		canvas.restore();

	}

	/**
	 * 
	 * @param canvas
	 * @param img
	 * @param x
	 *            : target rectangle position
	 * @param y
	 * @param width
	 * @param height
	 * @param cropX
	 *            : source rectangle position
	 * @param cropY
	 */
	public void drawImage(final Canvas canvas, final Bitmap img, final int x,
			final int y, final int width, final int height, final int cropX,
			final int cropY) {

		final Rect source = new Rect();
		final Rect target = new Rect();

		source.left = cropX;
		source.top = cropY;
		source.right = cropX + width;
		source.bottom = cropY + height;

		target.left = x;
		target.top = y;
		target.right = x + width;
		target.bottom = y + height;
		// A null source rectangle draws the whole bitmap, scaled to fill target.
		canvas.drawBitmap(img, null, target, null);
	}
}
