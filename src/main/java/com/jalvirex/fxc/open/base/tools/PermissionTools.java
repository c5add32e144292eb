package com.jalvirex.fxc.open.base.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalvirex.framework.support.grand.IPermissionCallback;
import com.jalvirex.framework.support.grand.TKPermission;
import com.jalvirex.fxc.open.base.grand.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a screen's permissions one by one, each with its description shown
 * (PermissionDescription); with a dialog listener the user first confirms the request.
 */
public class PermissionTools {

    public interface PermissionDialogListener {
        void onClickPositive(List<String> deniedPermissions);

        void onClickNegative(List<String> deniedPermissions);
    }

    public static boolean hasPowers(String[] powers, Context context) {
        for (String power : powers) {
            if (!TKPermission.isGranted(power, context)) {
                return false;
            }
        }
        return true;
    }

    public static void showPermissionDescription(Context context, String[] powers, IPermissionCallback callback) {
        showPermissionDescription(context, powers, callback, null);
    }

    public static void showPermissionDescription(final Context context, String[] powers,
            final IPermissionCallback callback, final PermissionDialogListener listener) {
        final PermissionDescription.Build build = new PermissionDescription.Build(context).setPermissionCallback(callback);
        final List<String> denied = new ArrayList<>();
        for (String power : powers) {
            String name = PermissionsUtil.getOpenNeedPermissionsName(power);
            build.addPermissionItem(new PermissionDialog.PermissionItem(power, name + "权限使用说明",
                    "用于办理业务时使用" + name + "功能"));
            if (!TKPermission.isGranted(power, context)) {
                denied.add(power);
            }
        }
        if (listener == null || denied.isEmpty()) {
            build.show();
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("需要开启" + PermissionsUtil.getPermissionsNameStr(context, denied) + "权限")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickPositive(denied);
                        build.show();
                    }
                })
                .setNegativeButton("暂不授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickNegative(denied);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
