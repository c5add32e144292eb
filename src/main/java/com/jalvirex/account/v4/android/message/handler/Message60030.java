/*
 * Launches video recording from an H5 message. It reads the recording, face-check and upload
 * options from the message content, filling defaults where keys are missing. It works out the
 * module name, sets up network request state from the message, and then asks for camera and
 * microphone permission. Once permission is granted, it starts the recording activity with every
 * option passed as an intent extra. The synchronous reply is code 1 straight away, and the
 * activity's own result comes back later under request code 60031.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.common.BaseConstant;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

/**
 * 视频录制
 *
 */
public class Message60030 extends BaseMessageHandler {
    /**
     * Doubles as the debounce key for ClickUtils, so this handler's 2000 ms window is tracked
     * apart from other handlers.
     */
    private static final String TAG = "Message60030";

    @Override
    public String handlerMessageSync(Context context, AppMessage appMessage) {
        //防重复点击
        if (ClickUtils.clickTooFast(TAG, 2000)) {
            // A call within 2000 ms of the previous one is rejected but still answers with code 1,
            // so the caller can tell it apart only by the message text "重复调用".
            return MessageManager.getInstance(context).buildMessageReturn(1, "重复调用", null);
        }

        JSONObject content = appMessage.getContent();
        // Both limits are forwarded unchanged; nothing here checks that shortestTime is not above
        // longestTime.
        final int shortestTime = content.optInt("shortestTime", 10);
        final int longestTime = content.optInt("longestTime", 20);
        final String readString = content.optString("readString");
        final String readHtmlString = content.optString("readHtmlString");
        final String longReadString = content.optString("longReadString");
        final int videoWidth = content.optInt("videoWidth", 480);
        final int videoHeight = content.optInt("videoHeight", 640);
        // resultType and takeType are kept as strings ("1" and "0" by default) while the counts
        // are ints, so the activity must read each extra with the matching typed getter.
        final String resultType = content.optString("resultType", "1");
        final int faceDetectInterval = content.optInt("faceDetectInterval", 2);
        final int maxFailureCountPerFaceDetect = content.optInt("maxFailureCountPerFaceDetect", 5);
        final int maxFailureCountPerFaceCompare = content.optInt("maxFailureCountPerFaceCompare", 3);
        final String faceDetectFuncNo = content.optString("faceDetectFuncNo");
        final String faceDetectCompositeFuncNo = content.optString("faceDetectCompositeFuncNo");
        final String uploadTipString = content.optString("uploadTipString");
        final int isRejectToH5 = content.optInt("isRejectToH5", 0); //是否允许跳转H5
        final int totalFaceDetectFailureCount = content.optInt("totalFaceDetectFailureCount", 3); //facedetect错误总次数上限
        final int totalFaceCompareFailureCount = content.optInt("totalFaceCompareFailureCount", 3); //facecompare错误总次数上限
        // The null fallback means the "serverUrl" extra is null when "url" is absent, rather than
        // an empty string. The key is renamed from "url" to "serverUrl" when it is passed on.
        final String serverUrl = content.optString("url", null);
        final String mainColor = content.optString("mainColor"); //主色调
        final String takeType = content.optString("takeType", "0"); //0:静默1：非静默
        final String requestHeaders = content.optString("requestHeaders");//上传视频之前后台请求时添加到头部的header
        final String prepareWords = content.optString("prepareWords");//录制大字版的文案
        // Defaults to BaseConstant.OPEN_MODEL_NAME when the content has no moduleName.
        String moduleName = content.optString("moduleName", BaseConstant.OPEN_MODEL_NAME);

        // A non-empty target module on the message takes priority over the moduleName in the
        // content.
        if (!TextUtils.isEmpty(appMessage.getTargetModule()))
            moduleName = appMessage.getTargetModule();
        // Runs before the permission prompt, so the network setup taken from this message is
        // already in place when the activity starts.
        NetWorkRequestCompat.initFromH5Message(appMessage);

        // moduleName is reassigned above, so the anonymous callback needs this copy that never
        // changes.
        final String finalModuleName = moduleName;
        PermissionTools.showPermissionDescription(context,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60030")) {
                    @Override
                    public void onGrant() {
                        Intent intent = new Intent();
                        // The activity is named by a string, so renaming or moving it fails only
                        // at run time, not at compile time.
                        intent.setClassName(context, "com.jalvirex.account.v4.mobile.account.activitys.RecordVideoActivity");
                        //指定模块名，如果模块未启动，会自动启动此模块
                        intent.putExtra("moduleName", finalModuleName);
                        // Extra keys must match exactly what RecordVideoActivity reads; the
                        // defaults above apply only on this side.
                        intent.putExtra("longestTime", longestTime);
                        intent.putExtra("shortestTime", shortestTime);
                        intent.putExtra("readString", readString);
                        intent.putExtra("readHtmlString", readHtmlString);
                        intent.putExtra("longReadString", longReadString);
                        intent.putExtra("videoWidth", videoWidth);
                        intent.putExtra("videoHeight", videoHeight);
                        intent.putExtra("resultType", resultType);
                        intent.putExtra("serverUrl", serverUrl);
                        intent.putExtra("faceDetectFuncNo", faceDetectFuncNo);
                        intent.putExtra("faceDetectCompositeFuncNo", faceDetectCompositeFuncNo);
                        intent.putExtra("faceDetectInterval", faceDetectInterval);
                        intent.putExtra("uploadTipString", uploadTipString);
                        intent.putExtra("maxFailureCountPerFaceDetect", maxFailureCountPerFaceDetect);
                        intent.putExtra("maxFailureCountPerFaceCompare", maxFailureCountPerFaceCompare);
                        intent.putExtra("totalFaceDetectFailureCount", totalFaceDetectFailureCount);
                        intent.putExtra("totalFaceCompareFailureCount", totalFaceCompareFailureCount);
                        intent.putExtra("isRejectToH5", isRejectToH5);
                        intent.putExtra("mainColor", mainColor);
                        intent.putExtra("takeType", takeType);
                        intent.putExtra("requestHeaders", requestHeaders);
                        intent.putExtra("prepareWords", prepareWords);
                        // Request code 60031 tags the activity's result so that it is routed back
                        // as the asynchronous reply to this message.
                        startActivityForCallback(context, intent, 60031);
                    }
                });
        // Returned before the user answers the permission prompt, so code 1 means only that the
        // request was accepted.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
