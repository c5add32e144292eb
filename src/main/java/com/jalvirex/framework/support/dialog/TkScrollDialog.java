package com.jalvirex.framework.support.dialog;

import com.jalvirex.framework.support.R;

/**
 * TkNormalDialog whose content text scrolls, for long texts.
 */
public class TkScrollDialog extends TkNormalDialog {

    public static TkScrollDialog with() {
        TkScrollDialog dialog = new TkScrollDialog();
        dialog.setMargin(37);
        dialog.setOutCancel(false);
        return dialog;
    }

    @Override
    public int onContentLayoutResId() {
        return R.layout.tk_framework_support_scroll_dialog_content;
    }
}
