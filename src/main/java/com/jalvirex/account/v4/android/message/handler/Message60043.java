/*
 * Reports at once which of five permission areas the app holds: storage, camera, microphone,
 * location and phone state. Each is written as "0" when granted or "1" when not, in one JSON
 * object. That object is wrapped in a one-element array and returned with code 1 and "调用成功".
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.grand.PermissionsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message60043 implements IMessageHandler {
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        // Storage permission is the one reported under photoAuthStatus.
        boolean isPermissionPhoto = PermissionsManager.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);//存储权限
        boolean isPermissionCamera = PermissionsManager.getInstance().hasPermission(context, Manifest.permission.CAMERA);//相机权限
        boolean isPermissionAudio = PermissionsManager.getInstance().hasPermission(context, Manifest.permission.RECORD_AUDIO);//麦克风权限
        // Location counts as granted only when both coarse and fine location are held. For
        // example, coarse alone gives locationAuthStatus "1".
        boolean isPermissionLocation = PermissionsManager.getInstance().hasAllPermissions(context,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});//地理位置权限
        boolean isPermissionPhoneState = PermissionsManager.getInstance().hasPermission(context, Manifest.permission.READ_PHONE_STATE);//电话状态权限

        JSONArray result = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            json.put("photoAuthStatus", isPermissionPhoto ? "0" : "1");
            //照片访问权限状态
            json.put("cameraAuthStatus", isPermissionCamera ? "0" : "1");
            //相机访问权限状态
            json.put("microphoneAuthStatus", isPermissionAudio ? "0" : "1");
            //麦克风访问权限状态
            json.put("locationAuthStatus", isPermissionLocation ? "0" : "1");//地理位置访问权限状态
            json.put("phoneStateAuthStatus", isPermissionPhoneState ? "0" : "1");//电话状态访问权限状态
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The object is added even if a put failed, so the caller may get fewer keys than
        // expected.
        result.put(json);
        return MessageManager.getInstance(context).buildMessageReturn(1, "调用成功", result);
    }
}
