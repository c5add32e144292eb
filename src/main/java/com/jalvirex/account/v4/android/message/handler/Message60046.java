/*
 * Asks for any set of permissions named in a "|"-separated list and reports the outcome
 * asynchronously under 60047. A grant sends isGrant "1". A denial, or the negative button on the
 * explanation dialog, sends isGrant "0" with the denied permissions in deniedList. The synchronous
 * reply is code 1 before the user answers.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message60046 extends BaseMessageHandler {

    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        String permission = appMessage.getContent().optString("permissions");
        // The pipe is escaped because split takes a regular expression. For example,
        // "android.permission.CAMERA|android.permission.RECORD_AUDIO" gives two entries.
        String[] permissions = permission.split("\\|");
        // deniedTip is the text shown on denial; without it, the common denial text from the
        // resources is used.
        String desciption = appMessage.getContent().optString("deniedTip",ResourceUtil.getString(context,"TK_PERMISSION_DENIED_COMMON"));//权限被拒绝提示
        if(permissions.length < 1){
            return MessageManager.getInstance().buildMessageReturn(-6004601,"权限格式不正确", null);
        }
        PermissionTools.showPermissionDescription(context, permissions, new AbsPermissionCallback(context, desciption) {
            @Override
            public void onGrant() {
                JSONObject result = new JSONObject();
                try {
                    result.put("isGrant","1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                returnMessageResultAsync(result,60047);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                // The base class's denial handling runs before the result is sent.
                super.onDenied(deniedPermissions);
                JSONObject result = new JSONObject();
                try {
                    result.put("isGrant","0");
                    // Denied permission names are sent as a JSON array of strings.
                    JSONArray deniedList = new JSONArray(deniedPermissions);
                    result.put("deniedList",deniedList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                returnMessageResultAsync(result,60047);
            }
        }, new PermissionTools.PermissionDialogListener() {
            @Override
            public void onClickPositive(List<String> deniedPermissions) {

            }

            @Override
            public void onClickNegative(List<String> deniedPermissions) {
                JSONObject result = new JSONObject();
                try {
                    result.put("isGrant","0");
                    JSONArray deniedList = new JSONArray(deniedPermissions);
                    result.put("deniedList",deniedList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                returnMessageResultAsync(result,60047);
            }
        });
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

}
