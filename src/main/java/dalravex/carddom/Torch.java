/*
 * Draws the flashlight button, choosing per frame between an "on" and an "off" bitmap. Both
 * bitmaps are decoded by resource name at construction. draw centres the chosen bitmap on the
 * canvas origin at the given size, and save/restore confines that shift.
 */
package dalravex.carddom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 手电筒实体类
 */
class Torch {
    private float mWidth;
    private float mHeight;
    // 开灯背景
    private Bitmap flashon = null;
    // 关灯背景
    private Bitmap flash = null;

    public Torch(float width, float height, Context context) {
        this.mWidth = width;
        this.mHeight = height;
        // Both states are decoded up front, so toggling the light needs no decode during drawing.
        int sourseIdByOn = ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(), "drawable", "dalravex_view_flashon");
        flashon = BitmapFactory.decodeResource(context.getResources(), sourseIdByOn);
        int sourseIdByOff = ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(), "drawable", "dalravex_view_flash");
        flash = BitmapFactory.decodeResource(context.getResources(), sourseIdByOff);
    }

    public void draw(Canvas canvas, Context context) {
        canvas.save();
        // Shifts by half the size, so the icon is centred on the origin the caller has set.
        canvas.translate(-mWidth / 2, -mHeight / 2);
        int top = 0;
        int left = 0;
        int dstWidht = (int) mWidth;
        int dstHeight = (int) mHeight;
        int srcTop = 0;
        int srcLeft = 0;
        // The static flag is read at draw time, so the icon changes only when the view is redrawn
        // after the light is toggled.
        if (ViewfinderView.bLight) {
            // 开灯加载开灯图片
            drawImage(canvas, flashon, left, top, dstWidht, dstHeight, srcLeft, srcTop);
        } else {
            // 关灯加载关灯图片
            drawImage(canvas, flash, left, top, dstWidht, dstHeight, srcLeft, srcTop);
        }
        canvas.restore();
    }
    
    /**
     * 绘制背景图
     */
    public void drawImage(Canvas canvas, Bitmap srcBitmap, int left, int top, int dstWidht,
                          int dstHeight, int srcLeft, int srcTop) {
        Rect src = new Rect();
        Rect dest = new Rect();
        // 源区域
        src.left = srcLeft;
        src.top = srcTop;
        src.right = srcLeft + dstWidht;
        src.bottom = srcTop + dstHeight;
        // 目标区域
        dest.left = left;
        dest.top = top;
        dest.right = left + dstWidht;
        dest.bottom = top + dstHeight;
        // 绘制背景
        canvas.drawBitmap(srcBitmap, null, dest, null);
    }


}
