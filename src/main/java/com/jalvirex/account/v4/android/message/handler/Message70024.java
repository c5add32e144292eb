/*
 * Handles a synchronous message that launches a video authentication plugin. It rejects a call
 * that comes too soon after the last one, requires five string fields, and records whether audio
 * and camera permissions were already held. It then shows a permission description. If permission
 * is granted, it builds a parameter map and starts the plugin with the "video_auth" module and a
 * delegate that forwards each plugin action as message 60051. The reply is built at once and does
 * not wait for the permission outcome.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.common.TKOpenDelegate;
import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;
import com.jalvirex.fxc.open.base.data.OpenPluginOption;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message70024 extends BaseMessageHandler {

    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        // Uses the key "Message70024" with 2000. When ClickUtils reports the call as too fast, the
        // reply is code 1 with a repeated-call message and nothing else runs.
        if (ClickUtils.clickTooFast("Message70024", 2000)) {
            return MessageManager.getInstance(context).buildMessageReturn(1, "重复调用", null);
        }
        // url, suid, device_code, authorization and uniRegFlowNo are checked in this order. The
        // first empty one returns code 0 naming that field, so the later checks are skipped.
        final JSONObject jsonObject = message.getContent();
        final String url = jsonObject.optString("url");
        if (TextUtils.isEmpty(url)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "url不能为空", null);
        }
        String suid = jsonObject.optString("suid");
        if (TextUtils.isEmpty(suid)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "suid不能为空", null);
        }
        String deviceCode = jsonObject.optString("device_code");
        if (TextUtils.isEmpty(deviceCode)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "device_code不能为空", null);
        }
        String authorization = jsonObject.optString("authorization");
        if (TextUtils.isEmpty(authorization)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "authorization不能为空", null);
        }
        String uniRegFlowNo = jsonObject.optString("uniRegFlowNo");
        if (TextUtils.isEmpty(uniRegFlowNo)) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "uniRegFlowNo不能为空", null);
        }

        // The reply array holds one flag: 1 when PermissionTools.hasPowers reports RECORD_AUDIO
        // and CAMERA as held before the description below is shown, otherwise 0.
        JSONArray jsonArray = new JSONArray();
        String[] permissionArray = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA};
        if (PermissionTools.hasPowers(permissionArray, context)) {
            jsonArray.put(1);
        } else {
            jsonArray.put(0);
        }
        // Runs with the incoming message before the permission flow starts, so it happens even if
        // permission is never granted.
        NetWorkRequestCompat.initFromH5Message(message);
        PermissionTools.showPermissionDescription(context,
                permissionArray,
                new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60005")) {
                    @Override
                    public void onGrant() {
                        super.onGrant();
                        // Values are read again from the captured request, and some keys are
                        // renamed: uniRegFlowNo is sent as uni_reg_flow_no, and userToken is sent
                        // as rsa_param. userToken is not checked above, so it becomes "" when
                        // absent because optString defaults to "".
                        final HashMap<String, String> param = new HashMap<>();
                        param.put("authorization", jsonObject.optString("authorization"));
                        param.put("uni_reg_flow_no", jsonObject.optString("uniRegFlowNo"));
                        param.put("suid", jsonObject.optString("suid"));
                        param.put("device_code", jsonObject.optString("device_code"));
                        param.put("rsa_param", jsonObject.optString("userToken"));
                        OpenPluginOption pluginOption = new OpenPluginOption();
                        //视频认证
                        pluginOption.setModuleName("video_auth");
                        // The delegate is set on TKOpenPluginManager before start. Each action it
                        // receives is wrapped as {error_no "0", actionType, params} and sent as
                        // message 60051.
                        TKOpenPluginManager.setDelegate(new TKOpenDelegate() {
                            @Override
                            public void onStartAction(Context context, String actionType, JSONObject params) {
                                JSONObject jsonObject1 = new JSONObject();
                                try {
                                    jsonObject1.put("error_no", "0");
                                    jsonObject1.put("actionType", actionType);
                                    jsonObject1.put("params", params);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AppMessage appMessage = new AppMessage(60051, jsonObject1);
                                MessageManager.getInstance(context).sendMessage(appMessage);
                            }
                        }
                        );
                        TKOpenPluginManager.start(context,
                                url,
                                pluginOption,
                                "fxcAccountInfo",
                                param);
                    }
                });

        // Code 1 returns straight away, so the caller learns only the permission flag, not whether
        // the plugin started.
        return MessageManager.getInstance(context).buildMessageReturn(
                1, null, jsonArray);
    }
}
