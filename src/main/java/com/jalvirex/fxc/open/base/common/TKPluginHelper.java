/*
 * Launches camera-based plugin screens from a host activity and returns each outcome to the caller
 * as a map of strings; the screens cover scripted and read-aloud video recording, liveness checks
 * and two-way video witnessing. Each of the seven static factories returns a fluent builder that
 * only stores settings until start is called. start rejects a null callback, moves to the main
 * thread and shows a permission description for the camera, plus the microphone for every builder
 * except face liveness. Five builders register a one-shot listener under a fresh callbackId and
 * pass that id to the screen. Face liveness reads an activity result and encodes the returned
 * files as Base64, and the witness builder picks its screen from videoType.
 */
package com.jalvirex.fxc.open.base.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.TkCallbackManager;
import com.android.thinkive.framework.util.FlowNoGenerater;
import com.android.thinkive.framework.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.fxc.open.base.tools.ActivityHelper;
import com.jalvirex.fxc.open.base.tools.Base64Utils;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件入口的统一帮助类，通过各Builder设定参数后启动对应的插件界面
 */
public class TKPluginHelper {

    private static final String TAG = "TKPluginHelper";

    /**
     * Each factory returns a new builder bound to the given activity, and settings live only in
     * that builder's fields, so two builders never share configuration. The activity is used later
     * to look up the permission-denied text, to show the permission description, to run work on
     * the UI thread and to start the plugin screen, so it should still be alive when start is
     * called.
     */
    public static VideoRecordAutoBuilder videoRecordAuto(@NonNull Activity activity) {
        return new VideoRecordAutoBuilder(activity);
    }

    public static TchatVideoRecordAutoBuilder tchatVideoRecordAuto(@NonNull Activity activity) {
        return new TchatVideoRecordAutoBuilder(activity);
    }

    public static VideoRecordSelfBuilder videoRecordSelf(@NonNull Activity activity) {
        return new VideoRecordSelfBuilder(activity);
    }

    public static TchatFaceLivenessBuilder tchatFaceLiveness(@NonNull Activity activity) {
        return new TchatFaceLivenessBuilder(activity);
    }

    public static TchatVhVideoRecordAutoBuilder tchatVhVideoRecordAuto(@NonNull Activity activity) {
        return new TchatVhVideoRecordAutoBuilder(activity);
    }

    public static FaceLivenessBuilder faceLiveness(@NonNull Activity activity) {
        return new FaceLivenessBuilder(activity);
    }

    public static TwoWayVideoWitnessBuilder twoWayVideoWitness(@NonNull Activity activity) {
        return new TwoWayVideoWitnessBuilder(activity);
    }


    /**
     * 阿里智能问答设定所有参数
     */
    public static class VideoRecordAutoBuilder {
        /**
         * Both volume values default to 70 and reach the screen as int extras exactly as set.
         * Nothing in this builder clamps them to a range, so any int the caller passes is
         * forwarded unchanged.
         */
        private int defaultVolume = 70;
        private int deviceMinVolume = 70;
        private String prepareWords;
        private String endWords;
        private String beforeVideoArray;
        private String questionArray;
        private String afterVideoArray;
        private String errorTipJson;
        /**
         * Defaults to the string "1" and is forwarded as a String extra. VideoRecordSelfBuilder's
         * resultType starts as null instead, so an unset value sends "1" here but null there.
         */
        private String resultType = "1";
        /**
         * Chooses between the portrait activity and its Lan variant when the Intent is built. Like
         * every field here, it is read inside the posted Runnable and not at start, so a change
         * made after start but before permission is granted still decides which screen opens.
         */
        private boolean landscape = false;
        private int videoWidth;
        private int videoHeight;
        private String mainColor;
        private String questionJson;
        private int faceDetectInterval;
        private String url;
        private String faceDetectFuncNo;
        private String faceDetectCompositeFuncNo;
        private String uploadTipString;
        /**
         * The max* limits default to 5 for face detection and 3 for the other checks, and every
         * total* limit defaults to 3. Each limit goes into an int extra named exactly like its
         * field, and values of zero or below pass through untouched.
         */
        private int maxFailureCountPerFaceDetect = 5;
        private int maxFailureCountPerFaceCompare = 3;
        private int maxFailureCountPerAsrNoVoice = 3;
        private int totalFaceDetectFailureCount = 3;
        private int totalFaceCompareFailureCount = 3;
        private int totalNoVoiceFailureCount = 3;
        private int totalWrongAnswerFailureCount = 3;
        private String isSuccessShow;

        /**
         * The ali*, tencentYun* and ifly* strings are opaque pass-through settings. None of them
         * is read or checked here, and each is put into the Intent under its own field name. An
         * unset one is still added with a null value, so the receiving side finds the key but no
         * text.
         */
        private String aliYunToken;// 阿里云token
        private String aliYunKey;
        private String aliYunUrl;
        private String aliYunAsrUrl;
        private String aliFontName;
        private String aliSpeedLevel;
        private String aliVocabularyId;
        private String aliUnifyPostRuleId;

        private String tencentYunAppId;
        private String tencentYunSecretId;
        private String tencentYunSecretKey;

        private String iflyTtsParameter;
        private String iflyAsrParameter;

        private int isRejectToH5 = 0; // 0 : 关闭功能 1: 开启功能，默认为关闭
        /**
         * Held as a JSONObject and flattened with toString only at launch. When it is null, no
         * requestHeaders extra is added at all, which keeps "not set" apart from an empty object
         * sent as "{}".
         */
        private JSONObject requestHeaders;

        /**
         * The host activity, fixed at construction. It is final, so the permission prompt, the
         * resource lookup and startActivity all use the same instance.
         */
        private final Activity mActivity;

        public VideoRecordAutoBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        /**
         * Every setter in this builder stores its argument and returns this builder, so calls can
         * be chained in any order and a repeated call overwrites the earlier value. Nothing is
         * validated when a value is set, because the values are only read while the Intent is
         * assembled after permission is granted.
         */
        public VideoRecordAutoBuilder aliYunToken(String aliYunToken) {
            this.aliYunToken = aliYunToken;
            return this;
        }

        public VideoRecordAutoBuilder aliYunKey(String aliYunKey) {
            this.aliYunKey = aliYunKey;
            return this;
        }

        public VideoRecordAutoBuilder aliYunUrl(String aliYunUrl) {
            this.aliYunUrl = aliYunUrl;
            return this;
        }

        /**
         * 语音识别地址
         */
        public VideoRecordAutoBuilder aliYunAsrUrl(String aliYunAsrUrl) {
            this.aliYunAsrUrl = aliYunAsrUrl;
            return this;
        }

        public VideoRecordAutoBuilder aliFontName(String aliFontName) {
            this.aliFontName = aliFontName;
            return this;
        }

        public VideoRecordAutoBuilder aliSpeedLevel(String aliSpeedLevel) {
            this.aliSpeedLevel = aliSpeedLevel;
            return this;
        }

        public VideoRecordAutoBuilder aliVocabularyId(String aliVocabularyId) {
            this.aliVocabularyId = aliVocabularyId;
            return this;
        }

        public VideoRecordAutoBuilder aliUnifyPostRuleId(String aliUnifyPostRuleId) {
            this.aliUnifyPostRuleId = aliUnifyPostRuleId;
            return this;
        }

        public VideoRecordAutoBuilder tencentYunAppId(String tencentYunAppId) {
            this.tencentYunAppId = tencentYunAppId;
            return this;
        }

        public VideoRecordAutoBuilder tencentYunSecretId(String tencentYunSecretId) {
            this.tencentYunSecretId = tencentYunSecretId;
            return this;
        }

        public VideoRecordAutoBuilder tencentYunSecretKey(String tencentYunSecretKey) {
            this.tencentYunSecretKey = tencentYunSecretKey;
            return this;
        }

        public VideoRecordAutoBuilder iflyTtsParameter(String iflyTtsParameter) {
            this.iflyTtsParameter = iflyTtsParameter;
            return this;
        }

        public VideoRecordAutoBuilder iflyAsrParameter(String iflyAsrParameter) {
            this.iflyAsrParameter = iflyAsrParameter;
            return this;
        }

        public VideoRecordAutoBuilder defaultVolume(int defaultVolume) {
            this.defaultVolume = defaultVolume;
            return this;
        }

        public VideoRecordAutoBuilder deviceMinVolume(int deviceMinVolume) {
            this.deviceMinVolume = deviceMinVolume;
            return this;
        }

        public VideoRecordAutoBuilder prepareWords(String prepareWords) {
            this.prepareWords = prepareWords;
            return this;
        }

