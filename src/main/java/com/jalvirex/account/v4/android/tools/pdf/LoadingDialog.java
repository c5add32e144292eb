package com.jalvirex.account.v4.android.tools.pdf;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The viewers' loading dialog while a document downloads.
 */
public class LoadingDialog {

    public static ProgressDialog show(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }
}
