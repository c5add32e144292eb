/*
 * Loads a drawable named "dalravex_view_change" from the manager's package once, at construction,
 * and draws it stretched to the given width and height. The drawn icon is centred on whatever
 * origin the canvas has when draw is called. save/restore keeps the half-size shift from leaking
 * into the caller's later drawing.
 */
package dalravex.carddom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * des: 切换图标
 */
class QuadMode {
    private float mWidth;
    private float mHeight;
    private Bitmap photo;

    public QuadMode(float width, float height, Context context) {
        mWidth = width;
        mHeight = height;
        // The resource is resolved by name under the package reported by DomCardManager. The
        // decode happens once here, so draw never decodes again.
        int resourseIdByName = ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(), "drawable", "dalravex_view_change");
        photo = BitmapFactory.decodeResource(context.getResources(), resourseIdByName);
    }

    public void draw(Canvas canvas, Context context) {
        canvas.save();
        // For width 80 and height 60 the icon covers (-40,-30) to (40,30) around the current
        // origin.
        canvas.translate(-mWidth / 2, -mHeight / 2);

        int top = 0;
        int left = 0;
        int dstWidht = (int) mWidth;
        int dstHeight = (int) mHeight;
        int srcTop = 0;
        int srcLeft = 0;
        drawImage(canvas, photo, left, top, dstWidht, dstHeight, srcLeft, srcTop);
        canvas.restore();
    }

    public void drawImage(Canvas canvas, Bitmap srcBitmap, int left, int top, int dstWidht,
                          int dstHeight, int srcLeft, int srcTop) {
        Rect src = new Rect();
        Rect dest = new Rect();
        src.left = srcLeft;
        src.top = srcTop;
        src.right = srcLeft + dstWidht;
        src.bottom = srcTop + dstHeight;

        dest.left = left;
        dest.top = top;
        dest.right = left + dstWidht;
        dest.bottom = top + dstHeight;
        // With a null source rect the whole bitmap is scaled into dest, whatever its pixel size.
        // The drawn area is left..left+dstWidht by top..top+dstHeight.
        canvas.drawBitmap(srcBitmap, null, dest, null);
    }

}
