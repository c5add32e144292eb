package com.android.thinkive.framework.keyboard2;

/**
 * A key of KeyContentView was tapped.
 */
public interface OnClickKeyListener {
    /**
     * @param keyXmlId the keyboard layout (xml id) the key belongs to
     * @param keyCode  the key's code
     */
    void onKeyEvent(Key key, int keyXmlId, int keyCode);
}
