package dalravex.vecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The back button of the viewfinder, centred on the canvas origin.
 */
class Back {
    private final float mWidth;
    private final float mHeight;

    Back(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    void draw(Canvas canvas, Context context) {
        VEManager m = VEManager.getInstance();
        Bitmap icon = m.isHasBackIcon() ? m.getBackIcon() : BitmapFactory.decodeResource(context.getResources(),
                ViewUtil.getResourseIdByName(m.getPackageName(), "drawable", "dalravex_view_back"));
        if (icon != null) {
            canvas.drawBitmap(icon, null, new RectF(-mWidth / 2, -mHeight / 2, mWidth / 2, mHeight / 2), null);
        }
    }
}