        public VideoRecordAutoBuilder endWords(String endWords) {
            this.endWords = endWords;
            return this;
        }

        public VideoRecordAutoBuilder beforeVideoArray(String beforeVideoArray) {
            this.beforeVideoArray = beforeVideoArray;
            return this;
        }

        public VideoRecordAutoBuilder questionArray(String questionArray) {
            this.questionArray = questionArray;
            return this;
        }

        public VideoRecordAutoBuilder afterVideoArray(String afterVideoArray) {
            this.afterVideoArray = afterVideoArray;
            return this;
        }

        public VideoRecordAutoBuilder errorTipJson(String errorTipJson) {
            this.errorTipJson = errorTipJson;
            return this;
        }

        public VideoRecordAutoBuilder resultType(String resultType) {
            this.resultType = resultType;
            return this;
        }

        public VideoRecordAutoBuilder landscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        public VideoRecordAutoBuilder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public VideoRecordAutoBuilder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public VideoRecordAutoBuilder mainColor(String mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        /**
         * { "questions": [ { "question": "我叫" }, { "question": "我年龄是36岁。" } ] }
         */
        public VideoRecordAutoBuilder questionJson(String questionJson) {
            this.questionJson = questionJson;
            return this;
        }

        public VideoRecordAutoBuilder faceDetectInterval(int faceDetectInterval) {
            this.faceDetectInterval = faceDetectInterval;
            return this;
        }

        public VideoRecordAutoBuilder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * 活体检测标识
         */
        public VideoRecordAutoBuilder faceDetectFuncNo(String faceDetectFuncNo) {
            this.faceDetectFuncNo = faceDetectFuncNo;
            return this;
        }

        /**
         * 人脸对比标识
         */
        public VideoRecordAutoBuilder faceDetectCompositeFuncNo(String faceDetectCompositeFuncNo) {
            this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
            return this;
        }

        /**
         * 上传视频提示
         */
        public VideoRecordAutoBuilder uploadTipString(String uploadTipString) {
            this.uploadTipString = uploadTipString;
            return this;
        }

        /**
         * 连续人脸检测失败次数，超过设置后进入重新实名认证，默认5次
         */
        public VideoRecordAutoBuilder maxFailureCountPerFaceDetect(int maxFailureCountPerFaceDetect) {
            this.maxFailureCountPerFaceDetect = maxFailureCountPerFaceDetect;
            return this;
        }

        /**
         * 连续人脸对比失败次数，超过设置后进入重新实名认证，默认3次
         */
        public VideoRecordAutoBuilder maxFailureCountPerFaceCompare(int maxFailureCountPerFaceCompare) {
            this.maxFailureCountPerFaceCompare = maxFailureCountPerFaceCompare;
            return this;
        }

        /**
         * 连续语音无声次数，超过设置后进入重新实名认证，默认3次
         */
        public VideoRecordAutoBuilder maxFailureCountPerAsrNoVoice(int maxFailureCountPerAsrNoVoice) {
            this.maxFailureCountPerAsrNoVoice = maxFailureCountPerAsrNoVoice;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总人脸检测失败次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public VideoRecordAutoBuilder totalFaceDetectFailureCount(int totalFaceDetectFailureCount) {
            this.totalFaceDetectFailureCount = totalFaceDetectFailureCount;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总人脸对比失败次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public VideoRecordAutoBuilder totalFaceCompareFailureCount(int totalFaceCompareFailureCount) {
            this.totalFaceCompareFailureCount = totalFaceCompareFailureCount;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总语音无声次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public VideoRecordAutoBuilder totalNoVoiceFailureCount(int totalNoVoiceFailureCount) {
            this.totalNoVoiceFailureCount = totalNoVoiceFailureCount;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总回答错误次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public VideoRecordAutoBuilder totalWrongAnswerFailureCount(int totalWrongAnswerFailureCount) {
            this.totalWrongAnswerFailureCount = totalWrongAnswerFailureCount;
            return this;
        }

        /**
         * 是否显示阿里语音识别匹配数据
         */
        public VideoRecordAutoBuilder isSuccessShow(String isSuccessShow) {
            this.isSuccessShow = isSuccessShow;
            return this;
        }

        /**
         * 动态设定请求头
         */
        public VideoRecordAutoBuilder requestHeaders(JSONObject requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }

        /**
         * Entry point. A null callback throws IllegalStateException before anything is stored.
         * Otherwise the callback is kept in resultCallback and the launch continues on the main
         * thread. Called from the main thread, the work runs inline; called from a worker thread,
         * it is queued with runOnUiThread and this method returns before any permission UI
         * appears.
         */
        public void start(IRecordVideoCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            resultCallback = callback;
            // Comparing the main looper's thread with the current thread is the usual Android test
            // for being on the UI thread, and it needs no Handler.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoActivity();
                    }
                });
            } else {
                startVideoActivity();
            }
        }

        private void startVideoActivity() {
            // A fresh flow number, turned into a String by concatenation, names this launch; a
            // flow number of 1024 gives the id "1024". The same id is registered with
            // TkCallbackManager and sent as the callbackId extra, and it is the only value in the
            // Intent that points back to this listener.
            final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
            // The listener is registered before the permission prompt, so it already exists when
            // the screen starts. It is removed either when a result arrives or in onDenied.
            TkCallbackManager.getInstance().register(callbackId, new TkCallbackManager.OnCallbackListener() {
                @Override
                public void onCallback(Object result, Map callbackInfo) {
                    // Unregistering first makes the listener one-shot, because a second report
                    // under the same id finds nothing registered. This runs before the type check,
                    // so a result that is not a JSONObject is logged and then dropped, and the
                    // caller is not called.
                    TkCallbackManager.getInstance().unRegister(callbackId);
                    Log.d("onCallback >> " + result);
                    // Only JSONObject results reach the caller. Gson reads the JSON text as a
                    // Map<String, String>, so {"error_no":"0"} becomes a one-entry map, and that
                    // map is passed to onVideoResult.
                    if (result instanceof JSONObject) {
                        if (resultCallback != null) {
                            Map<String, String> resultMap = new Gson().fromJson(result.toString(), new TypeToken<Map<String, String>>() {
                            }.getType());
                            resultCallback.onVideoResult(resultMap);
                        }
                    }
                }
            });
            // Shows the permission description for camera and microphone. AbsPermissionCallback
            // gets the activity and a denial text looked up by resource key; each builder passes
            // its own key, so the text shown after a denial differs from plugin to plugin.
            PermissionTools.showPermissionDescription(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60026")) {
                        @Override
                        public void onGrant() {
                            // The Intent is built and started in a Runnable posted to the shared
                            // JalvirexInitializer handler instead of directly in onGrant, so the
                            // launch happens after the grant callback returns. All builder fields
                            // are read at that moment.
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    // landscape picks the Lan class name. Both targets are named
                                    // by string against the activity's package context, so the
                                    // chosen activity must be declared in the app manifest for
                                    // startActivity to find it.
                                    if (landscape) {
                                        intent.setClassName(mActivity, "com.jalvirex.onewayvideo.SmartVideoActivityLan");
                                    } else {
                                        intent.setClassName(mActivity, "com.jalvirex.onewayvideo.SmartVideoActivity");
                                    }
                                    // Extra keys are plain strings that mirror the field names,
                                    // and an Intent is read by key, so a key renamed here is
                                    // simply absent on the other side. String fields go in as
                                    // String extras and numeric ones as int extras, so each must
                                    // be read back with the getter of the matching type.
                                    intent.putExtra("questionJson", questionJson);
                                    intent.putExtra("uploadTipString", uploadTipString);
                                    intent.putExtra("url", url);
                                    intent.putExtra("prepareWords", prepareWords);
                                    intent.putExtra("endWords", endWords);
                                    intent.putExtra("resultType", resultType);
                                    intent.putExtra("isSuccessShow", isSuccessShow);
                                    intent.putExtra("aliYunToken", aliYunToken);
                                    intent.putExtra("aliYunKey", aliYunKey);
                                    intent.putExtra("aliYunUrl", aliYunUrl);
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

                                    intent.putExtra("mainColor", mainColor);

                                    intent.putExtra("beforeVideoArray", beforeVideoArray);
                                    intent.putExtra("questionArray", questionArray);
                                    intent.putExtra("afterVideoArray", afterVideoArray);
                                    intent.putExtra("errorTipJson", errorTipJson);
                                    intent.putExtra("aliYunAsrUrl", aliYunAsrUrl);
                                    intent.putExtra("aliFontName", aliFontName);
                                    intent.putExtra("aliSpeedLevel", aliSpeedLevel);
                                    intent.putExtra("aliVocabularyId", aliVocabularyId);
                                    intent.putExtra("aliUnifyPostRuleId", aliUnifyPostRuleId);

                                    intent.putExtra("tencentYunAppId", tencentYunAppId);
                                    intent.putExtra("tencentYunSecretId", tencentYunSecretId);
                                    intent.putExtra("tencentYunSecretKey", tencentYunSecretKey);

                                    intent.putExtra("iflyTtsParameter", iflyTtsParameter);
                                    intent.putExtra("iflyAsrParameter", iflyAsrParameter);

                                    intent.putExtra("deviceMinVolume", deviceMinVolume);
                                    intent.putExtra("defaultVolume", defaultVolume);

                                    intent.putExtra("isRejectToH5", isRejectToH5);
                                    // callbackId is the only extra that ties the screen to the
                                    // listener registered above. Without it, no report can be
                                    // addressed to this launch and resultCallback is never
                                    // reached.
                                    intent.putExtra("callbackId", callbackId);
                                    if (requestHeaders != null) {
                                        intent.putExtra("requestHeaders", requestHeaders.toString());
                                    }

                                    // startActivity returns at once, and the listener stays
                                    // registered while the screen runs. The caller learns the
                                    // outcome only through resultCallback.
                                    mActivity.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onDenied(List<String> perms) {
                            super.onDenied(perms);
                            TkCallbackManager.getInstance().unRegister(callbackId);
                        }
                    });
        }

        /**
         * Shared by start and the registered listener. Each start call overwrites it, so if one
         * builder is started twice before the first result comes back, both listeners deliver to
         * the callback passed last.
         */
        private IRecordVideoCallback resultCallback;
    }

