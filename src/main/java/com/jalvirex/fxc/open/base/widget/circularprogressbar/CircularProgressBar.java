package com.jalvirex.fxc.open.base.widget.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate progress bar that shows a CircularProgressDrawable.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        super(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
