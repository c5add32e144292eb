/*
 * Starts the one-way video verification screen. It reads question scripts, settings for three
 * speech providers, volumes, face-check failure limits and upload options from the H5 message,
 * applying defaults where given. These are copied as extras onto an intent for SmartVideoActivity.
 * The intent is started under callback code 60027 once camera and microphone permissions are
 * granted, while the call itself returns code 1 at once. Repeat calls within two seconds are
 * turned away.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.NetWorkRequestCompat;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 视频验证
 * </pre>
 */

public class Message60026 extends BaseMessageHandler {

    /**
     * Also serves as the key for the repeat-call throttle.
     */
    private final static String TAG = "Message60026";

    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        // A second call within 2000 ms is answered with code 1 and a repeat-call message, and no
        // screen is opened.
        if (ClickUtils.clickTooFast(Message60026.TAG, 2000)) {
            return MessageManager.getInstance(context).buildMessageReturn(1, "重复调用", null);
        }
        JSONObject params = message.getContent();
        String moduleName;
        // The message's target module wins over a moduleName field in the content; the field is
        // read only when the target is empty or null.
        if (!TextUtils.isEmpty(message.getTargetModule())) {
            moduleName = message.getTargetModule();
        } else {
            moduleName = params.optString("moduleName");
        }
        // Strings read with optString and no fallback become "" when absent, so the activity gets
        // a non-null value for them; this question text is used when none is sent.
        String questionWords = params.optString("questionWords", "请问您是否自愿在我司开户，并同意相关协议吗？请回答是或否");
        String prepareWords = params.optString("prepareWords");
        String endWords = params.optString("endWords");
        String questionJson = params.optString("questionJson");
        String beforeVideoArray = params.optString("beforeVideoArray");
        String questionArray = params.optString("questionArray");
        String afterVideoArray = params.optString("afterVideoArray");
        String errorTipJson = params.optString("errorTipJson");
        String convertWords = params.optString("convertWords");
        String isSuccessShow = params.optString("isSuccessShow");
        // 阿里配置
        String aliYunToken = params.optString("aliYunToken");
        String aliYunKey = params.optString("aliYunKey");
        String aliYunUrl = params.optString("aliYunUrl");
        String aliYunAsrUrl = params.optString("aliYunAsrUrl");
        String aliFontName = params.optString("aliFontName");
        String aliSpeedLevel = params.optString("aliSpeedLevel");
        String aliVocabularyId = params.optString("aliVocabularyId");
        String aliUnifyPostRuleId = params.optString("aliUnifyPostRuleId");
        // 腾讯配置
        String tencentYunAppId = params.optString("tencentYunAppId");
        String tencentYunSecretId = params.optString("tencentYunSecretId");
        String tencentYunSecretKey = params.optString("tencentYunSecretKey");
        // 讯飞配置
        final String iflyTtsParameter = params.optString("iflyTtsParameter");
        final String iflyAsrParameter = params.optString("iflyAsrParameter");
        // Both volumes default to 70 when absent or not a number.
        int deviceMinVolume = params.optInt("deviceMinVolume", 70);
        int defaultVolume = params.optInt("defaultVolume", 70);
        String needPlayBeep = params.optString("needPlayBeep", "0");

        // Defaults when absent: interval 2, per-face-detect failure limit 5, per-compare and
        // per-no-voice limits 3, and each total limit 3; isRejectToH5 below defaults to 0.
        int faceDetectInterval = params.optInt("faceDetectInterval", 2);
        int maxFailureCountPerFaceDetect = params.optInt("maxFailureCountPerFaceDetect", 5);
        int maxFailureCountPerFaceCompare = params.optInt("maxFailureCountPerFaceCompare", 3);
        int maxFailureCountPerAsrNoVoice = params.optInt("maxFailureCountPerAsrNoVoice", 3);
        String faceDetectFuncNo = params.optString("faceDetectFuncNo");
        String faceDetectCompositeFuncNo = params.optString("faceDetectCompositeFuncNo");
        String uploadTipString = params.optString("uploadTipString");
        int isRejectToH5 = params.optInt("isRejectToH5", 0);
        int totalFaceDetectFailureCount = params.optInt("totalFaceDetectFailureCount", 3);
        int totalFaceCompareFailureCount = params.optInt("totalFaceCompareFailureCount", 3);
        int totalNoVoiceFailureCount = params.optInt("totalNoVoiceFailureCount", 3);
        int totalWrongAnswerFailureCount = params.optInt("totalWrongAnswerFailureCount", 3);
        // takeType defaults to "0" and resultType to "1" when absent.
        String takeType = params.optString("takeType", "0");
        String resultType = params.optString("resultType", "1");

