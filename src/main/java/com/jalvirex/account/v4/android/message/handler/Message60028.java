/*
 * Opens a face-photo capture screen, portrait or landscape as chosen by takeType. It passes the
 * tip texts, preview choice, colour, camera type and module name as extras, under callback code
 * 60029. The launch is posted to the framework handler once camera permission is granted. The call
 * replies with code 1 straight away, and calls within two seconds of the last are refused as
 * repeats.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.account.v4.mobile.account.activitys.FacePhotoActivity;
import com.jalvirex.account.v4.mobile.account.activitys.FacePhotoActivityLandscape;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

public class Message60028 extends BaseMessageHandler {
    /**
     * When set by the constructor, this value is kept. Otherwise each message's own target module
     * is used.
     */
    private String mModuleName;

    /**
     * With this constructor, each message's target module is passed on as moduleName.
     */
    public Message60028() {
    }

    public Message60028(String moduleName) {
        this.mModuleName = moduleName;
    }

    @Override
    public String handlerMessageSync(final Context context, final AppMessage message) {
        // Throttled under a fixed key, so a repeat call within 2000 ms gets code 1 and a
        // repeat-call message.
        if (ClickUtils.clickTooFast("Message60028", 2000)) {
            return MessageManager.getInstance(context).buildMessageReturn(1, "重复调用", null);
        }
        final JSONObject params = message.getContent();
        final String moduleName = mModuleName != null ? mModuleName : message.getTargetModule();
        // Only "1" selects FacePhotoActivityLandscape; "0", the default, and any other value
        // select FacePhotoActivity.
        final String takeType = params.optString("takeType", "0");
        final String takeTip = params.optString("takeTip");
        final String takeTipHtml = params.optString("takeTipHtml");
        // isNeedPreview defaults to "1", and cameraType, read with optInt, is 0 when absent or not
        // a number.
        final String isNeedPreview = params.optString("isNeedPreview", "1");
        final String previewDetailTip = params.optString("previewDetailTip");
        final String mainColor = params.optString("mainColor");
        final int cameraType = params.optInt("cameraType");


        AbsPermissionCallback callback = new AbsPermissionCallback(context, ResourceUtil.getString(context,"TK_PERMISSION_DENIED_60028")) {

            @Override
            public void onGrant() {
                // Posted to the framework handler, so the activity is started after onGrant
                // returns rather than inside it.
                JalvirexInitializer.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent;
                        if ("1".equals(takeType)) {
                            intent = new Intent(context, FacePhotoActivityLandscape.class);
                        } else {
                            intent = new Intent(context, FacePhotoActivity.class);

                        }
                        intent.putExtra("takeType",takeType);
                        intent.putExtra("takeTip",takeTip);
                        intent.putExtra("takeTipHtml",takeTipHtml);
                        intent.putExtra("isNeedPreview",isNeedPreview);
                        intent.putExtra("previewDetailTip",previewDetailTip);
                        intent.putExtra("mainColor",mainColor);
                        intent.putExtra("moduleName",moduleName);
                        intent.putExtra("cameraType",cameraType);
                        startActivityForCallback(context, intent, 60029);
                    }
                });
            }

        };
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        PermissionTools.showPermissionDescription(context, permissions, callback);
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
