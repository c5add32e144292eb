/* Stand-in for the vendor session layer (com.evsavel.sdk) that the acs screens use; no source of it is in the project. */
package com.evsavel.sdk.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {

    /** A shown, non-cancelable progress dialog with the message. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
