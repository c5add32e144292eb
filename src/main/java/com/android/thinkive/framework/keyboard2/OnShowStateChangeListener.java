package com.android.thinkive.framework.keyboard2;

import android.view.ViewGroup;

/**
 * The keyboard was shown or closed.
 */
public interface OnShowStateChangeListener {
    void onShowStateChanged(ViewGroup keyboardParent, int height, boolean shown);
}
