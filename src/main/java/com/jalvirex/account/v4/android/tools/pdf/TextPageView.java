/*
 * Custom View that draws a filled green band 400 px tall, vertically centred with a 20 px inset on
 * each side, and draws the current text in grey at the band's top edge. Text size is 16 sp
 * converted to pixels, and setShowText triggers a redraw.
 */
package com.jalvirex.account.v4.android.tools.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class TextPageView extends View
{
	private final String TAG = PdfPageView.class.getSimpleName();
	private Paint                         framePaint;
	private Paint                         textPaint;
	private String                        showText;
	/**
	 * Static, so the colours are shared by all instances.
	 */
	static         int                    frameColor  = Color.parseColor("#008000");
	static         int                    textColor   = Color.parseColor("#858585");
	private        int                    fontSize = 16;
	int         width = 800;
	int         height = 400;

	public TextPageView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		framePaint = new Paint();
		framePaint.setStyle(Paint.Style.FILL);
		framePaint.setColor(frameColor);

		textPaint = new Paint();
		setTextSize(textPaint, fontSize, context);
		textPaint.setColor(textColor);
	}

	/**
	 * Converts an sp value to pixels with the context's display metrics, or the system's when
	 * context is null, truncating to int.
	 */
	final static void setTextSize(Paint paint, int pixel, Context context) {
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,pixel,(context == null ? Resources
				.getSystem() : context.getResources()).getDisplayMetrics());
		paint.setTextSize(textSize);

	}

	/**
	 * Example: 10 dp at density 2.0 gives 20 px.
	 */
	public static final float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (dpValue * scale);
	}

	final static float getFontHeight(Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		// Ascent is negative, so descent - ascent is the full line height, rounded up.
		return (float) (Math.ceil(fm.descent - fm.ascent));
	}

	final static float getFontVisibleHeight(Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		return (float) (Math.ceil(fm.top - fm.bottom));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Takes the spec sizes directly whatever the mode, replacing 0 with 1 so the view never
		// measures as zero.
		setMeasuredDimension(width == 0 ? 1 : width, height == 0 ? 1 : height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int width = TextPageView.this.getMeasuredWidth() - 20;                               //测量时的宽度
		int height = TextPageView.this.getMeasuredHeight();
		// Centres the 400 px band: a measured height of 1000 gives top 300 and a band from 300 to
		// 700.
		int top = height / 2 - 200;
		canvas.drawRect(20, top, width , top + 400, framePaint);
		// The baseline sits on the band's top edge, and x is half the width minus the whole text
		// width, so the text ends at the centre: width 800 and text width 100 give x = 300.
		canvas.drawText(showText, TextPageView.this.getMeasuredWidth() /2  - textPaint.measureText(String.valueOf(showText)), top, textPaint);
	}

	public void setShowText(String showText)
	{
		this.showText = showText;
		invalidate();
	}
}
