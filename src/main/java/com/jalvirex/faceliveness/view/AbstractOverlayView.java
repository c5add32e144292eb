package com.jalvirex.faceliveness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 预览画面上的遮罩层
 */
public class AbstractOverlayView extends View {
    public AbstractOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
