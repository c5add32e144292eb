package com.jalvirex.fxc.open.base.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * A repeating fade of a text view, shown while a screen waits.
 */
public class Titanic {

    private ObjectAnimator animator;

    public void start(TextView textView) {
        cancel();
        animator = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0.3f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
