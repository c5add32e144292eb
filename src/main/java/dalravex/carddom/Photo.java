/*
 * Loads a drawable resource, found by name in the host package, once at construction. It then
 * draws that bitmap stretched into a width by height box centred on the canvas's current origin.
 * For 200x100 the image covers (-100, -50) to (100, 50).
 */
package dalravex.carddom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

class Photo {
    private Bitmap photo;
    private float mWidth;
    private float mHeight;

    /**
     * The size is the drawn size in canvas units, not the bitmap's own size.
     */
    public Photo(float width, float height, Context context) {
        mWidth = width;
        mHeight = height;
        int resourseIdByName = ViewUtil.getResourseIdByName(DomCardManager.getInstance().getPackageName(),"drawable","dalravex_view_photo");
        photo = BitmapFactory.decodeResource(context.getResources(), resourseIdByName);
    }

    /**
     * The save and restore pair keeps the centring translation from affecting later drawing on the
     * same canvas.
     */
    public void draw(Canvas canvas, Context context) {
        canvas.save();//canvas.save把当前的画笔状态压入到栈中

        canvas.translate(-mWidth / 2.0f, -mHeight / 2.0f);
        drawImage(canvas, photo, 0, 0, (int)mWidth, (int)mHeight, 0, 0);

        canvas.restore();//把当前画笔的状态从栈中弹出
    }

    /**
     * No source rectangle is passed, so the whole bitmap is scaled into the destination rectangle
     * from (x, y), w wide and h high.
     */
    public void drawImage(Canvas gc, Bitmap img, int x, int y, int w, int h, int u, int v){
        Rect src = new Rect();// 图片 >>原矩形
        Rect dst = new Rect();// 图片 >>目标矩形
        src.left = u; // 目标 在图片的起始位置x
        src.top  = v; // 目标 在图片的起始位置y
        src.right = u + w; // 从起始位置开始 沿着X轴 width 宽度
        src.bottom = v + h; // 从起始位置开始 沿着Y轴 height 宽度
        dst.left = x; // 要画在Canvas的位置
        dst.top  = y; // 要画在Canvas的位置
        dst.right = x + w; // 要画在Canvas的终点位置X
        dst.bottom = y + h; // 要画在Canvas的终点位置Y
        gc.drawBitmap(img, null, dst, null);// 执行绘制
    }
}
