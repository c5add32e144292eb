package dalravex.vecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The torch button of the viewfinder, centred on the canvas origin; its icon shows whether the
 * torch is on.
 */
class Torch {
    private final float mWidth;
    private final float mHeight;
    private boolean on;

    Torch(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    void setOn(boolean on) {
        this.on = on;
    }

    void draw(Canvas canvas, Context context) {
        VEManager m = VEManager.getInstance();
        Bitmap icon;
        if (m.isHasFlashIcon()) {
            icon = on ? m.getFlashOnIcon() : m.getFlashIcon();
        } else {
            icon = BitmapFactory.decodeResource(context.getResources(), ViewUtil.getResourseIdByName(
                    m.getPackageName(), "drawable", on ? "dalravex_view_flashon" : "dalravex_view_flash"));
        }
        if (icon != null) {
            canvas.drawBitmap(icon, null, new RectF(-mWidth / 2, -mHeight / 2, mWidth / 2, mHeight / 2), null);
        }
    }
}
