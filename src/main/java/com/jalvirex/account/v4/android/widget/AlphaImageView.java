package com.jalvirex.account.v4.android.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A button image that fades in and out while shown, to draw the eye, until cancelled.
 */
public class AlphaImageView extends ImageView {

    private ObjectAnimator mAnim;

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f);
        mAnim.setDuration(800);
        mAnim.setRepeatCount(ValueAnimator.INFINITE);
        mAnim.setRepeatMode(ValueAnimator.REVERSE);
        mAnim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAlphaAnim();
        super.onDetachedFromWindow();
    }

    public void cancelAlphaAnim() {
        if (mAnim != null) mAnim.cancel();
        setAlpha(1f);
    }
}