        final String requestParam = params.optString("requestParam");
        // Unlike the other strings, url falls back to null, so the activity sees a null extra when
        // no url is sent.
        final String url = params.optString("url", null);
        final String mainColor = params.optString("mainColor");
        //请求头
        final String requestHeaders = params.optString("requestHeaders");

        final String extParams = params.optString("extParams");


        // Done before the permission prompt, so it runs even if permission is later refused.
        NetWorkRequestCompat.initFromH5Message(message);
        // The callback captures the locals read above, none of which changes after being read, so
        // it launches with this call's values.
        AbsPermissionCallback callback = new AbsPermissionCallback(context, ResourceUtil.getString(context,"TK_PERMISSION_DENIED_60026")) {

            @Override
            public void onGrant() {
                Intent intent = new Intent();

                // The activity is named by string, so this module needs no compile-time reference
                // to its class; the name must match the activity declared in the app.
                intent.setClassName(context, "com.jalvirex.onewayvideo.SmartVideoActivity");

                intent.putExtra("moduleName", moduleName);
                intent.putExtra("questionJson", questionJson);
                intent.putExtra("uploadTipString", uploadTipString);
                intent.putExtra("isSuccessShow", isSuccessShow);
                intent.putExtra("requestParam", requestParam);
                intent.putExtra("url", url);

                intent.putExtra("questionWords", questionWords);
                intent.putExtra("prepareWords", prepareWords);
                intent.putExtra("endWords", endWords);
                intent.putExtra("beforeVideoArray", beforeVideoArray);
                intent.putExtra("questionArray", questionArray);
                intent.putExtra("afterVideoArray", afterVideoArray);
                intent.putExtra("errorTipJson", errorTipJson);
                intent.putExtra("convertWords", convertWords);

                //阿里参数
                intent.putExtra("aliYunToken", aliYunToken);
                intent.putExtra("aliYunKey", aliYunKey);
                intent.putExtra("aliYunUrl", aliYunUrl);
                intent.putExtra("aliYunAsrUrl", aliYunAsrUrl);
                intent.putExtra("aliFontName", aliFontName);
                intent.putExtra("aliSpeedLevel", aliSpeedLevel);
                intent.putExtra("aliVocabularyId", aliVocabularyId);
                intent.putExtra("aliUnifyPostRuleId", aliUnifyPostRuleId);

                //腾讯参数
                intent.putExtra("tencentYunAppId", tencentYunAppId);
                intent.putExtra("tencentYunSecretId", tencentYunSecretId);
                intent.putExtra("tencentYunSecretKey", tencentYunSecretKey);

                //讯飞参数
                intent.putExtra("iflyTtsParameter", iflyTtsParameter);
                intent.putExtra("iflyAsrParameter", iflyAsrParameter);

                // These values go in as int extras, so the activity has to read them with
                // getIntExtra, while every other value here goes in as a string.
                intent.putExtra("deviceMinVolume", deviceMinVolume);
                intent.putExtra("defaultVolume", defaultVolume);

                intent.putExtra("needPlayBeep", needPlayBeep);

                intent.putExtra("faceDetectFuncNo", faceDetectFuncNo);
                intent.putExtra("faceDetectCompositeFuncNo", faceDetectCompositeFuncNo);

                intent.putExtra("faceDetectInterval", faceDetectInterval);
                intent.putExtra("uploadTipString", uploadTipString);
                intent.putExtra("maxFailureCountPerFaceDetect", maxFailureCountPerFaceDetect);
                intent.putExtra("maxFailureCountPerFaceCompare", maxFailureCountPerFaceCompare);
                intent.putExtra("maxFailureCountPerAsrNoVoice", maxFailureCountPerAsrNoVoice);
                intent.putExtra("totalFaceDetectFailureCount", totalFaceDetectFailureCount);
                intent.putExtra("totalFaceCompareFailureCount", totalFaceCompareFailureCount);
                intent.putExtra("totalNoVoiceFailureCount", totalNoVoiceFailureCount);
                intent.putExtra("totalWrongAnswerFailureCount", totalWrongAnswerFailureCount);
                intent.putExtra("isRejectToH5", isRejectToH5);
                intent.putExtra("mainColor", mainColor);
                intent.putExtra("takeType", takeType);
                intent.putExtra("resultType", resultType);
                intent.putExtra("requestHeaders", requestHeaders);
                intent.putExtra("extParams", extParams);

                // Started under callback code 60027; any change to this number must be matched
                // wherever that callback is handled.
                startActivityForCallback(context, intent, 60027);
            }
        };
        // Camera and microphone are requested together in one prompt.
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };

        PermissionTools.showPermissionDescription(context, permissions, callback);
        // The reply is sent without waiting for permission or for the video screen.
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }
}
