/*
 * Draws the flashlight icon centred on the canvas origin, at the size given at construction. draw
 * picks the lit or unlit image from ViewfinderView.bLight, using RecCardManager's icons when it
 * has them and otherwise bundled drawables looked up by name.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

//闪光灯
class Torch{
    private float mWidth;
    private float mHeight;

    public Torch(float width,float height){
        mWidth=width;
        mHeight=height;
    }
    public void draw(Canvas canvas, Context context){
        // Paired with restore so the centring translate does not leak into the caller's canvas
        // transform.
        canvas.save();
        Bitmap mBitmap = null;
        if(RecCardManager.getInstance().isHasFlashIcon()){
            if(ViewfinderView.bLight) {
                mBitmap = RecCardManager.getInstance().getFlashOnIcon();
            }
            else{
                mBitmap = RecCardManager.getInstance().getFlashIcon();
            }
        }
        else{
            int flashID=0;
            if(ViewfinderView.bLight)
                flashID=ViewUtil.getResourseIdByName("drawable", "dalravex_view_quadflashon");
            else
                flashID=ViewUtil.getResourseIdByName("drawable", "dalravex_view_quadflash");
            mBitmap = BitmapFactory.decodeResource(context.getResources(),flashID);
        }
        // Centres the icon: with width 80 and height 60, the 0..80 by 0..60 box lands on -40..40
        // by -30..30.
        canvas.translate(-mWidth/2,-mHeight/2);
        drawImage(canvas,mBitmap,0,0,(int)mWidth,(int)mHeight,0,0);
        canvas.restore();
    }
    public void drawImage(Canvas canvas, Bitmap mBitmap, int x, int y,int w, int h,int bx,int by) {
        // create rect
        Rect rect = new Rect();
        Rect mRect = new Rect();
        rect.left = bx;
        rect.top = by;
        rect.right=bx+w;
        rect.bottom=by+h;
        mRect.left = x;
        mRect.top = y;
        mRect.right = x + w;
        mRect.bottom = y + h;
        // A null source rect scales the whole bitmap into the destination box.
        canvas.drawBitmap(mBitmap, null, mRect, null);
    }
}
