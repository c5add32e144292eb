package com.jalvirex.fxc.open.base.widget.circularprogressbar;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Starts fast and eases in at the end (the cubic curve 0.4, 0, 0.2, 1).
 */
public class FastOutSlowInInterpolator implements Interpolator {

    private final Interpolator curve = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
