/*
 * Deprecated FrameLayout holding one TextView that spans the full width at 45dp high, with 15dp
 * left padding and its text vertically centred. The text view is created in code, not inflated,
 * and is its only child after construction.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.thinkive.framework.util.ScreenUtil;

/**
 * 上部外接View,目前只支持单个标题
 */
@Deprecated
public class ExternalHeaderView extends FrameLayout {

    public ExternalHeaderView(@NonNull Context context) {
        // Both shorter constructors chain to the three-argument one, so the TextView is added
        // whichever one is used for inflation.
        this(context, null);
    }

    public ExternalHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExternalHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TextView view = new TextView(context);
        // Height is 45dp converted to pixels for this screen's density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) ScreenUtil.dpToPx(context, 45));

        view.setPadding((int) ScreenUtil.dpToPx(context, 15), 0, 0, 0);
        view.setLayoutParams(params);
        view.setGravity(Gravity.CENTER_VERTICAL);

        // 添加到View树中
        addView(view);
    }
}