    /**
     * tchat视频录制自动开启录制
     */
    public static class TchatVideoRecordAutoBuilder {
        private String videoIp;
        private int videoPort;
        private String loginName;
        private String loginPwd;
        private String roomId;
        private String roomName;
        private String roomPwd;
        private String prepareWords;
        private String endWords;
        private int videoWidth;
        private int videoHeight;
        private String mainColor;
        private String questionJson;
        private String beforeVideoArray;
        private String questionArray;
        private String afterVideoArray;
        private String errorTipJson;
        /**
         * faceDetectInterval defaults to 0 and is forwarded as an int extra. url and
         * videoPreviewUrl are separate String extras, and videoPreviewUrl has no counterpart in
         * VideoRecordAutoBuilder.
         */
        private int faceDetectInterval;
        private String url;
        private String videoPreviewUrl;
        private String faceDetectFuncNo;
        private String faceDetectCompositeFuncNo;
        private String uploadTipString;
        /**
         * Same defaults as VideoRecordAutoBuilder: 5 for face detection per attempt and 3 for
         * every other limit. Each goes out as an int extra under its field name.
         */
        private int maxFailureCountPerFaceDetect = 5;
        private int maxFailureCountPerFaceCompare = 3;
        private int maxFailureCountPerAsrNoVoice = 3;
        private int totalFaceDetectFailureCount = 3;
        private int totalFaceCompareFailureCount = 3;
        private int totalNoVoiceFailureCount = 3;
        private int totalWrongAnswerFailureCount = 3;
        private int defaultVolume = 70;
        private int deviceMinVolume = 70;
        /**
         * Defaults to true and is sent as a boolean extra named useDetect. Its setter is called
         * setUseDetect, unlike the plain-named setters around it.
         */
        private boolean useDetect = true;
        private boolean landscape = false;
        private JSONObject requestHeaders; //动态传值
        private boolean needSwitchCamera = false; // 是否需要支持摄像头切换，默认是不支持
        private final Activity mActivity;

        public TchatVideoRecordAutoBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        /**
         * tchat外联地址ip
         */
        public TchatVideoRecordAutoBuilder videoIp(String videoIp) {
            this.videoIp = videoIp;
            return this;
        }

        /**
         * tchat端口
         */
        public TchatVideoRecordAutoBuilder videoPort(int videoPort) {
            this.videoPort = videoPort;
            return this;
        }

        /**
         * tchat登录名
         */
        public TchatVideoRecordAutoBuilder loginName(String loginName) {
            this.loginName = loginName;
            return this;
        }

        /**
         * tchat登录密码
         */
        public TchatVideoRecordAutoBuilder loginPwd(String loginPwd) {
            this.loginPwd = loginPwd;
            return this;
        }

        /**
         * tchat房间id
         */
        public TchatVideoRecordAutoBuilder roomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        /**
         * tchat房间名
         */
        public TchatVideoRecordAutoBuilder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        /**
         * tchat房间密码
         */
        public TchatVideoRecordAutoBuilder roomPwd(String roomPwd) {
            this.roomPwd = roomPwd;
            return this;
        }

        public TchatVideoRecordAutoBuilder prepareWords(String prepareWords) {
            this.prepareWords = prepareWords;
            return this;
        }

        public TchatVideoRecordAutoBuilder endWords(String endWords) {
            this.endWords = endWords;
            return this;
        }

