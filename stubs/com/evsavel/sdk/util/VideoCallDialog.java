/* Stand-in for the vendor session layer (com.evsavel.sdk) that the acs screens use; no source of it is in the project. */
package com.evsavel.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.soltetra.evsavel.main.EvsaVelSDK;

/** The one call dialog: waiting for the agent, or the agent's call to accept or refuse. */
public class VideoCallDialog {

    private static Dialog dialog;

    public static void showWaitingDialog(Activity activity, String who) {
        dismiss();
        ProgressDialog d = new ProgressDialog(activity);
        d.setMessage("正在等待" + who + "接入...");
        d.setCancelable(false);
        dialog = d;
        d.show();
    }

    public static void showCallDialog(Activity activity, final String userId) {
        dismiss();
        final int id = Integer.parseInt(userId);
        dialog = new AlertDialog.Builder(activity).setMessage("坐席 " + userId + " 请求视频通话").setCancelable(false)
                .setPositiveButton("接受", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        EvsaVelSDK.getInstance().acceptVideoCall(id);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        EvsaVelSDK.getInstance().rejectVideoCall(id);
                    }
                }).create();
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
