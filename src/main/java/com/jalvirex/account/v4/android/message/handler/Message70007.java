/*
 * Opens bank card scanning for the H5 page once camera permission is granted, handing the page's
 * username to BankScanActivity as the "username" extra. The reply is built at once and only says
 * whether camera permission was already held, as 1 or 0 in a one-element array. The scan screen
 * starts later, from the permission callback.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.account.v4.android.ui.BankScanActivity;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 唤起银行卡拍照识别
 */
public class Message70007 extends BaseMessageHandler{

    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        JSONObject obj = appMessage.getContent();
        final String username = obj.optString("username");

        JSONArray array = new JSONArray();
        /**1、检测权限**/
        String[] permission1 = new String[]{
                Manifest.permission.CAMERA,
        };
        // This is checked before the request is shown, so a user who grants permission now still
        // gets 0 in this reply.
        if(PermissionTools.hasPowers(permission1,context)){
            array.put(1);
        }else{
            array.put(0);
        }
        PermissionTools.showPermissionDescription(context, permission1, new AbsPermissionCallback(context,
                ResourceUtil.getString(context,"TK_PERMISSION_DENIED_60037")) {
            @Override
            public void onGrant() {
                // The intent is built only inside the grant callback, so the scan screen never
                // opens when permission is refused.
                super.onGrant();
                Intent intent = new Intent(context, BankScanActivity.class);
                intent.putExtra("username",username);
                context.startActivity(intent);
            }
        });
        String resultMessage = MessageManager.getInstance(context).buildMessageReturn(1, null, array);
        return resultMessage;
    }
}
