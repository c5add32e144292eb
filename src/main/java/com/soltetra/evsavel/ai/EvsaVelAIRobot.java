/*
 * Wraps one SDK-side AI robot. It turns OCR, ASR, TTS, face detection, face capture, liveness, APM
 * and caller-defined task requests into JSON commands and sends them through SDKControl(102). Each
 * task is keyed by an id taken from SDK option 29, and its callback is held in taskMap.
 * sendAIOrder rejects the task with error 200014 while the robot is not alive; otherwise it arms a
 * one-shot timeout on timeOutHandler unless the start method already armed one. Replies enter
 * through onAiAbilityResult and are routed by taskid: status 2 clears the timeout, status 3
 * finishes the task and drops its callback, and a timeout that fires first reports error 200009
 * and drops it. When recording is enabled, taskTypeAndModeMap, taskTagOptMap and asrResultMap
 * carry each ASR or AFR task's type, mode, tag options and accumulated ASR text from start to
 * finish, for EvsaVelRecordTag.
 */
package com.soltetra.evsavel.ai;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.record.recordtag.AnswerTagOpt;
import com.soltetra.evsavel.record.recordtag.EvsaVelRecordTag;
import com.soltetra.evsavel.record.recordtag.FaceCheckTagOpt;
import com.soltetra.evsavel.record.recordtag.FaceCompareTagOpt;
import com.soltetra.evsavel.record.recordtag.TagOpt;
import com.soltetra.evsavel.util.EvsaVelImageUtils;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * AI机器人相关处理
 */
public class EvsaVelAIRobot implements EvsaVelAIEvent{

    /**
     * Message "what" code for timeout messages; the handler acts on no other code.
     */
    private static final int TIME_OUT = 0x123;

    /**
     * Set from option 29 when the robot is created, sent as "robotid" in every command, and
     * cleared by release.
     */
    private String robotId = null;
    private Integer robotUserId = null;
    /**
     * Only setAlive sets this to true; createRobot leaves it false, so every task sent before
     * setAlive(true) is rejected with error 200014. destroyRobot and release set it back to false.
     */
    private boolean isAlive = false;

    /**
     * Listener for robot create and destroy callbacks. Both forwarding methods dereference it
     * without a check, so it must be non-null when they are called; release sets it to null.
     */
    private EvsaVelAIEvent evsaVelAIEvent;
    /**
     * Maps each task id to its callback. An entry is added when a task starts and is removed only
     * by a status 3 reply or by a timeout; errors and stop commands leave it in place.
     */
    private Map<String, EvsaVelAIAbilityEvent> taskMap = new HashMap<>();
    /**
     * In seconds, and read only by the one-argument sendTimeOutMessage, which multiplies it by
     * 1000.
     */
    private int timeOut = 30; //默认每次识别任务超时时间为30秒
    /**
     * Holds the ids whose timeout is armed. The value is the delay as it was passed: milliseconds
     * from the two-argument overload, seconds from the one-argument one. Only the presence of the
     * key matters, because queued messages are never cancelled; removing the key turns the pending
     * message into a no-op.
     */
    private Map<String, Integer> timeOutRunningTaskMap = new HashMap<>();
    /**
     * Holds Pair(aitype, mode), written only by the ASR (type 1) and AFR (type 4) start methods
     * and read back by the record-tag methods.
     */
    private Map<String, Pair<Integer, Integer>> taskTypeAndModeMap = new HashMap<>();
    /**
     * Tag options given at task start, keyed by task id; the value may be null when none were
     * given.
     */
    private Map<String, TagOpt> taskTagOptMap = new HashMap<>();
    /**
     * Concatenated result text of mode-2 ASR tasks, built up over status 2 replies and flushed
     * into the answer tag at status 3.
     */
    private Map<String, String> asrResultMap = new HashMap<>();

    //设置超时时间，默认30秒
    public void setTimeOut(int timeOutSecond) {
        // Affects only timers armed after this call, and only tasks without their own millisecond
        // timeout. A task whose start method armed its own delay keeps that delay.
        this.timeOut = timeOutSecond;
    }

    /**
     * 添加超时消息
     */
    private void sendTimeOutMessage(String taskId, int timeOutMilliSecond) {
        // Only the first timer for a given id is armed; later calls with the same id do nothing.
        // This lets a start method's own delay win over the default one that sendAIOrder tries to
        // arm afterwards.
        if (!timeOutRunningTaskMap.containsKey(taskId)) {
            Message message = Message.obtain();
            message.what = TIME_OUT;
            message.obj = taskId;
            // The id is recorded before the message is queued, so the handler finds the key when
            // the delay expires.
            timeOutRunningTaskMap.put(taskId, timeOutMilliSecond);
            timeOutHandler.sendMessageDelayed(message, timeOutMilliSecond);
        }
    }

