package com.jalvirex.adf.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The "please wait" dialog (obfuscated adf name of LoadingDialog): a() closes it; a(title,
 * message, listener) tells the user a message with an OK button.
 */
public class a_2 extends LoadingDialog {

    private final Context context;

    public a_2(Context context) {
        super(context);
        this.context = context;
    }

    public void a() {
        close();
    }

    public void a(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener).show();
    }
}
