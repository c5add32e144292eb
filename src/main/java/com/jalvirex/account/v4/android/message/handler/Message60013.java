/*
 * Handles an H5 request to start identity-photo capture and recognition. It checks eight required
 * string fields, then asks for storage and camera permissions. Once they are granted, it opens
 * NewIdentityPhotoActivity with the parsed transformer and the raw parameter JSON, under callback
 * code 60050. The synchronous reply carries a permission flag taken before the prompt is shown. A
 * private helper copies an asset file or folder tree out to a file path.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.google.gson.Gson;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.account.v4.mobile.account.activitys.NewIdentityPhotoActivity;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import dalravex.domUtils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取图片识别
 */
public class Message60013 extends BaseMessageHandler {


    /**
     * Both fields are set from the latest call to handlerMessageSync, and the grant callback reads
     * transformer from this field when it fires.
     */
    private Context context;
    private IntentTransformer transformer;

    @Override
    public String handlerMessageSync(Context context, final AppMessage message) {
        this.context = context;
        // A call within 2000 ms of the previous one under this throttle key is answered with code
        // 1 and a repeat-call message, and nothing is launched.
        if (ClickUtils.clickTooFast("Message60002", 2000)) {
            return MessageManager.getInstance(context).buildMessageReturn(1, "重复调用", null);
        }
        final JSONObject params = message.getContent();
        final Gson gson = new Gson();
        // The whole content JSON is mapped onto IntentTransformer before validation, so it is
        // parsed even when a later check rejects the call.
        transformer = gson.fromJson(params.toString(), IntentTransformer.class);
        // Each required field is checked in turn, and the first empty one ends the call with code
        // 0; optString yields "" for a missing key, so missing and empty are treated alike.
        if (TextUtils.isEmpty(params.optString("businessType"))) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "businessType不能为空", null);
        }
        if (TextUtils.isEmpty(params.optString("clientId"))) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "clientId不能为空", null);
        }
        if (TextUtils.isEmpty(params.optString("userToken"))) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "userToken不能为空", null);
        }
        if (TextUtils.isEmpty(params.optString("imgType"))) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "imgType不能为空", null);
        }
        if (TextUtils.isEmpty(params.optString("photoType"))) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "phototype不能为空", null);
        }
        if (TextUtils.isEmpty(params.optString("action"))) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "action不能为空", null);
        }
        if (TextUtils.isEmpty(params.optString("url"))) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "url不能为空", null);
        }
        if (TextUtils.isEmpty(params.optString("moduleName"))) {
            return MessageManager.getInstance(context).buildMessageReturn(0, "moduleName不能为空", null);
        }

        NetWorkRequestCompat.initFromH5Message(message);
        JSONArray jsonArray = new JSONArray();
        // The array gets 1 only if both permissions are already held; holding just one gives 0.
        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (PermissionTools.hasPowers(permission, context)) {
            jsonArray.put(1);
        } else {
            jsonArray.put(0);
        }
        PermissionTools.showPermissionDescription(context, permission, new AbsPermissionCallback(context, ResourceUtil.getString(context,"TK_PERMISSION_DENIED_60013")) {

            @Override
            public void onGrant() {
                super.onGrant();

                Intent intent = new Intent();
                intent.setClass(context, NewIdentityPhotoActivity.class);
                intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                intent.putExtra("params", params.toString());
                startActivityForCallback(context, intent, 60050);
            }

        });
        // Code 1 with a one-element array, [1] or [0], is returned whether or not the activity is
        // later started.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, jsonArray);
    }

    /**
     * 从assets目录中复制整个文件夹内容
     *
     * @param context 上下文
     * @param oldPath String  原文件路径  如：/assets
     * @param newPath String  复制后路径
     */


    private static boolean copyAssetsFiles(Context context, String oldPath, String newPath) {

        // Any exception or error while listing, opening or writing ends the copy with false; files
        // already written are left in place.
        try {
            // AssetManager.list returns an empty array for a path that is a file, which is how a
            // file is told apart from a folder here.
            String[] fileNames = context.getResources().getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {

                //递归方式
                for (String fileName : fileNames) {
                    // Child asset paths are joined without a leading slash: oldPath "" or "/" with
                    // "a.png" gives "a.png", while "web/" and "web" both give "web/a.png"; the
                    // target path always gets "/" plus the name.
                    copyAssetsFiles(context, oldPath.equals("") || oldPath.equals("/") ? fileName : (oldPath.endsWith("/") ? oldPath + fileName : oldPath + "/" + fileName), newPath + "/" + fileName);
                }

            } else {

                File file = new File(newPath);
                if (file.getParentFile().mkdirs()) LogUtils.e("mkdir failed");
                InputStream is = context.getResources().getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                // Copies in 1024-byte chunks until read returns -1, writing only the bytes
                // actually read in each pass.
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                }
                fos.flush();
                fos.close();
                is.close();


            }
            return true;
        } catch (Throwable e) {

            LogUtils.e("Copy File Failed!");
            return false;

        }


    }

}
