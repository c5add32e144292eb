/*
 * Draws the image on top of a rounded-rectangle background. onDraw grows each padding to at least
 * the corner radius, paints a shared GradientDrawable across the whole view, then lets ImageView
 * draw inside the padding.
 */
package com.android.thinkive.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.thinkive.framework.util.ScreenUtil;

public class RoundedCornerImageView extends ImageView {

    private GradientDrawable mRoundedCornerBG = new GradientDrawable();

    /**
     * Radius in pixels, set by setCornerRadius. At zero, no padding is raised and the background
     * is left as it is.
     */
    private int mCornerRadius = 0;

    public RoundedCornerImageView(Context context) {
        super(context);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pb = getPaddingBottom();
        int pr = getPaddingRight();
        int pl = getPaddingLeft();
        int pt = getPaddingTop();

        // Each side is raised to the radius but never lowered: with a 16 px radius, a padding of 4
        // becomes 16 while 20 stays 20.
        pb = pb < mCornerRadius ? mCornerRadius : pb;
        pl = pl < mCornerRadius ? mCornerRadius : pl;
        pr = pr < mCornerRadius ? mCornerRadius : pr;
        pt = pt < mCornerRadius ? mCornerRadius : pt;

        setPadding(pl, pt, pr, pb);

        // Clears the view's own background so only the rounded drawable shows behind the image.
        if (mCornerRadius > 0){
            setBackgroundColor(Color.TRANSPARENT);
        }

        mRoundedCornerBG.setBounds(0, 0, getWidth(), getHeight());

        mRoundedCornerBG.draw(canvas);

        super.onDraw(canvas);
    }

    public void setCornerRadius(int cornerRadius){
        // The argument is in dp. The stored pixel value sets both the minimum padding and the
        // drawable's corners.
        mCornerRadius = (int) ScreenUtil.dpToPx(getContext(), cornerRadius);
        mRoundedCornerBG.setCornerRadius(mCornerRadius);
    }

    public void setRoundedCornerBgColor(int color){
        mRoundedCornerBG.setColor(color);
    }

    public void setRoundedCornerBgAlpha(int alpha){
        mRoundedCornerBG.setAlpha(alpha);
    }
}