    /**
     * Uses the robot-wide timeOut in seconds; with the default of 30 the message is delayed by 30
     * * 1000 = 30000 ms.
     */
    private void sendTimeOutMessage(String taskId) {
        if (!timeOutRunningTaskMap.containsKey(taskId)) {
            Message message = Message.obtain();
            message.what = TIME_OUT;
            message.obj = taskId;
            timeOutRunningTaskMap.put(taskId, timeOut);
            timeOutHandler.sendMessageDelayed(message, timeOut * 1000);
        }
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the robot, so the robot
     * must be created on a thread with a Looper. Timeouts run on that thread, including those
     * posted from the face-detect worker thread.
     */
    Handler timeOutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == TIME_OUT) {
                // While the robot is offline, expired timeouts are dropped, and the task stays in
                // taskMap and in timeOutRunningTaskMap.
                if(!isAlive()) {
                    return false;
                }
                String taskId = (String) msg.obj;

                // If a result, an error or the finish status has already removed the id, this
                // expired message is ignored.
                if (timeOutRunningTaskMap != null && timeOutRunningTaskMap.containsKey(taskId)) {
                    //超时后从map移除
                    timeOutRunningTaskMap.remove(taskId);
                    if (taskMap != null && !taskMap.isEmpty() && taskMap.containsKey(taskId)) {
                        // The error callback fires only while the task still has a registered
                        // callback.
                        EvsaVelCoreSDK.SetSDKOptionString(135, "No Response Result,Task Time Out, taskId:" + taskId);
                        //回调出错
                        taskMap.get(taskId).onAIError(taskId, new EvsaVelResult(200009));
                        // The callback is removed after onAIError. Any later reply for this id
                        // then finds no callback and is ignored by onAiAbilityMessage.
                        taskMap.remove(taskId);
                    }
                }

            }
            return false;
        }
    });





    public String getRobotId() {
        return robotId;
    }



    public Integer getRobotUserId() {
        return robotUserId;
    }

    public void setRobotUserId(Integer robotUserId) {
        this.robotUserId = robotUserId;
    }

    public EvsaVelAIEvent getEvsaVelAIEvent() {
        return evsaVelAIEvent;
    }

    /**
     * Keeps the first callback registered for an id and ignores later ones. pauseTTS and resumeTTS
     * on a running id therefore leave the original callback in place.
     */
    private void putAbilityEvent(String taskId, EvsaVelAIAbilityEvent abilityEvent) {
        if (taskMap == null) {
            return;
        }

        if (!taskMap.containsKey(taskId)) {
            taskMap.put(taskId, abilityEvent);
        }
    }

    public boolean isAlive() {
        return isAlive;
    }

    public void setAlive(boolean alive) {
        isAlive = alive;
    }

    /**
     * The create request is sent before evsaVelAIEvent is assigned. Any callback has to arrive
     * asynchronously after this returns, or onRobotCreate would see a null event.
     */
    public static EvsaVelAIRobot createRobot(EvsaVelAIEvent evsaVelAIEvent){
        EvsaVelAIRobot evsaVelAIRobot = new EvsaVelAIRobot();
        evsaVelAIRobot.createRobot();
        evsaVelAIRobot.evsaVelAIEvent = evsaVelAIEvent;
        return evsaVelAIRobot;
    }

    /**
     * 创建机器人 ,带参数
     * @param aiAbilityExtend
     * @param aiEvent
     * @return
     */
    public static EvsaVelAIRobot createRobot(String aiAbilityExtend, EvsaVelAIEvent aiEvent) {
        // Same order as the other factory: the request goes out before the listener is assigned.
        EvsaVelAIRobot evsaVelAIRobot = new EvsaVelAIRobot();
        evsaVelAIRobot.createRobot(aiAbilityExtend);
        evsaVelAIRobot.evsaVelAIEvent = aiEvent;
        return evsaVelAIRobot;
    }


    private void createRobot(){
        // The robot id and every task id come from the same SDK option 29.
        robotId = EvsaVelCoreSDK.GetSDKOptionString(29);
        EvsaVelCoreSDK.SetSDKOptionString(135, "Request CreateRobot");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 1);
        jsonObject.put("robotid", robotId);
        // Sends the create command (cmd 1) without checking isAlive and without changing it; the
        // caller must call setAlive.
        EvsaVelCoreSDK.getInstance(null).SDKControl(102, jsonObject.toString());
    }


    private void createRobot(String aiAbilityExtend) {
        robotId = EvsaVelCoreSDK.GetSDKOptionString(29);
        EvsaVelCoreSDK.SetSDKOptionString(135, "Request CreateRobot");
        // The caller's JSON fields are sent along with the command. cmd and robotid are written
        // after parsing, so they override any keys with those names.
        JSONObject jsonObject = new JSONObject(aiAbilityExtend);
        jsonObject.put("cmd", 1);
        jsonObject.put("robotid", robotId);
        EvsaVelCoreSDK.getInstance(null).SDKControl(102, jsonObject.toString());
    }


    /**
     * Sends the destroy command (cmd 2) without a liveness check and marks the robot offline at
     * once. Task maps and queued timeouts are left as they are; the timeouts are ignored by the
     * handler while offline.
     */
    public void destroyRobot(){
        EvsaVelCoreSDK.SetSDKOptionString(135, "Request DestroyRobot");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 2);
        jsonObject.put("robotid", robotId);
        EvsaVelCoreSDK.getInstance(null).SDKControl(102, jsonObject.toString());
        isAlive = false;
    }

    //机器人不在线时给出提示
    private void isAliveTip(){
        if(!isAlive){
            EvsaVelCoreSDK.SetSDKOptionString(135, "Robot is offline");
        }

    }

    /**
     * OCR 识别(测试)
     * @param bitmap 需要OCR识别的图片
     * @param ocrType ocr识别类型 0：未知 1：普通 2：身份证正面 3：身份证反面 4：银行卡 5：营业执照
     * @param event
     * @return
     */
    public String doTestOcrImage(Bitmap bitmap, int ocrType, EvsaVelAIOCREvent event){

        // Registers the callback with put rather than putAbilityEvent, so an existing callback for
        // the same id is replaced. "testmode" is 1 here and 0 in doOcrImage.
        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        taskMap.put(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 5);
        jsonObject.put("start", 1);
        jsonObject.put("robotid", robotId);
        jsonObject.put("taskid", taskId);
        jsonObject.put("ocrtype", ocrType);
        jsonObject.put("testmode", 1);
        jsonObject.put("firm", AICommonOpt.BRAC_AI_FIRM.BRAC_AI_FIRM_ALIYUN.firm);
        addOcrTypeLog(ocrType);
        // The bitmap is Base64-encoded on the calling thread before sending.
        jsonObject.put("content", EvsaVelImageUtils.bitmapToBase64(bitmap));

        // No own timer is armed, so sendAIOrder arms the default timeOut in seconds.
        sendAIOrder(taskId, jsonObject.toString());
        return taskId;
    }

    /**
     * OCR 识别
     *
     * @param bitmap 需要OCR识别的图片
     * @param ocrType ocr识别类型 0：未知 1：普通 2：身份证正面 3：身份证反面 4：银行卡 5：营业执照
     * @param event
     * @return
     */
    public String doOcrImage(Bitmap bitmap, int ocrType, EvsaVelAIOCREvent event){
        // Same OCR command as the test variant, but with "testmode" 0 and with the
        // first-registration-wins rule for the callback.
        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 5);
        jsonObject.put("start", 1);
        jsonObject.put("robotid", robotId);
        jsonObject.put("taskid", taskId);

        jsonObject.put("ocrtype", ocrType);
        jsonObject.put("testmode", 0);

        jsonObject.put("firm", AICommonOpt.BRAC_AI_FIRM.BRAC_AI_FIRM_ALIYUN.firm);
        //根据OCR类型给出提示
        addOcrTypeLog(ocrType);
        // Reports the raw byte count and the whole MiB count after integer division; 8294400 bytes
        // gives 8294400/1024 = 8100, then 8100/1024 = 7.
        EvsaVelCoreSDK.SetSDKOptionString(135, "OcrImage Bitmap ByteCount: "+bitmap.getByteCount() +"  " + (bitmap.getByteCount()/1024)/1024);
        jsonObject.put("content", EvsaVelImageUtils.bitmapToBase64(bitmap));


        sendAIOrder(taskId, jsonObject.toString());
        return taskId;
    }

    /**
     * Maps OCR types 0 to 5 to a request notice; any other type sends no notice and the command
     * goes out unchanged.
     */
    private void addOcrTypeLog(int ocrType){
        switch (ocrType){
            case 0:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request Unknown Doc");
                break;
            case 1:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request Normal Doc");
                break;
            case 2:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request IdCardFront Doc");
                break;
            case 3:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request IdCardBack Doc");
                break;
            case 4:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request BankCard Doc");
                break;
            case 5:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request BusinessLicense Doc");
                break;
            default:
                break;
        }
    }

    /**
     * ASR 语音识别
     * @param aiAsrOpt asr相关设定
     * @param userId 想要识别的音频对应的用户id
     * @param event
     * @return
     */
    public String startASR(AIAsrOpt aiAsrOpt, int userId, EvsaVelAIASREvent event){
        // With null options nothing is registered or sent, and the caller receives null instead of
        // a task id.
        if (aiAsrOpt == null) {
            return null;
        }

        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 1);
        jsonObject.put("start", 1);
        jsonObject.put("robotid", robotId);
        jsonObject.put("taskid",taskId);
        jsonObject.put("userid", userId);

        //timeOut
        int asrTimeOut = 10000;
        // A timeout of 0 means unset and keeps 10000 ms; any other value is sent and armed as
        // given in milliseconds, e.g. 5000 gives a 5 s timer.
        if (aiAsrOpt.getTimeOut() != 0) {         //如果没有设置超时时间则默认为10s
            asrTimeOut = aiAsrOpt.getTimeOut();
        }
        jsonObject.put("timeout", asrTimeOut);
        // The millisecond timer is armed here, before sendAIOrder, so sendAIOrder's default timer
        // is skipped for this id. It is also armed when sendAIOrder later rejects the task because
        // the robot is offline.
        sendTimeOutMessage(taskId, asrTimeOut);

        // getMode(), getType() and getFirm() are dereferenced directly, so the options must carry
        // all three.
        jsonObject.put("mode", aiAsrOpt.getMode().mode);
        jsonObject.put("asrtype", aiAsrOpt.getType().type);
        jsonObject.put("symbol", aiAsrOpt.isSymbol() ? 1 : 0);
        jsonObject.put("flags", aiAsrOpt.isFlags() ? 1 : 0);
        jsonObject.put("content", aiAsrOpt.getContent());

        jsonObject.put("firm", aiAsrOpt.getFirm().firm);
        //私有firm字段
        jsonObject.put("silencetime", aiAsrOpt.getSilenceTime());
        jsonObject.put("vadchecktime", aiAsrOpt.getVadCheckTime());
        //如果第三方是科大讯飞，需要标识服务类型
        if(aiAsrOpt.getFirm().firm == AICommonOpt.BRAC_AI_FIRM.BRAC_AI_FIRM_IFLYTEK.firm){
            //科大讯飞 特殊参数
            jsonObject.put("svctype", aiAsrOpt.getSvcType().svcType);
            jsonObject.put("appid", aiAsrOpt.getAppId());
            jsonObject.put("token", aiAsrOpt.getToken());
            jsonObject.put("ability", aiAsrOpt.getAbility());
            jsonObject.put("aiaddrurl",aiAsrOpt.getAiAddrUrl());
        }

        //保存map用于录制业务数据
        taskTypeAndModeMap.put(taskId, new Pair<>(1, aiAsrOpt.getMode().mode));
        TagOpt tagOpt = aiAsrOpt.getTagOpt();
        // Stores null when no tag options were given; the update methods handle null.
        taskTagOptMap.put(taskId, tagOpt);
        addAnswerRecordTag(aiAsrOpt, taskId);

        //asr log
        EvsaVelCoreSDK.SetSDKOptionString(135, "request ASR");
        // The timer for this id is already armed, so this only checks liveness and sends.
        sendAIOrder(taskId, jsonObject.toString());

        return taskId;
    }


    /**
     * 活体检测过程中的ASR识别
     * @param aiAsrOpt
     * @param userId
     * @param event
     * @return
     */
    public String startLiveCheckASR(AIAsrOpt aiAsrOpt, int userId, EvsaVelAIASREvent event){
        // Same request and bookkeeping as startASR(AIAsrOpt, ...), plus the "moduletype" marker.
        if (aiAsrOpt == null) {
            return null;
        }

        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 1);
        jsonObject.put("start", 1);
        jsonObject.put("robotid", robotId);
        jsonObject.put("taskid",taskId);
        jsonObject.put("userid", userId);

        //timeOut
        int asrTimeOut = 10000;
        if (aiAsrOpt.getTimeOut() != 0) {         //如果没有设置超时时间则默认为10s
            asrTimeOut = aiAsrOpt.getTimeOut();
        }
        jsonObject.put("timeout", asrTimeOut);
        sendTimeOutMessage(taskId, asrTimeOut);

        jsonObject.put("mode", aiAsrOpt.getMode().mode);
        jsonObject.put("asrtype", aiAsrOpt.getType().type);
        jsonObject.put("symbol", aiAsrOpt.isSymbol() ? 1 : 0);
        jsonObject.put("flags", aiAsrOpt.isFlags() ? 1 : 0);
        jsonObject.put("content", aiAsrOpt.getContent());

        jsonObject.put("firm", aiAsrOpt.getFirm().firm);
        //私有firm字段
        jsonObject.put("silencetime", aiAsrOpt.getSilenceTime());
        jsonObject.put("vadchecktime", aiAsrOpt.getVadCheckTime());
        //活体检测中的ASR
        jsonObject.put("moduletype", 1);

        //如果第三方是科大讯飞，需要标识服务类型
        if(aiAsrOpt.getFirm().firm == AICommonOpt.BRAC_AI_FIRM.BRAC_AI_FIRM_IFLYTEK.firm){
            //科大讯飞 特殊参数
            jsonObject.put("svctype", aiAsrOpt.getSvcType().svcType);
            jsonObject.put("appid", aiAsrOpt.getAppId());
            jsonObject.put("token", aiAsrOpt.getToken());
            jsonObject.put("ability", aiAsrOpt.getAbility());
            jsonObject.put("aiaddrurl",aiAsrOpt.getAiAddrUrl());
        }

        //保存map用于录制业务数据
        taskTypeAndModeMap.put(taskId, new Pair<>(1, aiAsrOpt.getMode().mode));
        TagOpt tagOpt = aiAsrOpt.getTagOpt();
        taskTagOptMap.put(taskId, tagOpt);
        addAnswerRecordTag(aiAsrOpt, taskId);


        //asr log
        EvsaVelCoreSDK.SetSDKOptionString(135, "request LiveCheck ASR");
        sendAIOrder(taskId, jsonObject.toString());
        return taskId;
    }


    /**
     * 停止活体检测中的ASR
     * @param taskId 需要停止的taskId
     */
    public void stopLiveCheckASR(String taskId){
        // Returns without notifying anyone when offline. The start methods, by contrast, report
        // error 200014.
        if (!isAlive()){
            //当没有连接到机器人时，则不请求sdk
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 1);
        // "start" 0 with the original task id stops the task. The callback stays registered until
        // a status 3 reply or a timeout.
        jsonObject.put("start", 0);
        jsonObject.put("robotid", robotId);
        jsonObject.put("taskid",taskId);
        //活体检测中的ASR
        jsonObject.put("moduletype", 1);
        //stop asr log
        EvsaVelCoreSDK.SetSDKOptionString(135, "stopLiveCheckASR");
        // If the id's timer was already removed by a result, sendAIOrder arms a new default timer
        // for it.
        sendAIOrder(taskId, jsonObject.toString());
    }


    /**
     * ASR 语音识别
     * @param userId 用户id
     * @param event
     * @return
     */
    public String startASR(int userId, EvsaVelAIASREvent event){
        // Minimal ASR request with no mode, firm or tag bookkeeping, so no record tags are written
        // for it.
        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 1);
        jsonObject.put("start", 1);
        jsonObject.put("robotid", robotId);
        jsonObject.put("taskid",taskId);

        jsonObject.put("userid", userId);

        //timeOut
        int asrTimeOut = 10000;
        // Only the request field is 10000 ms; no local timer is armed here, so the local timeout
        // is the default timeOut in seconds armed by sendAIOrder.
        jsonObject.put("timeout", asrTimeOut);
        //asr log
        EvsaVelCoreSDK.SetSDKOptionString(135, "request ASR");
        sendAIOrder(taskId, jsonObject.toString());

        return taskId;
    }

    /**
     * 停止ASR任务
     * @param taskId 需要停止的taskId
     */
    public void stopASR(String taskId){

        // Silent early return when offline, as in stopLiveCheckASR.
        if (!isAlive()){
            //当没有连接到机器人时，则不请求sdk
            return;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 1);
        jsonObject.put("start", 0);
        jsonObject.put("robotid", robotId);
        jsonObject.put("taskid",taskId);

        // Unlike the live-check stop, no "moduletype" field is sent.
        sendAIOrder(taskId, jsonObject.toString());
    }


    /**
     * AFR 人脸检测
     * @param afrOpt afr相关设定
     * @param userId 需要检测的用户id
     * @param afrType afr模式
     * @param event
     * @return
     */
    public String startFaceDetect(AIAfrOpt afrOpt, int userId, int afrType, EvsaVelAIAFREvent event){
        // Null options are replaced by defaults. The mode is then overwritten with afrType on the
        // object the caller passed in.
        if (afrOpt == null) {
            afrOpt = new AIAfrOpt();
        }

        afrOpt.setMode(afrType);
        return startFaceDetect(afrOpt, userId, event);
    }

    /**
     * Maps AFR modes 1, 2, 3, 4, 7, 8, 9 and 10 to request notices; any other mode sends nothing.
     */
    private void addAfrModeLog(int afrType){
        switch (afrType){
            case 1:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request ImageFaceDetect");
                break;
            case 2:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request StreamFaceDetect");
                break;
            case 3:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request ImageFaceCompare");
                break;
            case 4:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request StreamFaceCompare");
                break;
            case 7:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request ImageTwoPersonCompare");
                break;
            case 8:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request StreamTwoPersonCompare对");
                break;
            case 9:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request ImageFacePostureDetect");
                break;
            case 10:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request StreamFacePostureDetect");
                break;
            default:
                break;
        }
    }

    /**
     * The callback is registered and the id returned on the calling thread, while the command is
     * built, the images encoded and the request sent on a new thread. The returned id may
     * therefore exist before its command has gone out.
     */
    public String startFaceDetect(final AIAfrOpt aiAfrOpt, final int userId, EvsaVelAIAFREvent event){
        if (aiAfrOpt == null) {
            return null;
        }

        final String afrTaskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(afrTaskId, event);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cmd", 4);
                jsonObject.put("aitype", 4);
                jsonObject.put("start", 1);
                jsonObject.put("robotid", robotId);
                //公共opt
                jsonObject.put("firm", aiAfrOpt.getFirm().firm);
                if (aiAfrOpt != null) {
                    jsonObject.put("mode", aiAfrOpt.getMode());
                    // Streaming modes 2, 4, 8 and 10 get an interval, a millisecond timeout, a
                    // type and the capture flag. E.g. mode 4 with timeout 0 arms a 10000 ms timer
                    // here, while image mode 3 gets the default timer armed by sendAIOrder.
                    if (aiAfrOpt.getMode() == 2 ||
                            aiAfrOpt.getMode() == 4 ||
                            aiAfrOpt.getMode() == 8 ||
                            aiAfrOpt.getMode() == 10) {
                        jsonObject.put("timeinterval", aiAfrOpt.getTimeInterval());
                        int afrTimeOut = 10000;
                        if (aiAfrOpt.getTimeOut() != 0) {         //如果没有设置超时时间则默认为10s
                            afrTimeOut = aiAfrOpt.getTimeOut();
                        }
                        jsonObject.put("timeout", afrTimeOut);
                        // Called from the worker thread; the message is delivered on the Looper
                        // the handler was bound to.
                        sendTimeOutMessage(afrTaskId, afrTimeOut);
                        //特殊opt
                        jsonObject.put("type", aiAfrOpt.getType());
                        //是否需要手动停止afr任务
                        if(aiAfrOpt.isCaptureUnLimit()){
                            jsonObject.put("captureunlimit", 1);
                        }else{
                            jsonObject.put("captureunlimit", 0);
                        }
                    }
                    // image1 and image2 are attached in every mode whenever they are set.
                    if (aiAfrOpt.getImage1() != null) {
                        jsonObject.put("image1", EvsaVelImageUtils.bitmapToBase64(aiAfrOpt.getImage1()));
                        EvsaVelCoreSDK.SetSDKOptionString(135, "AFRImage1 Bitmap ByteCount: "+aiAfrOpt.getImage1().getByteCount() +"  " + (aiAfrOpt.getImage1().getByteCount()/1024)/1024);
                    }

                    if (aiAfrOpt.getImage2() != null) {
                        jsonObject.put("image2", EvsaVelImageUtils.bitmapToBase64(aiAfrOpt.getImage2()));
                        EvsaVelCoreSDK.SetSDKOptionString(135, "AFRImage2 Bitmap ByteCount: "+aiAfrOpt.getImage2().getByteCount() +"  " + (aiAfrOpt.getImage2().getByteCount()/1024)/1024);
                    }

                    // The third image is sent only in mode 7, and under the key "image" rather
                    // than "image3".
                    if (aiAfrOpt.getMode() == 7 && aiAfrOpt.getImage3() != null) {
                        jsonObject.put("image", EvsaVelImageUtils.bitmapToBase64(aiAfrOpt.getImage3()));
                        EvsaVelCoreSDK.SetSDKOptionString(135, "AFRImage3 Bitmap ByteCount: "+aiAfrOpt.getImage3().getByteCount() +"  " + (aiAfrOpt.getImage3().getByteCount()/1024)/1024);
                    }
                }
                // filetype is always 1 for this command.
                jsonObject.put("filetype", 1);
                jsonObject.put("taskid", afrTaskId);
                jsonObject.put("userid", userId);

                //保存map用于录制业务数据
                taskTypeAndModeMap.put(afrTaskId, new Pair<>(4, aiAfrOpt.getMode()));
                TagOpt tagOpt = aiAfrOpt.getTagOpt();
                taskTagOptMap.put(afrTaskId, tagOpt);
                //开始录制
                addAfrTagOpt(aiAfrOpt, afrTaskId);


                EvsaVelCoreSDK.SetSDKOptionString(135, "Request AFR");
                // sendAIOrder skips its default timer if a streaming-mode timer was already armed
                // above.
                sendAIOrder(afrTaskId, jsonObject.toString());
            }
        }).start();


        return afrTaskId;
    }

    /**
     *停止AFR任务
     * @param taskId   需要停止的任务id
     */
    public void stopFaceDetect(String taskId){
        // Has no liveness check of its own; sendAIOrder reports 200014 to the registered callback
        // when offline.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 4);
        jsonObject.put("start", 0);
        jsonObject.put("robotid", robotId);
        jsonObject.put("taskid", taskId);
        EvsaVelCoreSDK.SetSDKOptionString(135, "Request Stop AFR");
        sendAIOrder(taskId, jsonObject.toString());
    }


    /**
     * TTS  文字转语音
     *
     * @param aiTtsOpt tts相关设定
     * @param event
     * @return
     */
    public String doTTS(AITtsOpt aiTtsOpt, EvsaVelAITTSEvent event){
        // Null options return null before any task id is taken.
        if (aiTtsOpt == null) {
            return null;
        }
        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 2);
        jsonObject.put("start", 1);
        jsonObject.put("robotid", robotId);
        // getMode(), getType() and getFirm() must all be non-null.
        jsonObject.put("mode", aiTtsOpt.getMode().mode);
        jsonObject.put("ttstype", aiTtsOpt.getType().type);
        jsonObject.put("taskid", taskId);
        //将要转换的文字内容
        jsonObject.put("content", aiTtsOpt.getContent());
        //第三方厂商
        jsonObject.put("firm", aiTtsOpt.getFirm().firm);
        //语速
        jsonObject.put("speechrate", aiTtsOpt.getSpeechRate());
        //是否支持长文本
        jsonObject.put("longtxt", aiTtsOpt.getLongTxt());
        //音频编码
        jsonObject.put("audioformat", aiTtsOpt.getAudioFormat());

        // 私有firm字段
        if (aiTtsOpt.getFirm().firm == AICommonOpt.BRAC_AI_FIRM.BRAC_AI_FIRM_IFLYTEK.firm) {
            //科大讯飞 特有字段
            jsonObject.put("svctype", aiTtsOpt.getSvcType().svcType);
            jsonObject.put("appid", aiTtsOpt.getAppId());
            jsonObject.put("token", aiTtsOpt.getToken());
            jsonObject.put("aiaddrurl", aiTtsOpt.getAiAddrUrl());
            jsonObject.put("ability", aiTtsOpt.getAbility());

        }

        //音量
        jsonObject.put("volume", aiTtsOpt.getVolume());

        // 私有param
        if (aiTtsOpt.getParam() != null) {
            // The private parameter is added only when present.
            jsonObject.put("param",aiTtsOpt.getParam());
        }

        EvsaVelCoreSDK.SetSDKOptionString(135, "Request TTS");
        // Streaming mode 2 is sent without any timer. Other modes, e.g. mode 1, get the default
        // timeOut armed by sendAIOrder.
        if(aiTtsOpt.getMode().mode == 2){
            //流式TTS 不需要超时处理
            sendAIOrderNoTimeOut(taskId, jsonObject.toString());
        }else {
            sendAIOrder(taskId, jsonObject.toString());
        }
        return taskId;
    }

    /**
     * 暂停TTS任务 （仅仅控制tts任务）
     * @param taskId 需要暂停的任务id
     */
    public void pauseTTS(String taskId, EvsaVelAITTSEvent event){
        // Control command on an existing task: mode 2 with ctrlcode 2 and empty content, sent
        // without a timer. The event is registered only if the id has no callback yet.
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 2);
        jsonObject.put("start", 1);
        jsonObject.put("mode", 2);
        jsonObject.put("ctrlcode", 2);
        jsonObject.put("robotid", robotId);
        jsonObject.put("content", "");
        jsonObject.put("taskid", taskId);
        EvsaVelCoreSDK.SetSDKOptionString(135, "Request PauseTTS");
        sendAIOrderNoTimeOut(taskId, jsonObject.toString());
    }

    /**
     * 恢复暂停的TTS任务（仅仅控制tts任务）
     * @param taskId 需要恢复的任务id
     */
    public void resumeTTS(String taskId, EvsaVelAITTSEvent event){
        // Same as pauseTTS but with ctrlcode 1.
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 2);
        jsonObject.put("start", 1);
        jsonObject.put("mode", 2);
        jsonObject.put("ctrlcode", 1);
        jsonObject.put("robotid", robotId);
        jsonObject.put("content", "");
        jsonObject.put("taskid", taskId);
        EvsaVelCoreSDK.SetSDKOptionString(135, "Request ResumeTTS");
        sendAIOrderNoTimeOut(taskId, jsonObject.toString());
    }



    /**
     * 打开语音识别   （仅仅控制tts任务）
     * @param event
     * @return  使用停止语音识别时需要使用该taskId
     */
    public String startVh(EvsaVelAITTSEvent event){
        // Takes a new task id and sends ctrlcode 101 on the streaming TTS channel, without a
        // timer.
        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 2);
        jsonObject.put("start", 1);
        jsonObject.put("mode", 2);
        jsonObject.put("ctrlcode", 101);
        jsonObject.put("robotid", robotId);
        jsonObject.put("content", "");
        jsonObject.put("taskid", taskId);
        EvsaVelCoreSDK.SetSDKOptionString(135, "Request startVh");
        sendAIOrderNoTimeOut(taskId, jsonObject.toString());
        return taskId;
    }

    /**
     * 关闭语音识别（仅仅控制tts任务）
     * @param event
     * @return
     */
    public String stopVh(EvsaVelAITTSEvent event){
        // Takes its own new task id rather than the one startVh returned, and sends ctrlcode 102.
        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 2);
        jsonObject.put("start", 1);
        jsonObject.put("mode", 2);
        jsonObject.put("ctrlcode", 102);
        jsonObject.put("robotid", robotId);
        jsonObject.put("content", "");
        jsonObject.put("taskid", taskId);
        EvsaVelCoreSDK.SetSDKOptionString(135, "Request stopVh");
        sendAIOrderNoTimeOut(taskId, jsonObject.toString());
        return taskId;
    }

    /**
     * 文字转语音
     * @param speakText 需要转换的文字内容
     * @param ttsType  文本匹配类型
     * @param ttsMode  tts模式
     */
    public String doTTS(String speakText, int ttsType, int ttsMode, EvsaVelAITTSEvent event){

        // ttsMode is sent as given; mode 2 skips the timer, as in the option-based doTTS.
        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 2);
        jsonObject.put("start", 1);
        jsonObject.put("robotid", robotId);
        jsonObject.put("mode", ttsMode);
        jsonObject.put("ttstype", ttsType);
        jsonObject.put("taskid", taskId);
        jsonObject.put("content", speakText);

        EvsaVelCoreSDK.SetSDKOptionString(135, "Request TTS");
        // E.g. ttsMode 1 goes through sendAIOrder and gets the default timeout.
        if(ttsMode == 2){
            //流式TTS 不需要超时处理
            sendAIOrderNoTimeOut(taskId, jsonObject.toString());
        }else {
            sendAIOrder(taskId, jsonObject.toString());
        }
        return taskId;
    }




    /**
     * 图片识别(AIC)
     *
     * @param aicOpt aic 相关配置
     * @param userId 想要进行图像识别的用户id
     * @param event  识别结果回调
     * @return 执行本次任务对应的taskId， 使用停止该任务时需要使用该taskId
     */
    public String startAutoPictureCapture(AIAicOpt aicOpt, int userId, EvsaVelAIAICEvent event){

        // Null options return null before any task id is taken.
        if (aicOpt == null) {
            return null;
        }
        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 100);
        jsonObject.put("start", 1);
        jsonObject.put("robotid", robotId);
        jsonObject.put("mode", aicOpt.getMode());
        jsonObject.put("firm", aicOpt.getFirm().firm);

        // Mode 1 sends the margins and mode 2 sends content and a compare score; any other mode
        // sends neither.
        if (aicOpt.getMode() == 1) {
            jsonObject.put("xmargin", aicOpt.getxMargin());
            jsonObject.put("ymargin", aicOpt.getyMargin());
        } else if (aicOpt.getMode() == 2) {
            jsonObject.put("content", aicOpt.getContent());
            jsonObject.put("comparescore", aicOpt.getCompareScore());
        }
        int aicTimeOut = 10000;
        // 0 means unset and gives 10000 ms; e.g. 3000 arms a 3 s timer here, and sendAIOrder then
        // skips its default.
        if (aicOpt.getTimeOut() != 0)          //如果没有设置超时时间则默认为10s
            aicTimeOut = aicOpt.getTimeOut();
        jsonObject.put("timeout", aicTimeOut);
        sendTimeOutMessage(taskId, aicTimeOut);

        // type, interval, taskid and userid are sent in every mode.
        jsonObject.put("type", aicOpt.getType());
        jsonObject.put("timeinterval", aicOpt.getTimeInterval());
        jsonObject.put("taskid", taskId);
        jsonObject.put("userid", userId);

        sendAIOrder(taskId, jsonObject.toString());
        return taskId;
    }

    /**
     * Maps AIC modes 1 and 2 to notices; any other mode sends nothing.
     */
    private void addAicModeLog(int aicMode){
        switch (aicMode){
            case 1:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request Aic FaceCapture");
                break;
            case 2:
                EvsaVelCoreSDK.SetSDKOptionString(135, "Request Aic FaceCompare");
                break;
            default:
                break;
        }
    }

    /**
     * 图片识别(AIC)
     *
     * @param userId 想要进行图像识别的用户id
     * @param event  识别结果回调
     * @return 执行本次任务对应的taskId， 使用停止该任务时需要使用该taskId
     */
    public String startFaceCapture(int userId, EvsaVelAIAICEvent event){

        // Fixed local mode 1 with no own timer, so the default timeOut from sendAIOrder applies.
        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 100);
        jsonObject.put("start", 1);
        jsonObject.put("robotid", robotId);
        //AIC 本地模式
        jsonObject.put("mode", 1);
        jsonObject.put("taskid", taskId);
        jsonObject.put("userid", userId);

        EvsaVelCoreSDK.SetSDKOptionString(135, "Request AIC");

        sendAIOrder(taskId, jsonObject.toString());
        return taskId;
    }


    /**
     * 停止AIC（人脸识别任务）
     * @param taskId 需要停止的taskId
     */
    public void stopFaceCapture(String taskId){

        // Always sends mode 1, matching startFaceCapture.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 100);
        jsonObject.put("start", 0);
        jsonObject.put("robotid", robotId);
        jsonObject.put("mode", 1);
        jsonObject.put("taskid", taskId);
        sendAIOrder(taskId, jsonObject.toString());
    }

    /**
     *  活体检测
     * @param opt 活体检测相关配置
     * @param userId 想要活体检测识别的用户id
     * @param event 活体检测相关回调
     * @return  执行本次任务对应的taskId
     */
    public String startLD(AILdOpt opt, int userId, EvsaVelAILDEvent event){

        // Null options return null before any task id is taken.
        if (opt == null) {
            return null;
        }
        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 11);

        jsonObject.put("start", 1);
        jsonObject.put("robotid", robotId);
        jsonObject.put("mode", opt.getMode());
        //私有参数，debugmode  0/1
        jsonObject.put("debugmode", 1);
        jsonObject.put("firm", opt.getFirm().firm);


        //timeout
        if (opt.getTimeOut() == 0) {          //如果没有设置超时时间则默认为10s
            jsonObject.put("timeout", 10000);

        }else {
            jsonObject.put("timeout", opt.getTimeOut());
        }

        if (opt.getParam() != null) {
            jsonObject.put("param", opt.getParam());
        }

        jsonObject.put("timeinterval", opt.getTimeInterval());

        jsonObject.put("taskid", taskId);
        jsonObject.put("userid", userId);
        sendAIOrder(taskId, jsonObject.toString());

        return taskId;
    }


    /**
     * 开始APM流程
     *
     * @param opt    APM参数
     * @param userId 用户ID
     * @param event  APM事件
     * @return
     */
    public String startAPM(@NonNull AIApmOpt opt, int userId, EvsaVelAITTSEvent event) {
        // The options are marked non-null and dereferenced without a check.
        String taskId = EvsaVelCoreSDK.GetSDKOptionString(29);
        putAbilityEvent(taskId, event);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 101);
        jsonObject.put("start", 1);
        jsonObject.put("taskid", taskId);
        jsonObject.put("ctrlcode", 0);
        jsonObject.put("robotid", robotId);
        jsonObject.put("userid", userId);
        jsonObject.put("filetype", opt.getFiletype());
        int mode = opt.getMode();
        // -1 is the unset sentinel and becomes mode 3, the mode that stop, pause, play, seek and
        // speed send.
        if (mode == -1) {
            mode = 3;
        }
        jsonObject.put("mode", mode);
        // The helper's object gets "flags" added before it is serialized.
        JSONObject contentJson = setAPMContent(opt);
        int flags = opt.getFlags();
        // -1 likewise becomes flags 4.
        if (flags == -1) {
            flags = 4;
        }
        contentJson.put("flags", flags);
        // content is sent as a JSON string inside the command, not as a nested object.
        jsonObject.put("content", contentJson.toString());
        EvsaVelCoreSDK.SetSDKOptionString(135, "Request startAPM");
        sendAIOrder(taskId, jsonObject.toString());

        return taskId;
    }

    /**
     * Builds the APM content object. Its "strparam" is another JSON object serialized to a string,
     * and "streamindex" appears at both levels.
     */
    private JSONObject setAPMContent(AIApmOpt opt) {
        JSONObject jsonObject = new JSONObject();
        String filepath = opt.getFilepath();
        // filepath is included only when non-empty.
        if (!TextUtils.isEmpty(filepath)) {
            jsonObject.put("filepath",filepath);
        }
        jsonObject.put("streamindex", opt.getStreamindex());

        JSONObject jsonParentObject = new JSONObject();
        jsonParentObject.put("streamindex", opt.getStreamindex());

        // The text overlay block is added only when the text is non-empty, e.g. text "abc" and no
        // image path gives strparam with streamindex and textoverlay only.
        if (!TextUtils.isEmpty(opt.getText())) {
            JSONObject jsonChildObject = new JSONObject();
            jsonChildObject.put("fontfile", opt.getFontfile());
            jsonChildObject.put("alpha", opt.getTextalpha());
            jsonChildObject.put("fontcolor", opt.getFontcolor());
            jsonChildObject.put("fontsize", opt.getFontsize());
            jsonChildObject.put("posx", opt.getTextPosx());
            jsonChildObject.put("posy", opt.getTextPosy());
            jsonChildObject.put("text", opt.getText());
            jsonChildObject.put("useservertime", opt.getUseservertime());
            jsonParentObject.put("textoverlay", jsonChildObject);
        }

        // The watermark block is added only when an image path is set.
        if (!TextUtils.isEmpty(opt.getImagepath())) {
            JSONObject jsonChildObject = new JSONObject();
            jsonChildObject.put("alpha", opt.getPicalpha());
            jsonChildObject.put("imagepath", opt.getImagepath());
            jsonChildObject.put("overlayimgheight", opt.getOverlayimgheight());
            jsonChildObject.put("overlayimgwidth", opt.getOverlayimgwidth());
            jsonChildObject.put("posx", opt.getImgposx());
            jsonChildObject.put("posy", opt.getImgposy());
            jsonParentObject.put("watermark", jsonChildObject);
        }

        // Serialized here, so the receiver gets strparam as text.
        jsonObject.put("strparam", jsonParentObject.toString());
        return jsonObject;
    }

    /**
     * 停止APM流程
     *
     * @param taskId 任务ID
     * @param userId 用户ID
     */
    public void stopAPM(String taskId, int userId) {
        // Stop is a control code (3) sent with "start" 1, not a "start" 0 command.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 101);
        jsonObject.put("start", 1);
        jsonObject.put("taskid", taskId);
        jsonObject.put("mode", 3);
        jsonObject.put("ctrlcode", 3);
        jsonObject.put("robotid", robotId);
        jsonObject.put("userid", userId);

        EvsaVelCoreSDK.SetSDKOptionString(135, "Request stopAPM");
        sendAIOrder(taskId, jsonObject.toString());
    }

    /**
     * 暂停APM流程
     *
     * @param taskId 任务ID
     * @param userId 用户ID
     */
    public void pauseAPM(String taskId, int userId) {
        // Control code 2 pauses the task.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 101);
        jsonObject.put("start", 1);
        jsonObject.put("taskid", taskId);
        jsonObject.put("mode", 3);
        jsonObject.put("ctrlcode", 2);
        jsonObject.put("robotid", robotId);
        jsonObject.put("userid", userId);

        EvsaVelCoreSDK.SetSDKOptionString(135, "Request pauseAPM");
        sendAIOrder(taskId, jsonObject.toString());
    }


    /**
     * 播放APM流程
     *
     * @param taskId 任务ID
     * @param userId 用户ID
     */
    public void playAPM(String taskId, int userId) {
        // Control code 1 plays the task.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 101);
        jsonObject.put("start", 1);
        jsonObject.put("taskid", taskId);
        jsonObject.put("mode", 3);
        jsonObject.put("ctrlcode", 1);
        jsonObject.put("robotid", robotId);
        jsonObject.put("userid", userId);

        EvsaVelCoreSDK.SetSDKOptionString(135, "Request playAPM");
        sendAIOrder(taskId, jsonObject.toString());
    }

    /**
     * seek APM流程
     *
     * @param taskId 任务ID
     * @param userId 用户ID
     */
    public void seekAPM(String taskId, int userId, int playtime) {
        // Control code 4 seeks; the target time goes in a content JSON string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 101);
        jsonObject.put("start", 1);
        jsonObject.put("taskid", taskId);
        jsonObject.put("mode", 3);
        jsonObject.put("ctrlcode", 4);
        jsonObject.put("robotid", robotId);
        jsonObject.put("userid", userId);

        JSONObject jsonContentObject = new JSONObject();
        jsonContentObject.put("playtime", playtime);
        jsonObject.put("content", jsonContentObject.toString());

        EvsaVelCoreSDK.SetSDKOptionString(135, "Request seekAPM");
        sendAIOrder(taskId, jsonObject.toString());
    }

    /**
     * speed APM流程
     *
     * @param taskId 任务ID
     * @param userId 用户ID
     */
    public void speedAPM(String taskId, int userId, int playspeed) {
        // Control code 5 sets the speed; the speed goes in a content JSON string.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 4);
        jsonObject.put("aitype", 101);
        jsonObject.put("start", 1);
        jsonObject.put("taskid", taskId);
        jsonObject.put("mode", 3);
        jsonObject.put("ctrlcode", 5);
        jsonObject.put("robotid", robotId);
        jsonObject.put("userid", userId);

        JSONObject jsonContentObject = new JSONObject();
        jsonContentObject.put("playspeed", playspeed);
        jsonObject.put("content", jsonContentObject.toString());

        EvsaVelCoreSDK.SetSDKOptionString(135, "Request speedAPM");
        sendAIOrder(taskId, jsonObject.toString());
    }

    /**
     * 新AI任务接入
     * @param orderJson
     * @param event
     * @return
     */
    public String startCustomAiAbility(JSONObject orderJson,  EvsaVelAIAbilityEvent event){
        // The caller's JSON is modified in place: cmd, start and robotid overwrite any values it
        // held. The caller-chosen taskid is used as given, and a null JSON or one without taskid
        // returns null without sending anything.
        if (orderJson == null) {
            return null;
        }

        if(!orderJson.has("taskid")){
            // 没有自定义taskid
            return null;
        }

        // optString returns the taskid as text even if it was stored as a number.
        String taskId = orderJson.optString("taskid");
        orderJson.put("cmd", 4);
        orderJson.put("start", 1);
        orderJson.put("robotid", robotId);
        putAbilityEvent(taskId, event);
        EvsaVelCoreSDK.SetSDKOptionString(135, "start customAiAbility");
        sendAIOrder(taskId, orderJson.toString());
        return taskId;
    }

    /**
     * Sends "start" 0 for the caller's task; no callback is registered or removed.
     */
    public String stopCustomAiAbility(JSONObject orderJson){
        if (orderJson == null) {
            return null;
        }

        if(!orderJson.has("taskid")){
            // 没有自定义taskid
            return null;
        }

        String taskId = orderJson.optString("taskid");
        orderJson.put("cmd", 4);
        orderJson.put("start", 0);
        orderJson.put("robotid", robotId);
        EvsaVelCoreSDK.SetSDKOptionString(135, "stop customAiAbility");
        sendAIOrder(taskId, orderJson.toString());

        return taskId;

    }

    /**
     * 发送AIOrder指令，不添加任何的超时机制，用于流式TTS相关接口
     * @param taskId
     * @param jsonString
     */
    private void sendAIOrderNoTimeOut(String taskId, String jsonString){
        // The offline notice is sent first. While offline, the registered callback gets error
        // 200014 and stays in taskMap, and nothing is sent.
        isAliveTip();
        if(!isAlive) {
            if (taskMap != null) {
                if(taskMap.get(taskId) != null){
                    taskMap.get(taskId).onAIError(taskId, new EvsaVelResult(200014));
                }
            }
            return;
        }

        EvsaVelCoreSDK.SetSDKOptionString(135, "AI param ：---"+jsonString+"---");
        // No timer is armed on this path.
        EvsaVelCoreSDK.getInstance(null).SDKControl(102, jsonString);

    }

    /**
     * Offline handling is the same as in sendAIOrderNoTimeOut, and no timer is armed in that case.
     */
    private void sendAIOrder(String taskId, String jsonString){
        if(!isAlive){
            if(taskMap != null){
                if(taskMap.get(taskId) != null){
                    taskMap.get(taskId).onAIError(taskId, new EvsaVelResult(200014));
                }
            }
            return;
        }
        isAliveTip();
        // Arms the default timeOut only if this id has no timer yet.
        sendTimeOutMessage(taskId);

        // The full command text, including any Base64 image content, is passed to option 135
        // before the command is sent.
        EvsaVelCoreSDK.SetSDKOptionString(135, "AI param ：---"+jsonString+"---");
        EvsaVelCoreSDK.getInstance(null).SDKControl(102, jsonString);
    }


    /**
     * 释放机器人相关资源
     */
    public void release(){
        // Clears identity, liveness and listener, but does not send a destroy command. taskMap and
        // the record-tag maps are left untouched.
        robotId = null;
        robotUserId = null;
        isAlive = false;
        evsaVelAIEvent = null;
        if (timeOutHandler != null) {
            // A null token removes every pending message, so no queued timeout fires after
            // release.
            timeOutHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onRobotCreate(final String robotId) {
        // Forwards to the listener set by the factory, which is null after release.
        evsaVelAIEvent.onRobotCreate(robotId);
    }



    @Override
    public void onRobotDestroy(final String robotId) {
        // Same forwarding as onRobotCreate.
        evsaVelAIEvent.onRobotDestroy(robotId);
    }

    /**
     * Entry point for task replies, routed by "taskid". An id with no registered callback yields
     * null, which onAiAbilityMessage ignores.
     */
    public void onAiAbilityResult(JSONObject abilityBackJson) {
        if (taskMap == null) {
            return;
        }
        String taskId = abilityBackJson.optString("taskid");
        onAiAbilityMessage(taskMap.get(taskId), abilityBackJson);
    }

    /**
     * Opens a record tag for an AFR task, only when recording is on and startFaceDetect stored its
     * type and mode. Modes 3, 4, 7 and 8 give a compare tag, modes 1 and 2 a check tag, and other
     * modes none.
     */
    private void addAfrTagOpt(AIAfrOpt aiAfrOpt, String taskId) {
        if (!EvsaVelAI.getInstance().isTagFlag()) {
            //未开启录制
            return;
        }

        if (!taskTypeAndModeMap.containsKey(taskId)) {
            //记录的taskId不包含当前点
            return;
        }

        Pair<Integer, Integer> taskTypeAndModel = taskTypeAndModeMap.get(taskId);
        int taskType = taskTypeAndModel.first;
        int taskMode = taskTypeAndModel.second;
        AIAfrOpt.AfrTagOpt tagOpt = aiAfrOpt.getTagOpt();
        if (tagOpt == null) {
            return;
        }

        // Only AFR pairs (type 4) are handled here.
        if (taskType == 4) {
        if (taskMode == 3 || taskMode == 4) {
            //人脸比对
            FaceCompareTagOpt opt = new FaceCompareTagOpt();
            opt.setTaskId(taskId);

            // A null or empty title falls back to a fixed default title.
            if (tagOpt.getTitle() != null && !"".equals(tagOpt.getTitle())) {
                opt.setTitle(tagOpt.getTitle());
            }else {
                opt.setTitle("人脸比对");
            }

            opt.setUserData(tagOpt.getUserData());
            opt.setPassScore(tagOpt.getPassScore());
            opt.setUserData(tagOpt.getUserData());
            opt.setEvent(tagOpt.getEvent());

            EvsaVelRecordTag.getInstance().addFaceCompareTag(opt);
        }else if(taskMode == 1 || taskMode == 2){
            //人脸检测
            FaceCheckTagOpt opt = new FaceCheckTagOpt();
            opt.setTaskId(taskId);
            opt.setUserData(tagOpt.getUserData());
            if (tagOpt.getTitle() != null && !"".equals(tagOpt.getTitle())) {
                opt.setTitle(tagOpt.getTitle());
            }else {
                opt.setTitle("在框检测");
            }
            opt.setEvent(tagOpt.getEvent());
            opt.setExpectedFaceNum(tagOpt.getExpectedFaceNum());
            opt.setUserData(tagOpt.getUserData());


            EvsaVelRecordTag.getInstance().addFaceCheckTag(opt);
        } else if(taskMode == 7 || taskMode == 8){
            //双人比对
            FaceCompareTagOpt opt = new FaceCompareTagOpt();
            opt.setTaskId(taskId);

            if (tagOpt.getTitle() != null && !"".equals(tagOpt.getTitle())) {
                opt.setTitle(tagOpt.getTitle());
            }else {
                opt.setTitle("人脸比对");
            }

            opt.setUserData(tagOpt.getUserData());
            opt.setPassScore(tagOpt.getPassScore());
            opt.setUserData(tagOpt.getUserData());
            opt.setEvent(tagOpt.getEvent());

            EvsaVelRecordTag.getInstance().addFaceCompareTag(opt);
        }
        }

    }

    /**
     * Opens an answer tag only for mode-2 ASR; the result starts empty and is filled by
     * updateAsrRecordTag at finish.
     */
    private void addAnswerRecordTag(AIAsrOpt aiAsrOpt, String taskId) {
        if (!EvsaVelAI.getInstance().isTagFlag()) {
            //未开启录制
            return;
        }

        if (!taskTypeAndModeMap.containsKey(taskId)) {
            //记录的taskId不包含当前点
            return;
        }

        Pair<Integer, Integer> taskTypeAndModel = taskTypeAndModeMap.get(taskId);
        int taskType = taskTypeAndModel.first;
        int taskMode = taskTypeAndModel.second;
        AIAsrOpt.AsrTagOpt tagOpt = aiAsrOpt.getTagOpt();
        if (tagOpt == null) {
            return;
        }

        if (taskType == 1 && taskMode == 2) {
            //增加asr tag
            AnswerTagOpt answerTagOpt = new AnswerTagOpt();
            if (tagOpt.getTitle() != null && !"".equals(tagOpt.getTitle())) {
                answerTagOpt.setTitle(tagOpt.getTitle());
            }else {
                answerTagOpt.setTitle("回答");
            }
            answerTagOpt.setUserData(tagOpt.getUserData());
            answerTagOpt.setTaskId(taskId);
            // Empty until the accumulated ASR text is written at status 3.
            answerTagOpt.setResult("");
            answerTagOpt.setCheckQuestion(tagOpt.getCheckQuestion());
            answerTagOpt.setExpectAnswer(tagOpt.getExpectAnswer());
            answerTagOpt.setEvent(tagOpt.getEvent());
            EvsaVelRecordTag.getInstance().addAnswerTag(answerTagOpt);
        }
    }


    /**
     * 添加或者更新录制tag， onAiAbilityResult 触发时使用
     * @param taskId
     * @param result
     */
    private void updateRecordTag(String taskId, String result) {
        // Called for every status 2 reply. An AFR result updates its tag and then deletes the type
        // and mode entry, so only the first result of that task reaches the tag; later ones return
        // at the containsKey check.
        if (!EvsaVelAI.getInstance().isTagFlag()) {
            //未开启录制
            return;
        }

        if (!taskTypeAndModeMap.containsKey(taskId)) {
            //记录的taskId不包含当前点
            return;
        }
        Pair<Integer, Integer> taskTypeAndModel = taskTypeAndModeMap.get(taskId);
        int taskType = taskTypeAndModel.first;
        int taskMode = taskTypeAndModel.second;

        // Stored by startFaceDetect under the same id; it is null when no tag options were given.
        TagOpt tagOpt = taskTagOptMap.get(taskId);
        // AFR modes pick the same tag kind as addAfrTagOpt used when it opened the tag.
        if (taskType == 4) {
            if (taskMode == 3 || taskMode == 4) {
                //人脸比对
                FaceCompareTagOpt opt = new FaceCompareTagOpt();
                opt.setTaskId(taskId);
                opt.setResult(result);
                if (tagOpt != null) opt.setEvent(tagOpt.getEvent());

                EvsaVelRecordTag.getInstance().updateFaceCompareTag(opt);
                //移除当前task的map
                removeAITypeAndModeTask(taskId);
            }else if(taskMode == 1 || taskMode == 2){
                //人脸检测
                FaceCheckTagOpt opt = new FaceCheckTagOpt();
                opt.setTaskId(taskId);

                opt.setResult(result);
                if (tagOpt != null) opt.setEvent(tagOpt.getEvent());
                EvsaVelRecordTag.getInstance().updateFaceCheckTag(opt);
                //移除当前task的map
                removeAITypeAndModeTask(taskId);
            } else if(taskMode == 7 || taskMode == 8){
                //双人比对
                FaceCompareTagOpt opt = new FaceCompareTagOpt();
                opt.setTaskId(taskId);
                opt.setResult(result);
                if (tagOpt != null) opt.setEvent(tagOpt.getEvent());
                EvsaVelRecordTag.getInstance().updateFaceCompareTag(opt);
                //移除当前task的map
                removeAITypeAndModeTask(taskId);
            }
        }else if(taskType == 1){
            // Mode-2 ASR only accumulates text here; the tag itself is updated at status 3.
            if(taskMode == 2) {
                //累加asr结果
                if (asrResultMap.containsKey(taskId)) {
                    // Plain concatenation, e.g. "hel" and then "lo" gives "hello".
                    String resultTemp = asrResultMap.get(taskId) + result;
                    asrResultMap.put(taskId, resultTemp);
                }else {
                    asrResultMap.put(taskId, result);
                }
            }
        }



    }


    /**
     * 更新ASR tag
     */
    private void updateAsrRecordTag(String taskId) {
        // Called at status 3 to write the accumulated ASR text into the answer tag, then to clear
        // the task's type, mode and text entries. If no text arrived, nothing is written and the
        // entries stay.
        if (!EvsaVelAI.getInstance().isTagFlag()) {
            //未开启录制
            return;
        }

        if (!taskTypeAndModeMap.containsKey(taskId)) {
            //记录的taskId不包含当前点
            return;
        }
        Pair<Integer, Integer> taskTypeAndModel = taskTypeAndModeMap.get(taskId);
        int taskType = taskTypeAndModel.first;
        int taskMode = taskTypeAndModel.second;
        TagOpt tagOpt = taskTagOptMap.get(taskId);
        // Requires at least one status 2 text, since asrResultMap holds the id only after one.
        if (taskType == 1 && taskMode == 2 && asrResultMap.containsKey(taskId)) {
            String asrResult = asrResultMap.get(taskId);
            AnswerTagOpt opt = new AnswerTagOpt();
            opt.setTaskId(taskId);
            opt.setResult(asrResult);
            if (tagOpt != null) opt.setEvent(tagOpt.getEvent());

            EvsaVelRecordTag.getInstance().updateAnswerTag(opt);
            //移除 asr保存的结果
            removeAITypeAndModeTask(taskId);
            removeAsrResult(taskId);
        }
    }

    //移除asr结果
    private void removeAsrResult(String taskId) {
        // Removes the accumulated ASR text for this id, if any.
        if (asrResultMap != null && asrResultMap.containsKey(taskId)) {
            asrResultMap.remove(taskId);
        }
    }

    //移除aiTask type和mode
    private void removeAITypeAndModeTask(String taskId) {
        // Removes the type and mode pair, after which the tag methods ignore this id.
        if ( taskTypeAndModeMap != null && taskTypeAndModeMap.containsKey(taskId)) {
            taskTypeAndModeMap.remove(taskId);
        }
    }

    /**
     * 移除超时Task
     * @param taskId
     */
    private void removeTimeOutRunningTask(String taskId) {
        // Removing the key makes any queued timeout for this id a no-op.
        if (timeOutRunningTaskMap != null && timeOutRunningTaskMap.containsKey(taskId)) {
            timeOutRunningTaskMap.remove(taskId);
        }
    }

    /**
     * The error, status 1, status 2 and status 3 checks are independent if statements, so one
     * reply can trigger several callbacks. E.g. errorcode 5 with status 3 calls onAIError and then
     * onAIFinish.
     */
    private void onAiAbilityMessage(EvsaVelAIAbilityEvent evsaVelAITask, JSONObject jsonObject) {
        if (evsaVelAITask == null) {
            return;
        }
        int status = jsonObject.getInt("status");
        int errorCode = jsonObject.getInt("errorcode");
        String taskId = jsonObject.getString("taskid");
        //出错
        if (errorCode != 0) {
            evsaVelAITask.onAIError(taskId, new EvsaVelResult(errorCode));
            //任务出错，移除对应任务的超时判断
            removeTimeOutRunningTask(taskId);
        }

        //启动
        if (status == 1) {
            evsaVelAITask.onAIPrepare(taskId);
        }
        //运行中
        if (status == 2) {
            // A "result" that parses as JSON is delivered as an object. Otherwise the whole reply
            // is delivered, and the tag gets the trimmed raw text in both cases.
            if (jsonObject.has("result")) {
                String result = jsonObject.getString("result");
                try {
                    //字符串转换为json
                    evsaVelAITask.onAIResult(taskId, new JSONObject(result));
                    updateRecordTag(taskId, result.trim());
                } catch (Exception e) {
                    evsaVelAITask.onAIResult(taskId, jsonObject);
                    //更新record tag
                    updateRecordTag(taskId, result.trim());
                }
            }else {
                // Without a "result" field, the whole reply and its string form are used.
                evsaVelAITask.onAIResult(taskId, jsonObject);
                //更新record tag
                updateRecordTag(taskId, jsonObject.toString());
            }
            //移除对应的超时任务
            removeTimeOutRunningTask(taskId);
        }
        //识别完成
        if (status == 3) {
            // Status 3 order: the finish callback, then ASR tag finalization, then the callback
            // and timer removals.
            evsaVelAITask.onAIFinish(taskId);
            //更新asr tag
            updateAsrRecordTag(taskId);
            //识别完成移除对应的任务
            taskMap.remove(taskId);
            //移除对应的超时任务
            removeTimeOutRunningTask(taskId);
        }
    }


}
