/*
 * Draws a card back image centred on the canvas's current origin. It uses the shared manager's
 * back icon when one is set, and otherwise a drawable resource found by name. The canvas is
 * shifted by half the stored size, the image is drawn, and then the canvas is restored.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

class Back {

    private final static float CORNER_RADIUS = 5.0f;

    private final static int BG_ALPHA = 96;

    @SuppressWarnings("unused")
    private final static String TAG = Back.class.getSimpleName();

    private float mWidth = 0;
    private float mHeight = 0;

    /**
     * Draw casts these sizes to int, so any fractional part is dropped.
     */
    public Back(float w, float h) {
        mWidth = w;
        mHeight = h;
    }

    public void draw(Canvas canvas, Context context) {
        // Paired with restore so that the translation does not affect later drawing on this
        // canvas.
        canvas.save();
        Bitmap bitmap = null;
        if (RecCardManager.getInstance().isHasBackIcon()) {
            bitmap = RecCardManager.getInstance().getBackIcon();
        } else {
            int imgId = ViewUtil.getResourseIdByName("drawable",
                    "dalravex_view_quadback");
            bitmap = BitmapFactory
                    .decodeResource(context.getResources(), imgId);
        }
        // translate to origin
        float dx = -(float) mWidth / 2.0f;
        float dy = -(float) mHeight / 2.0f;
        canvas.translate(dx, dy);
        drawImage(canvas, bitmap, 0, 0, (int) mWidth, (int) mHeight, 0, 0);
        canvas.restore();
    }

    public void drawImage(Canvas canvas, Bitmap bitmap, int dstx, int dsty, int dstwidth,
                          int dstheight, int srcx, int srcy) {
        android.graphics.Rect src = new android.graphics.Rect();
        android.graphics.Rect dst = new android.graphics.Rect();
        src.left = srcx;
        src.top = srcy;
        src.right = srcx + dstwidth;
        src.bottom = srcy + dstheight;

        dst.left = dstx;
        dst.top = dsty;
        dst.right = dstx + dstwidth;
        dst.bottom = dsty + dstheight;

        // A null source rectangle scales the whole bitmap into dst.
        canvas.drawBitmap(bitmap, null, dst, null);
    }
}
