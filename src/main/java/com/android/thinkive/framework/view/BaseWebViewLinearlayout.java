package com.android.thinkive.framework.view;

import android.content.Context;
import android.graphics.Rect;
import android.widget.LinearLayout;

/**
 * The root layout of a web screen; it tells a listener when the soft keyboard shows or hides
 * (the visible part of the window shrinks or grows back by more than a quarter of the screen).
 */
public class BaseWebViewLinearlayout extends LinearLayout {

    public interface OnSoftKeyboardListener {
        void onSoftKeyboardShow(int keyboardHeight);

        void onSoftKeyboardHide();
    }

    private OnSoftKeyboardListener mListener;
    private boolean mKeyboardShown;

    public BaseWebViewLinearlayout(Context context) {
        super(context);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mListener == null) {
            return;
        }
        Rect visible = new Rect();
        getWindowVisibleDisplayFrame(visible);
        int screenHeight = getRootView().getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        boolean shown = screenHeight > 0 && keyboardHeight > screenHeight / 4;
        if (shown != mKeyboardShown) {
            mKeyboardShown = shown;
            if (shown) {
                mListener.onSoftKeyboardShow(keyboardHeight);
            } else {
                mListener.onSoftKeyboardHide();
            }
        }
    }
}
