/*
 * Text view drawn as three rounded-rectangle layers sharing one radius: a fixed gray outer layer
 * filling the view, an inner background 2px shorter that leaves a gray strip along the bottom,
 * then the text, then a foreground layer over the full bounds. Callers set color and alpha for the
 * inner background and the foreground separately, so a translucent foreground tints the text
 * beneath it. onDraw raises each padding side to at least the radius so the text keeps clear of
 * the corners.
 */
package com.android.thinkive.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.thinkive.framework.util.ScreenUtil;

/**
 * @name IOS7风格圆角TextView
 * 背景/前景 可灵活切换
 */
public class IOSRoundedCornerTextView extends TextView {

    /**
     * Outer layer; init sets its gray and no setter changes it.
     */
    private GradientDrawable mRoundedCornerBG0 = new GradientDrawable();
    private GradientDrawable mRoundedCornerBG = new GradientDrawable();
    /**
     * Painted after super.onDraw, so it covers the text and acts as an overlay.
     */
    private GradientDrawable mRoundedCornerFG = new GradientDrawable();
    /**
     * Pixel radius. At 0, padding is left as set and the view's background is kept.
     */
    private int mCornerRadius = 0;

    public IOSRoundedCornerTextView(Context context) {
        super(context);
        init();
    }

    public IOSRoundedCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IOSRoundedCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRoundedCornerBG0.setColor(0xFF88888C);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 由于圆角边框是绘制到View边界的，所以需要给主体背景一些padding
        int bp, rp, lp, tp;
        bp = getPaddingBottom();
        rp = getPaddingRight();
        lp = getPaddingLeft();
        tp = getPaddingTop();
        // Same clamp on each side, e.g. radius 10px turns bottom padding 3 into 10 and leaves 15
        // unchanged.
        bp = bp < mCornerRadius ? mCornerRadius : bp;
        rp = rp < mCornerRadius ? mCornerRadius : rp;
        lp = lp < mCornerRadius ? mCornerRadius : lp;
        tp = tp < mCornerRadius ? mCornerRadius : tp;
        setPadding(lp, tp, rp, bp);
        // Clearing the view background lets the rounded layers define the visible shape.
        if (mCornerRadius > 0) setBackgroundColor(Color.TRANSPARENT);

        // 圆角外背景
        mRoundedCornerBG0.setBounds(0, 0, getWidth(), getHeight());
        mRoundedCornerBG0.draw(canvas);
        // 圆角内背景,高度需要减去边框宽度,这里取值2
        mRoundedCornerBG.setBounds(0, 0, getWidth(), getHeight() - 2);
        mRoundedCornerBG.draw(canvas);
        // 主体
        super.onDraw(canvas);
        // 圆角内前景
        mRoundedCornerFG.setBounds(0, 0, getWidth(), getHeight());
        // Drawn last so its alpha decides how much of the text and background shows through.
        mRoundedCornerFG.draw(canvas);
    }

    /**
     * 设置圆角半径
     *
     * @param dpSize DP
     */
    public void setCornerRadius(int dpSize) {
        // Truncated pixel radius shared by all three layers.
        mCornerRadius = (int) ScreenUtil.dpToPx(getContext(), dpSize);
        mRoundedCornerBG0.setCornerRadius(mCornerRadius);
        mRoundedCornerBG.setCornerRadius(mCornerRadius);
        mRoundedCornerFG.setCornerRadius(mCornerRadius);
    }

    /**
     * 设置圆角边颜色
     *
     * @param color 颜色值
     */
    public void setRoundedCornerBgColor(int color) {
        mRoundedCornerBG.setColor(color);
    }

    /**
     * 设置圆角前景背景色
     *
     * @param color 颜色值
     */
    public void setRoundedCornerFgColor(int color) {
        mRoundedCornerFG.setColor(color);
    }


    /**
     * 设置圆角边透明度，透明时可以透堆底层色
     *
     * @param alpha 透明度
     */
    public void setRoundedCornerBgAlpha(int alpha) {
        mRoundedCornerBG.setAlpha(alpha);
    }

    /**
     * 设置圆角前景色透明度，透明时可以和相邻颜色协调
     *
     * @param alpha 透明度
     */
    public void setRoundedCornerFgAlpha(int alpha) {
        mRoundedCornerFG.setAlpha(alpha);
    }

    public void setRoundedCornerShadowBg(int color) {
    }
}
