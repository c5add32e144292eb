package com.android.thinkive.framework.keyboard2;

/**
 * Each key the keyboard handled, with the text it typed ("" for none), and its closing.
 */
public interface OnKeyboardResultsListener {
    void onKeyboardResults(int keyCode, String keyString);
}
