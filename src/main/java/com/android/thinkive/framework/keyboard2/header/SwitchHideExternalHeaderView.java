/*
 * FrameLayout that inflates the shared external header layout once, fixes it to full width and
 * 46dp high, and adds it as a child. It is a plain view, not a BaseKeyHeader, so it has no height
 * method, manager or binding hooks.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.thinkive.framework.R;
import com.android.thinkive.framework.util.ScreenUtil;

/**
 * 左边切换 输入样式
 */
public class SwitchHideExternalHeaderView extends FrameLayout {


    public SwitchHideExternalHeaderView(@NonNull Context context) {
        // Both shorter constructors delegate to the three-argument one, so building from code or
        // XML gives the same content.
        this(context, null);
    }

    public SwitchHideExternalHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the same header layout as JalvirexStandardHeader at the same 46dp height, but keeps
     * the middle text and the default left icon.
     */
    public SwitchHideExternalHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so only the explicit layout params on the next line decide its
        // size.
        View view = inflater.inflate(R.layout.tk_framework_keyboard2_external_header, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenUtil.dpToPx(context, 46)));
        addView(view);
    }
}
