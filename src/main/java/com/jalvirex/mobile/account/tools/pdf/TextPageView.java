/*
 * Custom view that fills a green band 400 pixels tall, inset 20 pixels at each side and centred
 * vertically. It draws the text passed to setShowText in grey along the band's top edge. init
 * builds both paints once at construction, sizing the text from 16 sp through setTextSize, and
 * setShowText triggers a redraw with invalidate. The static helpers convert sp and dip to pixels
 * and measure font heights for a paint.
 */
package com.jalvirex.mobile.account.tools.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class TextPageView extends View {
    private final String TAG = PdfPageView.class.getSimpleName();
    
    static int frameColor = Color.parseColor("#008000");
    
    static int textColor = Color.parseColor("#858585");
    
    private Paint framePaint;
    
    private Paint textPaint;
    
    private int fontSize = 16;
    
    int width = 800;
    
    int height = 400;
    
    private String showText;
    
    public TextPageView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context) {
        framePaint = new Paint();
        framePaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(frameColor);

        textPaint = new Paint();
        setTextSize(textPaint, fontSize, context);
        textPaint.setColor(textColor);
    }
    
    /**
     * 设置画笔字体大小（sp）
     * 
     * @param p 画笔
     * @param fontsize 字体大小
     */
    static final void setTextSize(Paint p, int fontsize, Context context) {
        // applyDimension scales by the display's scaledDensity, using the system metrics when
        // context is null, and the cast cuts the result to whole pixels; for example 16 sp at
        // scaledDensity 2.0 gives 32.
        p.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                fontsize, (context == null) ? Resources.getSystem()
                        .getDisplayMetrics() : context.getResources()
                        .getDisplayMetrics()));
    }
    
    public final static float dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return dipValue * scale;
    }

    final static float getFontHeight(Paint pt) {
        Paint.FontMetrics fm = pt.getFontMetrics();
        // Distance from ascent (negative, above the baseline) to descent, rounded up, is the
        // height one text line needs.
        return (float) Math.ceil(fm.descent - fm.ascent) ;
    }

    final static float getFontVisibleHeight(Paint pt) {
        Paint.FontMetrics fm = pt.getFontMetrics();
        return (float) Math.ceil(fm.top - fm.bottom) ;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size from the spec becomes 1, so the view never measures 0 wide or tall; the spec
        // mode is ignored and the full offered size is taken.
        setMeasuredDimension(w != 0 ? w : 1, h != 0 ? h : 1);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int x = 20;
        // Centres the 400-pixel band vertically: for a view 1000 pixels tall, y = 500 - 200 = 300,
        // so the band spans 300 to 700.
        int y = (getMeasuredHeight() / 2) - (400 / 2);
        int l = getMeasuredWidth() - 40;
        canvas.drawRect(x, y, x+l, y+400, framePaint);
        float sx = (getMeasuredWidth()/2) - textPaint.measureText(String.valueOf(showText));
        // y is used as the text baseline, so the glyphs sit mostly above the band's top edge.
        canvas.drawText(showText, sx, y, textPaint);
    }
    
    public void setShowText(String text) {
        showText = text;
        invalidate();
    }
    
}
