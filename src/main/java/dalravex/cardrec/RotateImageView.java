/*
 * Shows one bitmap centred in the view, rotated by a chosen angle and shrunk so that its rotated
 * outline fits the view, drawn over a white rectangle the size of that outline. On every draw the
 * image bounds are rebuilt at the bitmap's natural size centred in the view, the rotated bounding
 * box is computed, and the scale is taken from it before the canvas is scaled, rotated and drawn.
 * addBit and rotateImage only store state and request a redraw. getScale, getRotateAngle and
 * getImageNewRect expose the current transform.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class RotateImageView extends View {
    private Rect srcRect;//定义绘制图片的区域
    private RectF dstRect;//定义图片在窗口中的位置和大小
    private Rect maxRect;
    private Paint bottomPaint;
    private float scale; //缩放的比例大小
    private Bitmap bitmap;
    private boolean isFirst;
    private Matrix matrix = new Matrix();
    private RectF wrapRect = new RectF();// 记录全部的大小

    private Drawable drawable;
    private int rotateAngle;

    private RectF originImageRect;//记录还未等比例变换的rect

    public RotateImageView(Context context) {
        super(context);
        init(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        srcRect = new Rect();
        dstRect = new RectF();
        maxRect = new Rect();
        bottomPaint = new Paint();
        bottomPaint.setColor(Color.WHITE);
        bottomPaint.setStrokeWidth(3);

        originImageRect = new RectF();

    }

    /**
     * A new bitmap always starts unrotated.
     */
    public void addBit(Bitmap bitmap) {
        this.bitmap = bitmap;
        isFirst = true;
        rotateAngle = 0;
        invalidate();
    }

    public void rotateImage(int rotateAngle) {
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Bounds are rebuilt on every draw, so a resized view or a new bitmap is picked up without
        // extra calls.
        configBounds();
        if (bitmap != null) {

            maxRect.set(0, 0, getWidth(), getHeight());

            //计算包络框大小
            calculateWrapBox();

            //旋转等比缩放
            scale = 1;
            // Fits the rotated box into 90% of the view; e.g. a 1000x800 view and an 800x400
            // bitmap at 90 degrees give a 400x800 box, so min(2.5, 1.0) * 0.9 = 0.9.
            scale = Math.min(getWidth() / wrapRect.width(), getHeight() / wrapRect.height()) * 0.9f;

            //居中绘制图像
            canvas.save();
            // Scaling about the canvas centre keeps the centred image centred while it shrinks.
            canvas.scale(scale, scale, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
            canvas.drawRect(wrapRect, bottomPaint);
            // Rotation is applied after the white box is drawn, so the box stays axis-aligned
            // while the image turns inside it.
            canvas.rotate(rotateAngle, canvas.getWidth() / 2, canvas.getHeight() / 2);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    private void configBounds() {
        if (bitmap == null) {
            return;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Integer division centres the bitmap; a bitmap larger than the view gets negative left or
        // top values.
        int left = (getWidth() - bitmapWidth) / 2;
        int top = (getHeight() - bitmapHeight) / 2;
        int right = left + bitmapWidth;
        int bottom = top + bitmapHeight;
        Log.i("ROTATEIMAGE","getwidth:"+getWidth()+"getheight:"+getHeight()+"width:"+bitmapWidth+"height:"+bitmapHeight+"left:"+left+"top:"+top+"right:"+right+"bottom:"+bottom);
        new Rect(left, top, right, bottom);
        dstRect.set(left, top, right, bottom);
        originImageRect.set(left, top, right, bottom);
        drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(left, top, right, bottom);
    }

    private void calculateWrapBox() {

        wrapRect.set(dstRect);

        // Rotating about the view centre and mapping the rect yields the axis-aligned box that
        // encloses the rotated image.
        matrix.reset();
        int cw = getWidth() >> 1;
        int ch = getHeight() >> 1;
        matrix.postRotate(rotateAngle, cw, ch);
        matrix.mapRect(wrapRect);
    }

    /**
     * Rotates a copy of originImageRect about its own centre and returns that copy.
     */
    public RectF getImageNewRect() {

        Matrix matrix1 = new Matrix();
        // The returned box uses unscaled coordinates; the shrink applied in draw is available
        // separately through getScale.
        RectF newRect = new RectF(originImageRect);
        matrix1.postRotate(rotateAngle, newRect.centerX(), newRect.centerY());
        matrix1.mapRect(newRect);
        return newRect;
    }

    public synchronized float getScale() {
        return scale;
    }

    public synchronized int getRotateAngle() {
        return rotateAngle;
    }

}
