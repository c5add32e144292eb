/*
 * A pager whose touch-driven paging can be switched off: while it is disabled, neither
 * interception nor touch handling reaches the ViewPager logic. IllegalArgumentException thrown by
 * the superclass touch handling is swallowed and reported as unhandled.
 */
package com.jalvirex.framework.support.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TkScrollViewPager extends ViewPager {

    private boolean isEnableHorScroll = true;//是否可以水平翻页滚动  自定义的

    public TkScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public TkScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEnableHorScroll() {
        return isEnableHorScroll;
    }

    /**
     * Only touch paging is gated here, so page changes made in code go through ViewPager
     * unchanged.
     */
    public void enableHorScroll(boolean enableHorScroll) {
        isEnableHorScroll = enableHorScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        try {
            // Short-circuit evaluation means super is not called at all while paging is disabled,
            // so the pager tracks no drag.
            isIntercept = isEnableHorScroll && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // ignored, the event is not intercepted
        }
        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isTouchScroll = false;
        try {
            // As with interception, a caught exception leaves the result false, so the event is
            // reported as not consumed.
            isTouchScroll = isEnableHorScroll && super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            // ignored, the event is not consumed
        }
        return isTouchScroll;
    }

    public enum ScrollDirection {
        NOR, LEFT, RIGHT
    }

    public enum ScrollState {
        NOR, START_SCROLL, SCROLLING, END_SCROLL
    }

    private ScrollState scrollState = ScrollState.NOR;
    private ScrollDirection scrollDirection = ScrollDirection.NOR;
    private int currentShowPosition;
    private int scrollToScreenPosition;

}
