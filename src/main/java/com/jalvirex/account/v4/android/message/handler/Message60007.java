/*
 * Runs a face liveness check and returns its result to the page. It replies at once with whether
 * audio and camera permissions are held. Once they are granted, it launches the liveness activity
 * with size, volume, colour, action group, headers, extra parameters and an optional prompt audio
 * file. The activity's result becomes a JSON reply, with image and video files read and
 * base64-encoded. That reply is sent as message 60055, and a statistics event is logged. The
 * instance fields carry actionGroup, requestHeaders and the extParams JSON from handlerMessageSync
 * into the callbacks and createEventParams, and extParams is parsed on first use.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.android.thinkive.framework.util.EncryptUtil;
import com.android.thinkive.framework.util.Log;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.common.StatisticEvent;
import com.jalvirex.fxc.open.base.common.TKStatisticEventHelper;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;
import com.jalvirex.fxc.open.base.tools.Base64Utils;
import com.jalvirex.fxc.open.base.tools.ClickUtils;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message60007 extends BaseMessageHandler {
    private static final String TAG = "Message60007";
    /**
     * Parsed from extParamsJson by parseExtParams the first time it is needed, then reused.
     * createEventParams later writes error and request keys into this same map object.
     */
    private HashMap<String, String> extParams;
    private String requestHeaders;
    private String actionGroup;
    private String extParamsJson;

    @Override
    public String handlerMessageSync(final Context context, AppMessage appMessage) {
        // A second call within 2000 ms under the "Message60007" key is answered with code 1 and a
        // repeat-call text, with no permission prompt.
        if (ClickUtils.clickTooFast("Message60007", 2000)) {
            return MessageManager.getInstance(context).buildMessageReturn(1, "重复调用", null);
        }
        JSONObject contentJson = appMessage.getContent();
        String isNeedRecord = contentJson.optString("isNeedRecord", "0");
        String moduleName = contentJson.optString("moduleName", "open");//模块名称
        final int videoWidth = contentJson.optInt("videoWidth", 480);
        final int videoHeight = contentJson.optInt("videoHeight", 640);
        this.actionGroup = contentJson.optString("actionGroup", "0");
        final int defaultVolume = contentJson.optInt("defaultVolume", 70);
        final String mainColor = contentJson.optString("mainColor");//主色调
        // optString gives "" when the key is absent, and parseExtParams then yields an empty map.
        this.extParamsJson = contentJson.optString("extParams");
        this.requestHeaders = contentJson.optString("requestHeaders");
        final String prepareTip = contentJson.optString("prepareTip");//准备页面提示语
        // The fallback is null rather than "", so an absent key skips decoding. Only non-empty
        // base64 audio is written to a cache file, and a failed write leaves the path null.
        final String prepareTipAudioBase64 = contentJson.optString("prepareTipAudio", null);
        String prepareTipAudioPath = TextUtils.isEmpty(prepareTipAudioBase64) ? null : writeAudioToFile(context, prepareTipAudioBase64);
        String version = appMessage.getContent().optString("version", "3.0");
        JSONArray array = new JSONArray();
        String[] powers = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
        };

        // The array holds 1 if both permissions were held when the call arrived, otherwise 0. It
        // reports the state before the prompt.
        if (PermissionTools.hasPowers(powers, context)) {
            array.put(1);
        } else {
            array.put(0);
        }

        final String prepareTipAudio = prepareTipAudioPath;

        PermissionTools.showPermissionDescription(context, powers, new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60007")) {
            @Override
            public void onGrant() {
                super.onGrant();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("funcNo", 60059);
                    jsonObject.put("error_no", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //返回h5，权限申请成功
                AppMessage appMessage = new AppMessage(60059, jsonObject);
                MessageManager.getInstance(context).sendMessage(appMessage);
                Intent intent = new Intent();
                intent.setClassName(context,"com.jalvirex.faceliveness.FaceLivenessActivity");
                intent.putExtra("isNeedRecord", isNeedRecord);
                intent.putExtra("videoWidth", videoWidth);
                intent.putExtra("videoHeight", videoHeight);
                intent.putExtra("actionGroup", actionGroup);
                intent.putExtra("defaultVolume", defaultVolume);
                intent.putExtra("mainColor", mainColor);
                intent.putExtra("requestHeaders", requestHeaders);
                // Parses extParams here unless createEventParams has already done so. The activity
                // receives the map built from the caller's extParams JSON.
                if (extParams == null) {
                    extParams = parseExtParams();
                }
                intent.putExtra("extParams", extParams);
                intent.putExtra("prepareTip", prepareTip);
                intent.putExtra("prepareTipAudio", prepareTipAudio);
                // ActivityHelper receives request code 666 for this launch. The callback builds
                // the reply o for either outcome and always sends it as message 60055.
                ActivityHelper.startActivityForResult(context, intent, 666, new ActivityHelper.ActivityCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        Log.d("on FaceLivenessActivity Result : " + resultCode);
                        JSONObject o = new JSONObject();
                        if (resultCode == Activity.RESULT_OK) {
                            try {
                                // If any file cannot be opened or read, the catch sets error_no to
                                // "-1" and adds error_info. Keys already put, such as base64, stay
                                // in the reply.
                                String faceImage = data.getStringExtra("faceImage");
                                ArrayList<String> actionImage = data.getStringArrayListExtra("actionImage");
                                String videoPath = data.getStringExtra("videoPath");
                                ArrayList<String> faceImageSign = data.getStringArrayListExtra("faceImageSign");
                                long startTime = data.getLongExtra("startTime", 0);
                                long videoLength = data.getLongExtra("videoLength", 0);

                                o.put("error_no", "0");
                                o.put("base64", "data:image/jpg;base64," + Base64Utils.getBase64FromInputStream(new FileInputStream(faceImage)));
                                if (!TextUtils.isEmpty(videoPath)) {
                                    o.put("videoBase64", "data:video/mp4;base64," + Base64Utils.getBase64FromInputStream(new FileInputStream(videoPath)));
                                    // start_time is the millisecond timestamp formatted in local
                                    // time as "yyyy-MM-dd HH:mm:ss", or "0" when it is not
                                    // positive. video_length is in whole seconds, e.g. 12500 ms
                                    // becomes 12.
                                    o.put("start_time", startTime > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTime)) : "0");
                                    o.put("video_length", videoLength > 0 ? videoLength / 1000 : 0);
                                }

                                // Action images are encoded in list order and joined with "|". For
                                // example, three paths give "A|B|C" with no trailing separator.
                                if (actionImage != null && actionImage.size() > 0) {
                                    StringBuffer sb = new StringBuffer();
                                    for (int i = 0; i < actionImage.size(); i++) {
                                        sb.append(Base64Utils.getBase64FromInputStream(new FileInputStream(actionImage.get(i))));
                                        if (i < actionImage.size() - 1) {
                                            sb.append("|");
                                        }
                                    }
                                    o.put("actionBase64", sb.toString());
                                }

                                // The first signature goes to base64Sign, and the remaining ones,
                                // in order, fill actionBase64Signs. With a single signature that
                                // array is empty.
                                if (faceImageSign != null && faceImageSign.size() > 0) {
                                    o.put("base64Sign", faceImageSign.get(0));
                                    JSONArray jsonArray = new JSONArray();
                                    if (faceImageSign.size() > 1) {
                                        for (int i = 1; i < faceImageSign.size(); i++) {
                                            jsonArray.put(faceImageSign.get(i));
                                        }
                                    }
                                    o.put("actionBase64Signs", jsonArray);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    o.put("error_no", "-1");
                                    o.put("error_info", "人脸识别失败");
                                } catch (JSONException ignored) {
                                }
                            }

                            // Logged with code "0" for every RESULT_OK result.
                            TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.TK_LIVE_DETECT_RESULT, createEventParams("0", "活体检测完成"));
                        } else {
                            try {
                                // A missing error_no becomes "-1" and a missing error_info becomes
                                // the default failure text. The event is skipped only when the
                                // activity itself returned "-1", so a null errorNo is still logged
                                // with a null code.
                                String errorNo = data.getStringExtra("error_no");
                                String subErrorNo = data.getStringExtra("sub_error_no");
                                String errorInfo = data.getStringExtra("error_info");

                                o.put("error_no", TextUtils.isEmpty(errorNo) ? "-1" : errorNo);
                                o.put("sub_error_no", subErrorNo);
                                o.put("error_info", TextUtils.isEmpty(errorInfo) ? "人脸识别失败" : errorInfo);

                                if (!"-1".equals(errorNo)) {
                                    TKStatisticEventHelper.getInstance().onEvent(StatisticEvent.TK_LIVE_DETECT_RESULT, createEventParams(errorNo, errorInfo));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        returnMessageResultAsync(o, 60055);
                    }
                });
            }
        });
        return MessageManager.getInstance(context).buildMessageReturn(1, null, array);
    }

    /**
     * Puts errorNo, event_err, requestHeaders and actionGroup into the shared extParams map and
     * returns that map. Each event overwrites the previous values in the same object.
     */
    @NonNull
    private Map<String, String> createEventParams(String errorNo, String errorInfo) {
        if (extParams == null) {
            extParams = parseExtParams();
        }
        if (extParams != null) {
            extParams.put("errorNo", errorNo);
            extParams.put("event_err", errorInfo);
            extParams.put("requestHeaders", requestHeaders);
            extParams.put("actionGroup", actionGroup);
        }
        return extParams;
    }

    /**
     * Builds a String map from the top-level keys of extParamsJson, using optString for each
     * value. Empty text gives an empty map, and JSON that fails to parse is printed and also gives
     * an empty map.
     */
    private HashMap<String, String> parseExtParams() {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(extParamsJson)) {
            try {
                JSONObject jsonObject = new JSONObject(extParamsJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jsonObject.optString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Names the cache file by the MD5 of the base64 text, so the same audio always maps to the
     * same file. The file is rewritten only when it is missing or its length differs from the
     * decoded bytes. Any failure returns null.
     */
    private String writeAudioToFile(Context context, String base64Audio) {
        try {
            String fileName = EncryptUtil.encryptToMD5(base64Audio);
            byte[] buffer = Base64.decode(base64Audio, Base64.NO_WRAP);
            File file = new File(context.getCacheDir(), fileName);
            if (!file.exists() || file.length() != buffer.length) {
                FileOutputStream out = new FileOutputStream(file);
                out.write(buffer);
                out.flush();
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
