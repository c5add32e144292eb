/*
 * Loads a background bitmap once and paints it stretched to a fixed width and height, centred on
 * the canvas origin. The constructor looks the drawable up by name in the card manager's package
 * and decodes it; draw shifts the canvas and hands the bitmap to drawImage.
 */
package dalravex.carddom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

class Back {
    private float mWidth;
    private float mHeight;
    /*背景遮罩的透明度*/
    private static final int BG_ALPHA = 0x60;
    /*扫描定位码四个角的半径*/
    private static final float CORNER_RADIUS = 5F;
    /**
     * 背景资源
     */
    private Bitmap back;

    public Back(float width, float height, Context context){
        mWidth = width;
        mHeight = height;
        // The resource id is resolved at runtime from the package name and the drawable's name.
        int backid = ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(), "drawable", "dalravex_view_back");
        back = BitmapFactory.decodeResource(context.getResources(),backid);
    }

    /**
     * 绘制用于证件定位的背景
     */
    public void draw(Canvas canvas, Context context) {

        float width = mWidth;
        float height = mHeight;

        // Saving here and restoring after drawing keeps the translation from affecting anything
        // drawn later on the same canvas.
        canvas.save();

        // Moving the origin back by half the size centres the (0,0)-(width,height) image on the
        // old origin; for 400 by 300 the shift is -200, -150.
        canvas.translate(-width / 2, -height / 2);
        drawImage(canvas, back,
                0,
                0,
                (int)mWidth,
                (int)mHeight,
                0,
                0);
        canvas.restore();
    }

    public void drawImage(Canvas canvas, Bitmap bitmap,
                          int leftX,
                          int leftY,
                          int width,
                          int height,
                          int clipX,
                          int clipY) {
        Rect rect = new Rect();
        Rect rect2 = new Rect();
        rect.left = clipX;
        rect.top = clipY;
        rect.right = clipX + width;
        rect.bottom = clipY + height;
        rect2.left = leftX;
        rect2.top = leftY;
        rect2.right = leftX + width;
        rect2.bottom = leftY + height;
        // With a null source rectangle the whole bitmap is scaled to fill rect2, which spans leftX
        // to leftX+width and leftY to leftY+height.
        canvas.drawBitmap(bitmap, null, rect2, null);
    }

}