        public TchatVideoRecordAutoBuilder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public TchatVideoRecordAutoBuilder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public TchatVideoRecordAutoBuilder mainColor(String mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public TchatVideoRecordAutoBuilder questionJson(String questionJson) {
            this.questionJson = questionJson;
            return this;
        }

        public TchatVideoRecordAutoBuilder beforeVideoArray(String beforeVideoArray) {
            this.beforeVideoArray = beforeVideoArray;
            return this;
        }

        public TchatVideoRecordAutoBuilder questionArray(String questionArray) {
            this.questionArray = questionArray;
            return this;
        }

        public TchatVideoRecordAutoBuilder afterVideoArray(String afterVideoArray) {
            this.afterVideoArray = afterVideoArray;
            return this;
        }

        public TchatVideoRecordAutoBuilder errorTipJson(String errorTipJson) {
            this.errorTipJson = errorTipJson;
            return this;
        }

        public TchatVideoRecordAutoBuilder faceDetectInterval(int faceDetectInterval) {
            this.faceDetectInterval = faceDetectInterval;
            return this;
        }

        public TchatVideoRecordAutoBuilder url(String url) {
            this.url = url;
            return this;
        }

        public TchatVideoRecordAutoBuilder videoPreviewUrl(String videoPreviewUrl) {
            this.videoPreviewUrl = videoPreviewUrl;
            return this;
        }

        /**
         * 活体检测标识
         */
        public TchatVideoRecordAutoBuilder faceDetectFuncNo(String faceDetectFuncNo) {
            this.faceDetectFuncNo = faceDetectFuncNo;
            return this;
        }

        /**
         * 人脸对比标识
         */
        public TchatVideoRecordAutoBuilder faceDetectCompositeFuncNo(String faceDetectCompositeFuncNo) {
            this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
            return this;
        }

        public TchatVideoRecordAutoBuilder setUseDetect(boolean useDetect) {
            this.useDetect = useDetect;
            return this;
        }

        /**
         * tchat 摄像头翻转:默认是前置，换成后置
         */
        public TchatVideoRecordAutoBuilder needSwitchCamera(boolean needSwitchCamera) {
            this.needSwitchCamera = needSwitchCamera;
            return this;
        }

        public TchatVideoRecordAutoBuilder landscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        /**
         * 上传视频提示
         */
        public TchatVideoRecordAutoBuilder uploadTipString(String uploadTipString) {
            this.uploadTipString = uploadTipString;
            return this;
        }

        /**
         * 连续人脸检测失败次数，超过设置后进入重新实名认证，默认5次
         */
        public TchatVideoRecordAutoBuilder maxFailureCountPerFaceDetect(int maxFailureCountPerFaceDetect) {
            this.maxFailureCountPerFaceDetect = maxFailureCountPerFaceDetect;
            return this;
        }

        /**
         * 连续人脸对比失败次数，超过设置后进入重新实名认证，默认3次
         */
        public TchatVideoRecordAutoBuilder maxFailureCountPerFaceCompare(int maxFailureCountPerFaceCompare) {
            this.maxFailureCountPerFaceCompare = maxFailureCountPerFaceCompare;
            return this;
        }

        /**
         * 连续语音无声次数，超过设置后进入重新实名认证，默认3次
         */
        public TchatVideoRecordAutoBuilder maxFailureCountPerAsrNoVoice(int maxFailureCountPerAsrNoVoice) {
            this.maxFailureCountPerAsrNoVoice = maxFailureCountPerAsrNoVoice;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总人脸检测失败次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public TchatVideoRecordAutoBuilder totalFaceDetectFailureCount(int totalFaceDetectFailureCount) {
            this.totalFaceDetectFailureCount = totalFaceDetectFailureCount;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总人脸对比失败次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public TchatVideoRecordAutoBuilder totalFaceCompareFailureCount(int totalFaceCompareFailureCount) {
            this.totalFaceCompareFailureCount = totalFaceCompareFailureCount;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总语音无声次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public TchatVideoRecordAutoBuilder totalNoVoiceFailureCount(int totalNoVoiceFailureCount) {
            this.totalNoVoiceFailureCount = totalNoVoiceFailureCount;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总回答错误次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public TchatVideoRecordAutoBuilder totalWrongAnswerFailureCount(int totalWrongAnswerFailureCount) {
            this.totalWrongAnswerFailureCount = totalWrongAnswerFailureCount;
            return this;
        }

        public TchatVideoRecordAutoBuilder defaultVolume(int defaultVolume) {
            this.defaultVolume = defaultVolume;
            return this;
        }

        public TchatVideoRecordAutoBuilder deviceMinVolume(int deviceMinVolume) {
            this.deviceMinVolume = deviceMinVolume;
            return this;
        }

        public TchatVideoRecordAutoBuilder requestHeaders(JSONObject requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }


        /**
         * Same contract as VideoRecordAutoBuilder.start: a null callback throws, the callback is
         * stored, and the launch moves to the main thread when needed.
         */
        public void start(IRecordVideoCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            resultCallback = callback;
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoActivity();
                    }
                });
            } else {
                startVideoActivity();
            }
        }

        private void startVideoActivity() {
            // A new id is created for each launch, so two start calls produce two registrations
            // under different ids, each removed by its own result or denial.
            final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
            TkCallbackManager.getInstance().register(callbackId, new TkCallbackManager.OnCallbackListener() {
                @Override
                public void onCallback(Object result, Map callbackInfo) {
                    TkCallbackManager.getInstance().unRegister(callbackId);
                    Log.d("onCallback >> " + result);
                    if (result instanceof JSONObject) {
                        if (resultCallback != null) {
                            Map<String, String> resultMap = new Gson().fromJson(result.toString(), new TypeToken<Map<String, String>>() {
                            }.getType());
                            resultCallback.onVideoResult(resultMap);
                        }
                    }
                }
            });
            // Camera and microphone again, with this plugin's own denial-text key.
            PermissionTools.showPermissionDescription(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60057")) {
                        @Override
                        public void onGrant() {
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    // landscape selects TChatVideoRecordActivityLan; otherwise the
                                    // portrait TChatVideoRecordActivity opens.
                                    if (landscape) {
                                        intent.setClassName(mActivity, "com.jalvirex.fxc.tchatrecord.video.witness.TChatVideoRecordActivityLan");
                                    } else {
                                        intent.setClassName(mActivity, "com.jalvirex.fxc.tchatrecord.video.witness.TChatVideoRecordActivity");
                                    }
                                    // The extras differ from VideoRecordAutoBuilder. There are no
                                    // resultType, isSuccessShow, ali*, tencentYun* or ifly* keys,
                                    // and videoPreviewUrl, useDetect and needSwitchCamera are
                                    // added.
                                    intent.putExtra("url", url);
                                    intent.putExtra("videoPreviewUrl", videoPreviewUrl);
                                    intent.putExtra("prepareWords", prepareWords);
                                    intent.putExtra("questionJson", questionJson);
                                    intent.putExtra("endWords", endWords);

                                    intent.putExtra("beforeVideoArray", beforeVideoArray);
                                    intent.putExtra("questionArray", questionArray);
                                    intent.putExtra("afterVideoArray", afterVideoArray);
                                    intent.putExtra("errorTipJson", errorTipJson);
                                    intent.putExtra("useDetect", useDetect);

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

                                    intent.putExtra("deviceMinVolume", deviceMinVolume);
                                    intent.putExtra("defaultVolume", defaultVolume);

                                    // Defaults to false and is forwarded as a boolean extra.
                                    intent.putExtra("needSwitchCamera", needSwitchCamera);

                                    intent.putExtra("mainColor", mainColor);
                                    // The id registered above, which links this screen's report
                                    // back to the listener.
                                    intent.putExtra("callbackId", callbackId);
                                    if (requestHeaders != null) {
                                        intent.putExtra("requestHeaders", requestHeaders.toString());
                                    }

                                    mActivity.startActivity(intent);
                                }
                            });
                        }

