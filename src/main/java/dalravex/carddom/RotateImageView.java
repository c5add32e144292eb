/*
 * A View that shows a bitmap centred at its natural size and rotated about the view centre. The
 * whole rotated picture is scaled so its bounding box fills 90% of the tighter view dimension.
 * addBit resets the angle to 0 and rotateImage sets a new angle; both only invalidate. Every draw
 * recomputes the centred bounds, the drawable, the rotated bounding box and the scale from
 * scratch. The getters expose the last angle and scale and the rotated image rectangle.
 */
package dalravex.carddom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import dalravex.domUtils.LogUtils;

/**
 * 声明自定义图片View
 */
public class RotateImageView extends View {
    // 控件内区域
    private Rect maxRect;
    private Rect srcRect;
    // 展示区域
    private RectF dstRect;
    // 图片的初始区域
    private RectF originImageRect;
    // 初始加载标志
    private boolean isFirst;

    /**
     * In degrees, as Canvas.rotate and Matrix.postRotate take them.
     */
    private int rotateAngle;

    private Paint bottomPaint;

    private Bitmap bitmap;
    private Drawable drawable;

    /**
     * Computed on each draw; it is 0 until the first draw with a bitmap.
     */
    private float scale;

    /**
     * Reused on every draw to avoid allocating per frame.
     */
    private Matrix matrix=new Matrix();
    private RectF wrapRect=new RectF();

    public RotateImageView(Context context) {
        super(context);
        init(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotateImageView(Context context,AttributeSet attributeSet,int i){
        super(context,attributeSet,i);
        init(context);
    }

    /**
     * 初始化画笔及各区域
     */
    private void init(Context context) {
        srcRect = new Rect();
        dstRect = new RectF();
        maxRect = new Rect();
        bottomPaint = new Paint();
        // Opaque white in ARGB. A Paint defaults to FILL style, so drawRect below fills the box.
        bottomPaint.setColor(0xffffffff);
        bottomPaint.setStrokeWidth(3);
        originImageRect = new RectF();
    }

    /**
     * 加载bitmap
     */
    public void addBit(Bitmap bitmap) {
        this.bitmap = bitmap;
        isFirst = true;
        rotateAngle = 0;
        invalidate();
    }

    /**
     * 传入要旋转的角度后需要直接展示
     */
    public void rotateImage(int angle) {
        rotateAngle = angle;
        invalidate();
    }

    /**
     * 绘制bitmap
     */
    @Override
    public void draw(Canvas canvas) {
        // The base class draws the background first; nothing more is drawn until a bitmap is set.
        super.draw(canvas);
        if(bitmap==null)
            return;
        configBounds();//配置边界点

        // 定义控件区域
        maxRect.set(0,0,getWidth(),getHeight());
        // 计算旋转后的包围区域
        calculateWrapBox();
        // 缩放比例
        scale=1;

        // Worked example: a 1000x800 view with a 600x400 bitmap at 90 degrees gives a 400x600 box.
        // min(2.5, 1.333) times 0.9 gives a scale of about 1.2.
        scale=Math.min(getWidth()/wrapRect.width(),getHeight()/wrapRect.height())*0.9f;
        canvas.save();
        // 缩放画布
        canvas.scale(scale, scale,canvas.getWidth() >> 1,canvas.getHeight() >> 1);
        // Drawn after scaling but before rotation, so the axis-aligned rotated bounding box
        // appears as a white backing.
        canvas.drawRect(wrapRect,bottomPaint);
        // Rotation is applied after the backing rect, so only the bitmap turns.
        canvas.rotate(rotateAngle,canvas.getWidth() >> 1,canvas.getHeight() >> 1);
        //绘制bitmap
        drawable.draw(canvas);
        canvas.restore();
    }

    private void configBounds() {
        //获取bitmap的宽高
        int newBitMapWidth=bitmap.getWidth();
        int newBitMapHeight=bitmap.getHeight();
        // 获取View的宽高
        int viewWidth=getWidth();
        int viewHeight=getHeight();

        // 初始化图片展示范围，居中
        int left=(viewWidth-newBitMapWidth)/2;
        int top=(viewHeight-newBitMapHeight)/2;
        int right=left+newBitMapWidth;
        int bottom=top+newBitMapHeight;
        LogUtils.i("ROTATEIMAGE getwidth:" + getWidth() + "getheight:" + getHeight() + "width:" + newBitMapWidth
                + "height:" + newBitMapHeight + "left:" + left + "top:" + top + "right:" + right + "bottom:" + bottom);
        new Rect(left,top,right,bottom);
        dstRect.set(left, top, right, bottom);
        originImageRect.set(left, top, right, bottom);
        drawable=new BitmapDrawable(bitmap);
        // 将需要展示的范围添加到显示区域
        drawable.setBounds(left,top,right,bottom);
    }

    // 计算旋转区域
    private void calculateWrapBox() {
        // Starts from the unrotated centred image rect in view coordinates.
        wrapRect.set(dstRect);
        matrix.reset();
        int cx = getWidth() >> 1;
        int cy = getHeight() >> 1;
        matrix.postRotate(rotateAngle, cx, cy);
        // mapRect gives the axis-aligned bounds of the rotated rect; at 45 degrees a 600x400 rect
        // becomes about 707x707.
        matrix.mapRect(wrapRect);
    }

    // 获取旋转后的图片区域
    public RectF getImageNewRect() {
        // The result is in unscaled view coordinates; the draw-time scale is not applied.
        Matrix matrix1 = new Matrix();
        // Rotates a copy of originImageRect about its own centre and returns that copy.
        RectF newRect = new RectF(originImageRect);
        matrix1.postRotate(rotateAngle, newRect.centerX(), newRect.centerY());
        matrix1.mapRect(newRect);
        return newRect;
    }

    /**
     * Returns the scale from the most recent draw.
     */
    public synchronized float getScale() {
        return scale;
    }

    public synchronized int getRotateAngle() {
        return rotateAngle;
    }


}
