package com.jalvirex.adf.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's one "please wait" dialog: the screen that starts a task shows it, and the task's
 * callback closes it through a LoadingDialog of its own.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    private final Context context;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void show(String title, String message, boolean cancelable) {
        close();
        dialog = ProgressDialog.show(context, title, message, true, cancelable);
    }

    public void showWaitDialog(String title, String message, boolean cancelable) {
        show(title, message, cancelable);
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