                        // As in the other recording builders, the listener is removed after the
                        // base handling, so a denied launch leaves nothing registered and does not
                        // call resultCallback.
                        @Override
                        public void onDenied(List<String> perms) {
                            super.onDenied(perms);
                            TkCallbackManager.getInstance().unRegister(callbackId);
                        }
                    });
        }

        private IRecordVideoCallback resultCallback;
    }

    /**
     * tchatVh视频录制自动开启录制
     */
    public static class TchatVhVideoRecordAutoBuilder {
        private String beforeVideoArray;
        private String questionArray;
        private String afterVideoArray;
        private String errorTipJson;
        /**
         * Both disable flags are strings defaulting to "0" and are forwarded as String extras, not
         * booleans, so whoever reads them compares text.
         */
        private String disableFaceDetect = "0";
        private String disableFaceCompare = "0";
        /**
         * Defaults to 600 and goes out as an int extra. Its unit is decided by whatever reads it.
         */
        private int startRecordTimeOut = 600;
        private String mainColor;

        /**
         * Explicitly 0 here. In the other builders the interval is 0 by Java's default, so every
         * builder sends 0 when it is left unset.
         */
        private int faceDetectInterval = 0;
        private String url;
        private String videoPreviewUrl;
        private String faceDetectFuncNo;
        private String faceDetectCompositeFuncNo;
        private String uploadTipString;

        private int maxFailureCountPerFaceDetect = 5;
        private int maxFailureCountPerFaceCompare = 3;
        private int maxFailureCountPerAsrNoVoice = 3;
        private int totalFaceDetectFailureCount = 3;
        private int totalFaceCompareFailureCount = 3;
        private int totalNoVoiceFailureCount = 3;
        private int totalWrongAnswerFailureCount = 3;

        private int defaultVolume = 70;
        private int deviceMinVolume = 70;

        private boolean useDetect = true;

        private JSONObject requestHeaders; //动态传值

        private final Activity mActivity;

        public TchatVhVideoRecordAutoBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        public TchatVhVideoRecordAutoBuilder beforeVideoArray(String beforeVideoArray) {
            this.beforeVideoArray = beforeVideoArray;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder questionArray(String questionArray) {
            this.questionArray = questionArray;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder afterVideoArray(String afterVideoArray) {
            this.afterVideoArray = afterVideoArray;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder errorTipJson(String errorTipJson) {
            this.errorTipJson = errorTipJson;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder disableFaceDetect(String disableFaceDetect) {
            this.disableFaceDetect = disableFaceDetect;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder disableFaceCompare(String disableFaceCompare) {
            this.disableFaceCompare = disableFaceCompare;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder startRecordTimeOut(int startRecordTimeOut) {
            this.startRecordTimeOut = startRecordTimeOut;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder mainColor(String mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder faceDetectInterval(int faceDetectInterval) {
            this.faceDetectInterval = faceDetectInterval;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder url(String url) {
            this.url = url;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder videoPreviewUrl(String videoPreviewUrl) {
            this.videoPreviewUrl = videoPreviewUrl;
            return this;
        }

        /**
         * 活体检测标识
         */
        public TchatVhVideoRecordAutoBuilder faceDetectFuncNo(String faceDetectFuncNo) {
            this.faceDetectFuncNo = faceDetectFuncNo;
            return this;
        }

        /**
         * 人脸对比标识
         */
        public TchatVhVideoRecordAutoBuilder faceDetectCompositeFuncNo(String faceDetectCompositeFuncNo) {
            this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
            return this;
        }


        public TchatVhVideoRecordAutoBuilder setUseDetect(boolean useDetect) {
            this.useDetect = useDetect;
            return this;
        }

        /**
         * 上传视频提示
         */
        public TchatVhVideoRecordAutoBuilder uploadTipString(String uploadTipString) {
            this.uploadTipString = uploadTipString;
            return this;
        }

        /**
         * 连续人脸检测失败次数，超过设置后进入重新实名认证，默认5次
         */
        public TchatVhVideoRecordAutoBuilder maxFailureCountPerFaceDetect(int maxFailureCountPerFaceDetect) {
            this.maxFailureCountPerFaceDetect = maxFailureCountPerFaceDetect;
            return this;
        }

        /**
         * 连续人脸对比失败次数，超过设置后进入重新实名认证，默认3次
         */
        public TchatVhVideoRecordAutoBuilder maxFailureCountPerFaceCompare(int maxFailureCountPerFaceCompare) {
            this.maxFailureCountPerFaceCompare = maxFailureCountPerFaceCompare;
            return this;
        }

        /**
         * 连续语音无声次数，超过设置后进入重新实名认证，默认3次
         */
        public TchatVhVideoRecordAutoBuilder maxFailureCountPerAsrNoVoice(int maxFailureCountPerAsrNoVoice) {
            this.maxFailureCountPerAsrNoVoice = maxFailureCountPerAsrNoVoice;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总人脸检测失败次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public TchatVhVideoRecordAutoBuilder totalFaceDetectFailureCount(int totalFaceDetectFailureCount) {
            this.totalFaceDetectFailureCount = totalFaceDetectFailureCount;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总人脸对比失败次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public TchatVhVideoRecordAutoBuilder totalFaceCompareFailureCount(int totalFaceCompareFailureCount) {
            this.totalFaceCompareFailureCount = totalFaceCompareFailureCount;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总语音无声次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public TchatVhVideoRecordAutoBuilder totalNoVoiceFailureCount(int totalNoVoiceFailureCount) {
            this.totalNoVoiceFailureCount = totalNoVoiceFailureCount;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总回答错误次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public TchatVhVideoRecordAutoBuilder totalWrongAnswerFailureCount(int totalWrongAnswerFailureCount) {
            this.totalWrongAnswerFailureCount = totalWrongAnswerFailureCount;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder defaultVolume(int defaultVolume) {
            this.defaultVolume = defaultVolume;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder deviceMinVolume(int deviceMinVolume) {
            this.deviceMinVolume = deviceMinVolume;
            return this;
        }

        public TchatVhVideoRecordAutoBuilder requestHeaders(JSONObject requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }


        /**
         * Same entry sequence as the other recording builders: null check, store the callback,
         * then run startVideoActivity on the main thread.
         */
        public void start(IRecordVideoCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            resultCallback = callback;
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoActivity();
                    }
                });
            } else {
                startVideoActivity();
            }
        }

        private void startVideoActivity() {
            // Fresh id per launch, registered before the permission prompt and sent to the screen
            // as callbackId.
            final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
            TkCallbackManager.getInstance().register(callbackId, new TkCallbackManager.OnCallbackListener() {
                @Override
                public void onCallback(Object result, Map callbackInfo) {
                    TkCallbackManager.getInstance().unRegister(callbackId);
                    Log.d("onCallback >> " + result);
                    if (result instanceof JSONObject) {
                        if (resultCallback != null) {
                            Map<String, String> resultMap = new Gson().fromJson(result.toString(), new TypeToken<Map<String, String>>() {
                            }.getType());
                            resultCallback.onVideoResult(resultMap);
                        }
                    }
                }
            });
            // Camera and microphone, with this builder's own denial-text key.
            PermissionTools.showPermissionDescription(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60072")) {
                        @Override
                        public void onGrant() {
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    // Only one target class. This builder has no landscape field,
                                    // so the same activity opens every time.
                                    intent.setClassName(mActivity, "com.jalvirex.fxc.tchatvh.video.witness.TChatVideoRecordActivity");
                                    intent.putExtra("url", url);
                                    intent.putExtra("videoPreviewUrl", videoPreviewUrl);

                                    intent.putExtra("beforeVideoArray", beforeVideoArray);
                                    intent.putExtra("questionArray", questionArray);
                                    intent.putExtra("afterVideoArray", afterVideoArray);
                                    intent.putExtra("errorTipJson", errorTipJson);
                                    // The two disable flags and startRecordTimeOut are sent only
                                    // by this builder, next to the shared detection settings and
                                    // failure limits.
                                    intent.putExtra("disableFaceDetect", disableFaceDetect);
                                    intent.putExtra("disableFaceCompare", disableFaceCompare);
                                    intent.putExtra("startRecordTimeOut", startRecordTimeOut);

                                    intent.putExtra("useDetect", useDetect);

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

                                    intent.putExtra("deviceMinVolume", deviceMinVolume);
                                    intent.putExtra("defaultVolume", defaultVolume);

                                    intent.putExtra("mainColor", mainColor);
                                    // Links this screen's result back to the listener registered
                                    // above.
                                    intent.putExtra("callbackId", callbackId);
                                    if (requestHeaders != null) {
                                        intent.putExtra("requestHeaders", requestHeaders.toString());
                                    }

                                    mActivity.startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onDenied(List<String> perms) {
                            // Removing the listener on denial matches the other builders, so
                            // nothing stays registered when the screen never opens.
                            super.onDenied(perms);
                            TkCallbackManager.getInstance().unRegister(callbackId);
                        }
                    });
        }

        private IRecordVideoCallback resultCallback;
    }

    /**
     * 自助视频录制（朗读）
     */
    public static class VideoRecordSelfBuilder {
        private String readString; // 朗读语
        private String prepareWords; // 朗读前提示语
        /**
         * Starts as null, unlike the "1" default in VideoRecordAutoBuilder. If it is never set,
         * the Intent carries the resultType key with a null value.
         */
        private String resultType;
        private String url;
        private String faceDetectFuncNo;
        private String faceDetectCompositeFuncNo;
        private int videoWidth;
        private int videoHeight;
        private String mainColor;
        private int faceDetectInterval;
        private String uploadTipString;
        private int maxFailureCountPerFaceDetect = 5;
        private int maxFailureCountPerFaceCompare = 3;
        private int totalFaceDetectFailureCount = 3;//servmgr.ashx接口返回的网络数据总人脸检测失败次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
        private int totalFaceCompareFailureCount = 3;//servmgr.ashx接口返回的网络数据总人脸对比失败次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
        /**
         * false opens RecordVideoActivity and true opens RecordVideoActivityLan.
         */
        private boolean landscape = false;

        private JSONObject requestHeaders; //动态传值

        /**
         * Length bounds for the recording, 10 and 20 by default. start rejects a shortestTime
         * below 5, and longestTime is forwarded as set.
         */
        private int shortestTime = 10;// 最短时间
        private int longestTime = 20;// 最长时间

        private final Activity mActivity;

        public VideoRecordSelfBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        /**
         * 最短录制时间
         */
        public VideoRecordSelfBuilder shortestTime(int shortestTime) {
            this.shortestTime = shortestTime;
            return this;
        }

        /**
         * 最长录制时间
         */
        public VideoRecordSelfBuilder longestTime(int longestTime) {
            this.longestTime = longestTime;
            return this;
        }

        /**
         * 朗读语
         */
        public VideoRecordSelfBuilder readString(String readString) {
            this.readString = readString;
            return this;
        }

        /**
         * 朗读前提示语
         */
        public VideoRecordSelfBuilder prepareWords(String prepareWords) {
            this.prepareWords = prepareWords;
            return this;
        }

        public VideoRecordSelfBuilder resultType(String resultType) {
            this.resultType = resultType;
            return this;
        }

        /**
         * 视频录制的比例宽
         */
        public VideoRecordSelfBuilder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        /**
         * 视频录制的比例高
         */
        public VideoRecordSelfBuilder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        /**
         * 活体检测间隔
         */
        public VideoRecordSelfBuilder faceDetectInterval(int faceDetectInterval) {
            this.faceDetectInterval = faceDetectInterval;
            return this;
        }

        /**
         * 活体检测地址
         */
        public VideoRecordSelfBuilder url(String url) {
            this.url = url;
            return this;
        }

        public VideoRecordSelfBuilder faceDetectFuncNo(String faceDetectFuncNo) {
            this.faceDetectFuncNo = faceDetectFuncNo;
            return this;
        }

        public VideoRecordSelfBuilder faceDetectCompositeFuncNo(String faceDetectCompositeFuncNo) {
            this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
            return this;
        }

        /**
         * 上传视频提示
         */
        public VideoRecordSelfBuilder uploadTipString(String uploadTipString) {
            this.uploadTipString = uploadTipString;
            return this;
        }

        /**
         * 连续人脸检测失败次数，超过设置后进入重新实名认证，默认5次
         */
        public VideoRecordSelfBuilder maxFailureCountPerFaceDetect(int maxFailureCountPerFaceDetect) {
            this.maxFailureCountPerFaceDetect = maxFailureCountPerFaceDetect;
            return this;
        }

        /**
         * 连续人脸对比失败次数，超过设置后进入重新实名认证，默认3次
         */
        public VideoRecordSelfBuilder maxFailureCountPerFaceCompare(int maxFailureCountPerFaceCompare) {
            this.maxFailureCountPerFaceCompare = maxFailureCountPerFaceCompare;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总人脸检测失败次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public VideoRecordSelfBuilder totalFaceDetectFailureCount(int totalFaceDetectFailureCount) {
            this.totalFaceDetectFailureCount = totalFaceDetectFailureCount;
            return this;
        }

        /**
         * servmgr.ashx接口返回的网络数据总人脸对比失败次数（依据flag字段值判定），超过设置后进入重新实名认证，默认3次
         */
        public VideoRecordSelfBuilder totalFaceCompareFailureCount(int totalFaceCompareFailureCount) {
            this.totalFaceCompareFailureCount = totalFaceCompareFailureCount;
            return this;
        }

        /**
         * 水印颜色以及返回键颜色
         */
        public VideoRecordSelfBuilder mainColor(String mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        /**
         * 是否横屏
         */
        public VideoRecordSelfBuilder landscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        /**
         * 动态设定请求头
         */
        public VideoRecordSelfBuilder requestHeaders(JSONObject requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }


        /**
         * Unlike the other builders, this one validates before any UI work and reports problems
         * through the callback instead of throwing. The checks run on the calling thread, so a
         * validation error is delivered synchronously on that thread and no listener is ever
         * registered for it.
         */
        public void start(IRecordVideoCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            resultCallback = callback;
            // shortestTime must be at least 5: a value of 4 returns error_no -600301 and the
            // screen never opens, while 5 passes. This check comes first, so when both checks
            // would fail only -600301 is reported.
            if (shortestTime < 5) {
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("error_no", "-600301");
                resultMap.put("error_info", "最小录制时长不能小于5秒");
                resultCallback.onVideoResult(resultMap);
                return;
            }
            // TextUtils.isEmpty treats null and "" alike, so an unset readString yields error_no
            // -600303. Text made only of spaces is not empty and passes.
            if (TextUtils.isEmpty(readString)) {
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("error_no", "-600303");
                resultMap.put("error_info", "朗读语不能为空");
                resultCallback.onVideoResult(resultMap);
                return;
            }
            // Validation has passed, so the launch moves to the main thread the same way as in the
            // other builders.
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoActivity();
                    }
                });
            } else {
                startVideoActivity();
            }
        }

        private void startVideoActivity() {
            // Fresh id per launch, registered before the prompt and sent as the callbackId extra.
            final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
            TkCallbackManager.getInstance().register(callbackId, new TkCallbackManager.OnCallbackListener() {
                @Override
                public void onCallback(Object result, Map callbackInfo) {
                    TkCallbackManager.getInstance().unRegister(callbackId);
                    Log.d("onCallback >> " + result);
                    if (result instanceof JSONObject) {
                        if (resultCallback != null) {
                            Map<String, String> resultMap = new Gson().fromJson(result.toString(), new TypeToken<Map<String, String>>() {
                            }.getType());
                            resultCallback.onVideoResult(resultMap);
                        }
                    }
                }
            });
            // Camera and microphone, with this builder's own denial-text key.
            PermissionTools.showPermissionDescription(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60030")) {
                        @Override
                        public void onGrant() {
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    // landscape picks RecordVideoActivityLan; otherwise the
                                    // portrait RecordVideoActivity opens.
                                    if (landscape) {
                                        intent.setClassName(mActivity, "com.jalvirex.account.v4.mobile.account.activitys.RecordVideoActivityLan");
                                    } else {
                                        intent.setClassName(mActivity, "com.jalvirex.account.v4.mobile.account.activitys.RecordVideoActivity");
                                    }
                                    // longestTime and shortestTime go out as int extras, and
                                    // readString as text, under their own field names.
                                    intent.putExtra("longestTime", longestTime);
                                    intent.putExtra("shortestTime", shortestTime);
                                    intent.putExtra("readString", readString);
                                    intent.putExtra("videoWidth", videoWidth);
                                    intent.putExtra("videoHeight", videoHeight);
                                    intent.putExtra("prepareWords", prepareWords);
                                    intent.putExtra("mainColor", mainColor);
                                    intent.putExtra("callbackId", callbackId);
                                    intent.putExtra("resultType", resultType);
                                    intent.putExtra("faceDetectInterval", faceDetectInterval);
                                    // url is sent under the key serverUrl here, whereas the other
                                    // recording builders use url, so this screen's Intent must be
                                    // read with serverUrl.
                                    intent.putExtra("serverUrl", url);
                                    intent.putExtra("faceDetectFuncNo", faceDetectFuncNo);
                                    intent.putExtra("faceDetectCompositeFuncNo", faceDetectCompositeFuncNo);
                                    intent.putExtra("uploadTipString", uploadTipString);
                                    intent.putExtra("maxFailureCountPerFaceDetect", maxFailureCountPerFaceDetect);
                                    intent.putExtra("maxFailureCountPerFaceCompare", maxFailureCountPerFaceCompare);
                                    intent.putExtra("totalFaceDetectFailureCount", totalFaceDetectFailureCount);
                                    intent.putExtra("totalFaceCompareFailureCount", totalFaceCompareFailureCount);
                                    // Added only when requestHeaders was set, as the JSON text of
                                    // the object.
                                    if (requestHeaders != null) {
                                        intent.putExtra("requestHeaders", requestHeaders.toString());
                                    }

                                    mActivity.startActivity(intent);
                                }
                            });
                        }

                        // On denial the listener for this launch is removed and resultCallback is
                        // not called.
                        @Override
                        public void onDenied(List<String> perms) {
                            super.onDenied(perms);
                            TkCallbackManager.getInstance().unRegister(callbackId);
                        }
                    });
        }

        private IRecordVideoCallback resultCallback;
    }

    /**
     * tchat活体检测
     */
    public static class TchatFaceLivenessBuilder {

        /**
         * Defaults to 5 and is the only failure limit this builder forwards.
         */
        private int maxFailureCountPerFaceDetect = 5;

        private int videoWidth;
        private int videoHeight;

        /**
         * A String defaulting to "0", forwarded as a String extra. No range check is made here, so
         * a value outside the documented groups, such as "9", is passed on as it is.
         */
        private String actionGroup = "0";
        private String mainColor;

        private String url;
        private String faceDetectFuncNo;
        private String faceDetectCompositeFuncNo;
        private JSONObject requestHeaders; //动态传值
        private final Activity mActivity;

        public TchatFaceLivenessBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        public TchatFaceLivenessBuilder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public TchatFaceLivenessBuilder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        /**
         * 设置动作组,默认是0，表示去随机数 -> 眨眼 一套流程 备注：<一共9组动作>
         * 可以其他固定动作组
         * 0 随机； 1: 眨眼->张嘴  ;
         * 2: 摇头->点头  ;  3: 眨眼-张嘴-摇头-点头 ;
         * * 4: 点头->张嘴 ; 5: 摇头->眨眼 ;
         * * 6: 张嘴 ; 7: 眨眼 ; 8: 点头
         */
        public TchatFaceLivenessBuilder setActionGroup(String actionGroup) {
            this.actionGroup = actionGroup;
            return this;
        }

        /**
         * 水印颜色以及返回键颜色
         */
        public TchatFaceLivenessBuilder mainColor(String mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        /**
         * 活体检测地址
         */
        public TchatFaceLivenessBuilder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * 活体检测标识
         */
        public TchatFaceLivenessBuilder faceDetectFuncNo(String faceDetectFuncNo) {
            this.faceDetectFuncNo = faceDetectFuncNo;
            return this;
        }

        /**
         * 人脸对比标识
         */
        public TchatFaceLivenessBuilder faceDetectCompositeFuncNo(String faceDetectCompositeFuncNo) {
            this.faceDetectCompositeFuncNo = faceDetectCompositeFuncNo;
            return this;
        }

        /**
         * 连续人脸检测失败次数，超过设置后进入重新实名认证，默认5次
         */
        public TchatFaceLivenessBuilder maxFailureCountPerFaceDetect(int maxFailureCountPerFaceDetect) {
            this.maxFailureCountPerFaceDetect = maxFailureCountPerFaceDetect;
            return this;
        }

        /**
         * 已不再使用，设置的值会被忽略
         */
        @Deprecated
        public TchatFaceLivenessBuilder maxFailureCountPerFaceCompare(int maxFailureCountPerFaceCompare) {
            return this;
        }


        /**
         * 动态设定请求头
         */
        public TchatFaceLivenessBuilder requestHeaders(JSONObject requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }


        /**
         * Same start contract as the other recording builders: a null callback throws, the
         * callback is stored, and the launch runs on the main thread.
         */
        public void start(IRecordVideoCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            resultCallback = callback;
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoActivity();
                    }
                });
            } else {
                startVideoActivity();
            }
        }

        private void startVideoActivity() {
            // Fresh id per launch, registered before the prompt so the screen's report can find
            // the listener.
            final String callbackId = "" + FlowNoGenerater.getInstance().generaterFlowNo();
            TkCallbackManager.getInstance().register(callbackId, new TkCallbackManager.OnCallbackListener() {
                @Override
                public void onCallback(Object result, Map callbackInfo) {
                    TkCallbackManager.getInstance().unRegister(callbackId);
                    Log.d("onCallback >> " + result);
                    if (result instanceof JSONObject) {
                        if (resultCallback != null) {
                            Map<String, String> resultMap = new Gson().fromJson(result.toString(), new TypeToken<Map<String, String>>() {
                            }.getType());
                            resultCallback.onVideoResult(resultMap);
                        }
                    }
                }
            });
            // Asks for both camera and microphone, unlike FaceLivenessBuilder, which asks only for
            // the camera.
            PermissionTools.showPermissionDescription(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60059")) {
                        @Override
                        public void onGrant() {
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    // Single target activity. The only extras are url, the two
                                    // detection identifiers, the detection limit, mainColor,
                                    // actionGroup, callbackId and the optional requestHeaders.
                                    intent.setClassName(mActivity, "com.jalvirex.fxc.tchatliveness.activity.TChatFaceLivenessActivity");

                                    intent.putExtra("url", url);
                                    intent.putExtra("faceDetectFuncNo", faceDetectFuncNo);
                                    intent.putExtra("faceDetectCompositeFuncNo", faceDetectCompositeFuncNo);

                                    intent.putExtra("maxFailureCountPerFaceDetect", maxFailureCountPerFaceDetect);

                                    intent.putExtra("mainColor", mainColor);
                                    intent.putExtra("actionGroup", actionGroup);

                                    intent.putExtra("callbackId", callbackId);
                                    if (requestHeaders != null) {
                                        intent.putExtra("requestHeaders", requestHeaders.toString());
                                    }

                                    mActivity.startActivity(intent);
                                }
                            });
                        }

                        // Removes the listener when permission is refused, so nothing waits on
                        // this callbackId.
                        @Override
                        public void onDenied(List<String> perms) {
                            super.onDenied(perms);
                            TkCallbackManager.getInstance().unRegister(callbackId);
                        }
                    });
        }

        private IRecordVideoCallback resultCallback;
    }

    /**
     * 人脸识别的入口，通过TKPluginHelper.faceLiveness(this)调用
     */
    public static class FaceLivenessBuilder {

        /**
         * No method in this builder changes isNeedRecord, so the screen always receives "0" under
         * that key.
         */
        private String isNeedRecord = "0";// 0是不需要录制 1是需要录制
        /**
         * Defaults of 480 by 640, sent as int extras. Unlike the recording builders, these are
         * nonzero even when the caller sets nothing.
         */
        private int videoWidth = 480;
        private int videoHeight = 640;
        private String actionGroup = "0"; //设置动作组,默认是0，表示去随机数 -> 眨眼 一套流程 备注：<一共9组动作>
        private String mainColor;
        private final Activity mActivity;

        public FaceLivenessBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        public FaceLivenessBuilder videoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public FaceLivenessBuilder videoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        /**
         * 设置动作组,默认是0，表示去随机数 -> 眨眼 一套流程 备注：<一共9组动作>
         * 可以其他固定动作组
         * 0 随机； 1: 眨眼->张嘴  ;
         * 2: 摇头->点头  ;  3: 眨眼-张嘴-摇头-点头 ;
         * * 4: 点头->张嘴 ; 5: 摇头->眨眼 ;
         * * 6: 张嘴 ; 7: 眨眼 ; 8: 点头
         */
        public FaceLivenessBuilder setActionGroup(String actionGroup) {
            this.actionGroup = actionGroup;
            return this;
        }

        /**
         * 界面所有文字的颜色
         */
        public FaceLivenessBuilder mainColor(String mainColor) {
            this.mainColor = mainColor;
            return this;
        }

        /**
         * Takes the plain IPluginCallback, so results arrive through onPluginResult. A null
         * callback throws; otherwise the callback is stored and the launch moves to the main
         * thread.
         */
        public void start(IPluginCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            resultCallback = callback;
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startFaceLivenessActivity();
                    }
                });
            } else {
                startFaceLivenessActivity();
            }
        }

        /**
         * Asks only for the camera. No TkCallbackManager registration takes place here: the result
         * comes back as an activity result, so there is no callbackId and nothing to remove on
         * denial.
         */
        private void startFaceLivenessActivity() {
            PermissionTools.showPermissionDescription(mActivity, new String[]{Manifest.permission.CAMERA},
                    new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60007")) {
                        @Override
                        public void onGrant() {
                            // The Intent is built directly inside onGrant, without the handler
                            // post that the recording builders use.
                            Intent intent = new Intent();
                            intent.setClassName(mActivity,
                                    "com.jalvirex.faceliveness.FaceLivenessActivity");
                            intent.putExtra("isNeedRecord", isNeedRecord);
                            intent.putExtra("videoWidth", videoWidth);
                            intent.putExtra("videoHeight", videoHeight);
                            intent.putExtra("actionGroup", actionGroup);
                            intent.putExtra("mainColor", mainColor);
                            // ActivityHelper starts the screen for a result with request code 666,
                            // and the callback receives requestCode, resultCode and data.
                            // requestCode is not checked inside the callback.
                            ActivityHelper
                                    .startActivityForResult(mActivity, intent, 666, new ActivityHelper.ActivityCallback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            Log.d("on FaceLivenessActivity Result : " + resultCode);
                                            // Filled by one of the two branches below and passed
                                            // to onPluginResult at the end, whatever the result
                                            // code.
                                            Map<String, String> resultMap = new HashMap<>();
                                            // RESULT_OK means the screen returned file paths as
                                            // extras. Those files are read from disk here and
                                            // encoded as Base64 before anything is reported.
                                            if (resultCode == Activity.RESULT_OK) {
                                                // Any failure while reading the files ends the try
                                                // early, for example a missing faceImage path. The
                                                // caller then gets error_no "-1" and the default
                                                // failure text instead of partial data.
                                                try {
                                                    String path = data.getStringExtra("faceImage");
                                                    ArrayList<String> actionImageArray = data.getStringArrayListExtra("actionImage");
                                                    String videoPath = data.getStringExtra("videoPath");
                                                    ArrayList<String> playerImageArray = data
                                                            .getStringArrayListExtra("faceImageSign");
                                                    long startTime = data.getLongExtra("startTime", 0);
                                                    long videoLength = data.getLongExtra("videoLength", 0);
                                                    resultMap.put("error_no", "0");
                                                    // faceImage becomes a data URI: the prefix
                                                    // data:image/jpg;base64, followed by the Base64 of
                                                    // the file bytes. error_no is set to "0" first, and
                                                    // if reading fails afterwards the catch clears the
                                                    // map, so that "0" does not survive.
                                                    resultMap.put("base64", "data:image/jpg;base64," + Base64Utils.getBase64FromInputStream(new FileInputStream(path)));

                                                    // Video fields are added only when videoPath is not
                                                    // empty. start_time formats startTime as
                                                    // milliseconds since the epoch, in the device time
                                                    // zone with the pattern yyyy-MM-dd HH:mm:ss, or
                                                    // gives "0" when startTime is 0 or missing.
                                                    // video_length is whole seconds, so 12500 ms gives
                                                    // "12".
                                                    if (!TextUtils.isEmpty(videoPath)) {
                                                        resultMap.put("videoBase64", "data:video/mp4;base64," + Base64Utils
                                                                .getBase64FromInputStream(new FileInputStream(videoPath)));
                                                        resultMap.put("start_time", startTime > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format
                                                                (new Date(startTime)) : "0");
                                                        resultMap.put("video_length", "" + (videoLength > 0 ? videoLength / 1000 : 0));
                                                    }

                                                    // Each action image is encoded on its own and the
                                                    // results are joined with "|" without any data URI
                                                    // prefix, so three files give "A|B|C". An empty or
                                                    // absent list adds no actionBase64 key.
                                                    if (actionImageArray != null && actionImageArray.size() > 0) {
                                                        StringBuffer buffer = new StringBuffer();
                                                        for (int index = 0; index < actionImageArray.size(); index++) {
                                                            buffer.append(Base64Utils.getBase64FromInputStream
                                                                    (new FileInputStream(actionImageArray.get(index))));
                                                            if (index < (actionImageArray.size() - 1)) {
                                                                buffer.append("|");
                                                            }
                                                        }

                                                        resultMap.put("actionBase64", buffer.toString());
                                                    }
                                                    // The first faceImageSign entry is stored as it is
                                                    // under base64Sign, and the rest form a JSON array
                                                    // string under actionBase64Signs. With entries s0,
                                                    // s1 and s2 this gives base64Sign=s0 and
                                                    // actionBase64Signs=["s1","s2"]; with a single entry
                                                    // the array is "[]".
                                                    if (playerImageArray != null && playerImageArray.size() > 0) {
                                                        resultMap.put("base64Sign", playerImageArray.get(0));
                                                        JSONArray jsonArray = new JSONArray();
                                                        if (playerImageArray.size() > 1) {
                                                            for (int i = 1; i < playerImageArray.size(); i++) {
                                                                jsonArray.put(playerImageArray.get(i));
                                                            }
                                                        }
                                                        resultMap.put("actionBase64Signs", jsonArray.toString());
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    resultMap.clear();
                                                    resultMap.put("error_no", "-1");
                                                    resultMap.put("error_info", "人脸识别失败");
                                                }
                                            } else {
                                                // For any other result code, the screen's own
                                                // error_no and error_info are passed on when
                                                // present, and an empty or missing one falls back to
                                                // "-1" or the default failure text. A result whose
                                                // data carries neither key therefore reports -1 with
                                                // that default text.
                                                try {
                                                    String errorNo = data.getStringExtra("error_no");
                                                    String errorInfo = data.getStringExtra("error_info");
                                                    resultMap.put("error_no", TextUtils.isEmpty(errorNo) ? "-1" : errorNo);
                                                    resultMap.put("error_info", TextUtils.isEmpty(errorInfo) ? "人脸识别失败" : errorInfo);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Reached on every path through this callback, so the
                                            // caller hears back once for each activity result.
                                            resultCallback.onPluginResult(resultMap);
                                        }
                                    });
                        }
                    });
        }

        private IPluginCallback resultCallback;
    }


    /**
     * 双向视频见证专用
     */
    public static class TwoWayVideoWitnessBuilder {

        /**
         * The whole parameter set for the witness screen. It is read twice: once into an
         * IntentTransformer through Gson and once key by key into a plain map.
         */
        private JSONObject videoParams; //视频所需的参数
        private final Activity mActivity;

        public TwoWayVideoWitnessBuilder(@NonNull Activity activity) {
            mActivity = activity;
        }

        public TwoWayVideoWitnessBuilder videoParams(JSONObject videoParams) {
            this.videoParams = videoParams;
            return this;
        }


        /**
         * A null callback throws. Otherwise the callback is stored and the launch, including the
         * videoParams check, moves to the main thread.
         */
        public void start(IPluginCallback callback) {
            if (callback == null) {
                throw new IllegalStateException("callback == null");
            }
            resultCallback = callback;
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoWitnessActivity();
                    }
                });
            } else {
                startVideoWitnessActivity();
            }
        }

        private void startVideoWitnessActivity() {
            // The null check sits after the thread hop, so error_no -60005 is delivered on the
            // main thread. When start was called from another thread, that delivery comes after
            // start has returned. The permission prompt is not shown in this case.
            if (videoParams == null) {
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("error_no", "-60005");
                resultMap.put("error_info", "videoParams不能为空");
                resultCallback.onPluginResult(resultMap);
                return;
            }
            // Gson maps the JSON text onto IntentTransformer by field name and ignores keys it has
            // no field for. The transformer supplies videoType for the routing below and travels
            // with the Intent.
            final IntentTransformer transformer = new Gson().fromJson(videoParams.toString(), IntentTransformer.class);
            // Every top-level value, turned into text by optString, is copied into paramsMap
            // unless it is empty. Nested objects or arrays arrive as their JSON text. For
            // {"a":"1","b":""} the map holds only a=1.
            final HashMap<String, Object> paramsMap = new HashMap<String, Object>();
            Iterator<String> keys = videoParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = videoParams.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    paramsMap.put(key, value);
                }
            }
            // Read as text. Only the exact string "0" selects the New activities, and a missing
            // key reads as "", which selects the older ones.
            final String isNewView = videoParams.optString("isNewView");
            // Camera and microphone. This callback does not override onDenied, because nothing has
            // been registered yet that would need removing.
            PermissionTools.showPermissionDescription(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    new AbsPermissionCallback(mActivity, ResourceUtil.getString(mActivity, "TK_PERMISSION_DENIED_60005")) {
                        @Override
                        public void onGrant() {
                            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    String className;
                                    // videoType "0" or "tchat" (any case) selects tchat. "2"
                                    // selects cloudroom and "3" selects TRTC, and any other value,
                                    // null included, falls to evsavel.
                                    if (!"0".equals(transformer.getVideoType()) && !"tchat".equalsIgnoreCase(transformer.getVideoType())) {
                                        if ("2".equals(transformer.getVideoType())) { //cloudroom视频
                                            className = "com.jalvirex.fxc.cloudroomvideo.video.queue.TChatQueueWitnessActivity";
                                        } else if ("3".equals(transformer.getVideoType())) { //TRTC视频
                                            className = "com.jalvirex.fxc.trtc.TrtcQueueActivity";
                                        } else { // anychat视频
                                            // isNewView matters in the non-tchat branch only for
                                            // the fallback evsavel screens; the targets for
                                            // videoType "2" and "3" ignore it.
                                            if ("0".equals(isNewView)) { //evsavel 新界面
                                                className = "com.jalvirex.fxc.evsavel.activities.EvsaVelApplyWitnessActivityNew";
                                            } else {
                                                className = "com.jalvirex.fxc.evsavel.activities.EvsaVelApplyWitnessActivity";
                                            }
                                        }
                                    } else { //tchat视频
                                        if ("0".equals(isNewView)) { //tchat 新界面
                                            className = "com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivityNew";
                                        } else {
                                            className = "com.jalvirex.fxc.tchat.video.queue.TChatQueueWitnessActivity";
                                        }
                                    }
                                    Intent intent = new Intent();
                                    // paramsMap is put in as a Serializable HashMap under
                                    // intent_all_params, next to the typed transformer under
                                    // BaseConstant.INTENT_TRANS_PARAMS, so the screen gets both
                                    // the raw strings and the mapped object.
                                    intent.putExtra("intent_all_params", paramsMap);
                                    intent.setClassName(mActivity, className);
                                    intent.putExtra(BaseConstant.INTENT_TRANS_PARAMS, transformer);
                                    // Launched through ActivityHelper with a TkCallbackManager
                                    // listener, not a callbackId extra. This listener does not
                                    // unregister anything itself.
                                    ActivityHelper.startActivityForCallback(mActivity,
                                            intent, new TkCallbackManager.OnCallbackListener() {
                                                @Override
                                                public void onCallback(Object o, Map map) {
                                                    // Only JSONObject results reach the caller, after
                                                    // Gson parses them into a string map. Any other
                                                    // result type is dropped.
                                                    if (o instanceof JSONObject) {
                                                        if (resultCallback != null) {
                                                            Map<String, String> resultMap = new Gson()
                                                                    .fromJson(o.toString(), new TypeToken<Map<String, String>>() {
                                                                    }.getType());
                                                            // 没有error_no时统一补上见证结束的结果
                                                            if (!resultMap.containsKey("error_no")) {
                                                                resultMap.put("error_no", "0");
                                                                resultMap.put("error_info", "见证结束");
                                                            }
                                                            // A map that already carries error_no is passed on
                                                            // unchanged. For {"flag":"x"}, the caller gets flag
                                                            // together with error_no "0" and the end-of-witness
                                                            // error_info.
                                                            resultCallback.onPluginResult(resultMap);
                                                        }
                                                    }
                                                }
                                            });
                                }
                            });
                        }
                    });
        }

        private IPluginCallback resultCallback;
    }

    /**
     * 回调
     */
    public interface IPluginCallback {
        /**
         * The single result channel for every builder: a map of string keys such as error_no and
         * error_info, where error_no "0" is what this file itself writes on success.
         */
        void onPluginResult(Map<String, String> map);
    }

    /**
     * 回调
     */
    public static abstract class IRecordVideoCallback implements IPluginCallback {
        /**
         * Forwards anything delivered through onPluginResult to onVideoResult unchanged. The
         * recording builders call onVideoResult directly, and the same object still works wherever
         * an IPluginCallback is expected.
         */
        @Override
        public void onPluginResult(Map<String, String> map) {
            onVideoResult(map);
        }

        /**
         * The one method subclasses must supply. It receives both the validation errors built in
         * VideoRecordSelfBuilder.start and the maps parsed from the plugin screens.
         */
        public abstract void onVideoResult(Map<String, String> map);
    }
}
