package com.android.thinkive.framework.compatible;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "please wait" dialog a screen shows while a task runs.
 */
public class DialogFrame {

    private final Context mContext;
    private ProgressDialog mWaitDialog;

    public DialogFrame(Context context) {
        mContext = context;
    }

    public void waitDialog(String title, String message, boolean cancelable) {
        unWaitDialog();
        mWaitDialog = ProgressDialog.show(mContext, title, message, true, cancelable);
    }

    public void unWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
        mWaitDialog = null;
    }
}
