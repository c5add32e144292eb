package com.android.thinkive.framework.keyboard2;

import android.text.Editable;

/**
 * Sees each key before the keyboard handles it.
 */
public interface OnKeyCodeInterceptor {
    /**
     * @return true when the key is handled here, and the keyboard does nothing more with it
     */
    boolean onKeyInterceptor(int keyXmlId, int keyCode, Editable editable, int selectionStart, int selectionEnd);
}
