package com.android.thinkive.framework.keyboard2;

import android.view.View;

import com.android.thinkive.framework.keyboard2.header.BaseKeyHeader;

/**
 * A field bound to the keyboard gained or lost focus.
 */
public interface OnFocusChangeListener {
    void onFocusChange(View view, boolean hasFocus, BaseKeyHeader header);
}
