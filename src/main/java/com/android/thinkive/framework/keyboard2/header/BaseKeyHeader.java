/*
 * Defines the common shape of a keyboard header. The constructor calls the subclass's buildView
 * once and keeps the result as the view that getView returns. Subclasses report their own height
 * and any EditText fields they want bound. The manager and source EditText are plain holders set
 * from outside, and bindingKeyboardFocus depends on the manager.
 */
package com.android.thinkive.framework.keyboard2.header;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.android.thinkive.framework.keyboard2.KeyBoardOptions;
import com.android.thinkive.framework.keyboard2.TkKeyboardManager;

public abstract class BaseKeyHeader {

    private TkKeyboardManager mKeyboardManager;
    private EditText mSrcEditText;

    private View parentView;

    public BaseKeyHeader(Context context) {
        // buildView runs here, before the subclass constructor body and field initializers, so it
        // must use its context argument, and any field it assigns must have no initializer or the
        // value is reset.
        parentView = buildView(context);
    }

    public abstract View buildView(Context context);

    public abstract int getHeight();

    public View getView() {
        return parentView;
    }

    public void setKeyboardManager(TkKeyboardManager keyboardManager) {
        this.mKeyboardManager = keyboardManager;
    }

    public TkKeyboardManager getKeyboardManager() {
        return mKeyboardManager;
    }

    public void setSrcEditText(EditText srcEditText) {
        this.mSrcEditText = srcEditText;
    }

    public EditText getSrcEditText() {
        return mSrcEditText;
    }

    public abstract EditText[] onBindingKeyboard();

    /**
     * 绑定键盘焦点
     *
     * @param editText
     */
    public final void bindingKeyboardFocus(EditText editText) {
        // With no manager set, the call is skipped without any error. Otherwise the field is bound
        // with 0, two nulls and isForceGetFocus set to true.
        if (mKeyboardManager != null) {
            KeyBoardOptions options = new KeyBoardOptions();
            options.isForceGetFocus = true;
            mKeyboardManager.bindingKeyboard(editText, 0, null, null, options);
        }
    }
}
