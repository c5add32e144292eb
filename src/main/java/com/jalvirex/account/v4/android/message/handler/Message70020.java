/*
 * Reports phone-state permission to the H5 page and, on SDK 28 and below, asks for
 * READ_PHONE_STATE. The reply is a one-element array: 1 when the permission is held or the SDK is
 * above 28, otherwise 0.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONArray;

/**
 * 开始权限申请，仅申请手机状态权限
 */
public class Message70020 extends BaseMessageHandler {

    @Override
    public String handlerMessageSync(final Context context, final AppMessage appMessage) {
        JSONArray array = new JSONArray();
        String resultMessage = "";
        /**1、检测权限**/
        final String[] permission2 = new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
        // Example: on SDK 30 the value is 1 even without the permission, and no request is made.
        // On SDK 28 without it the value is 0, and the request follows.
        if (PermissionTools.hasPowers(permission2, context) || Build.VERSION.SDK_INT > 28) {
            array.put(1);
        } else {
            array.put(0);
        }
        if (Build.VERSION.SDK_INT <= 28) {
            // The request is posted to the initializer's handler, so the permission prompt runs
            // after this method has returned its reply.
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PermissionTools.showPermissionDescription(context, permission2, new AbsPermissionCallback(context,
                            ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60013")) {
                        @Override
                        public void onGrant() {
                            // Granting triggers only the base callback's behaviour.
                            super.onGrant();

                        }
                    });
                }
            });
        }
        resultMessage = MessageManager.getInstance(context).buildMessageReturn(1, null, array);
        return resultMessage;
    }
}
