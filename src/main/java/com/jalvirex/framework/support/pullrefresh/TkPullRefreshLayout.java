package com.jalvirex.framework.support.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvirex.framework.support.pullrefresh.api.RefreshLayout;
import com.jalvirex.framework.support.pullrefresh.listener.OnRefreshListener;

/**
 * Pull-to-refresh: pulled down while its content is at its top, the content follows the finger
 * at half its pace; let go past the threshold, it stays there and the listener refreshes until
 * {@link #finishRefresh} moves it back.
 */
public class TkPullRefreshLayout extends FrameLayout implements RefreshLayout {

    private final int mTouchSlop;
    private final float mThreshold;
    private OnRefreshListener mListener;
    private boolean mEnableRefresh = true;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mDownY;

    public TkPullRefreshLayout(Context context) {
        this(context, null);
    }

    public TkPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshing = false;
                moveContent(0, true);
            }
        }, delayed);
        return this;
    }

    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void moveContent(float y, boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            if (animate) {
                getChildAt(i).animate().translationY(y).setDuration(200).start();
            } else {
                getChildAt(i).setTranslationY(y);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnableRefresh || mRefreshing || getChildCount() == 0 || canScrollUp(getChildAt(0))) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        float offset = Math.max(0, (ev.getY() - mDownY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveContent(offset, false);
                return true;
            case MotionEvent.ACTION_UP:
                mDragging = false;
                if (offset >= mThreshold && mListener != null) {
                    mRefreshing = true;
                    moveContent(mThreshold, true);
                    mListener.onRefresh(this);
                } else {
                    moveContent(0, true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                moveContent(0, true);
                return true;
            default:
                return true;
        }
    }
}
