/*
 * Uploads a local file through the core SDK and reports progress by polling. The constructor
 * builds the request JSON from the options and, when a local path is given, may set the SDK cache
 * directory. start sends the request with control code 88. On errorcode 0, start stores the
 * returned task guid, registers the callback in the shared EvsaVelTransfer.uploadEventHashMap, and
 * polls getStatus every intervalTime seconds. Status 1 or 2 reports progress, and status 7 reports
 * a poor-network failure and unregisters the task; any other status, and progress 100, stop
 * polling. cancel asks the SDK to cancel the guid and unregisters it.
 */
package com.soltetra.evsavel.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.EvsaVelOutParam;
import com.soltetra.evsavel.main.EvsaVelJournal;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.EvsaVelConverterUtils;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class EvsaVelNewUploadTask extends EvsaVelTask {
    private Timer timer;
    private TimerTask timerTask;
    private String mUploadJson;
    private String mUploadTaskGuid;
    public EvsaVelFileUploadEvent onFileUploadDone;
    private EvsaVelCoreSDK evsaVelSDK;
    private int intervalTime; //查询间隔
    private EvsaVelOutParam mEvsaVelOutParam;
    /**
     * This is null until start gets a successful reply.
     */
    public String getTaskId() {
        return mUploadTaskGuid;
    }

    public EvsaVelNewUploadTask(Context context,  EvsaVelFileUploadOpt evsaVelFileUploadOpt, EvsaVelFileUploadEvent onTaskStatusChanged) {
        this.onFileUploadDone = onTaskStatusChanged;
        intervalTime = evsaVelFileUploadOpt.getIntervalTime();
        // Zero becomes 1 second, but negative values are kept. Timer.schedule would reject the
        // resulting negative period.
        intervalTime = (intervalTime==0)? 1: intervalTime;
        JSONObject jsonObject = new JSONObject();
        //参数一：json
        String localPath = evsaVelFileUploadOpt.getLocalPath();
        if (!TextUtils.isEmpty(localPath)) {
            jsonObject.put("pathname", localPath);//上传文件的原始路径
            java.io.File cacheDir = (context != null) ? context.getExternalCacheDir() : null;
            if(cacheDir!=  null){
                // Only set when a local path is given and an external cache dir is available.
                EvsaVelCoreSDK.SetSDKOptionString(14,cacheDir.getPath() +  "/EvsaVel/");
            }
        }
        String strJson = evsaVelFileUploadOpt.getStrJson();
        if (!TextUtils.isEmpty(strJson)) {
            // Example: strJson {"a":1} becomes strparam "{\"strJson\":{\"a\":1}}". If strJson is
            // not valid JSON, the exception is caught, strparam is left out, and the upload
            // proceeds with the path alone.
            try {
                JSONObject customJson = new JSONObject(strJson);
                JSONObject newStrJson = new JSONObject();
                newStrJson.put("strJson", customJson);
                jsonObject.put("strparam", newStrJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mUploadJson = jsonObject.toString();
        evsaVelSDK = EvsaVelCoreSDK.getInstance(null);
    }

    @Override
    public void start() {
        String result = evsaVelSDK.SDKControl(88, mUploadJson);
        EvsaVelCoreSDK.SetSDKOptionString(135,"sdkCtrlUploadImage:" + mUploadJson + "  returnData:"+result);
        // An empty SDK reply ends start without any callback.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        JSONObject stratUploadResultJSON = new JSONObject(result);
        // A missing errorcode counts as -1 and takes the failure branch.
        if (stratUploadResultJSON.optInt("errorcode", -1) == 0) {
            mUploadTaskGuid = stratUploadResultJSON.optString("taskguid");
            putUploadEvent(mUploadTaskGuid, onFileUploadDone);
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    EvsaVelTaskState status = getStatus();
                    // getStatus fills in process only for status 2, so a status-1 report carries a
                    // progress of 0.
                    if (status.process != 100) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("taskId", mUploadTaskGuid);
                        jsonObject.put("process", status.process);
                        jsonObject.put("bitRate", status.bitRate);
                        jsonObject.put("status", status.status);
                                /*
                               （1、2 继续上报进度，7 网络较差，其他状态停止查询）
                               */
                        if (status.status == 1 || status.status == 2) {
                            onFileUploadDone.OnTaskStatusChanged(jsonObject);
                        } else {
                            // When the status is neither 1, 2 nor 7, polling stops below without
                            // any callback, and the registration in uploadEventHashMap stays.
                            if(status.status == 7){
                                onFileUploadDone.onFileUploadDone(new EvsaVelResult(-1, "当前网络环境较差"), new JSONObject());
                                removeUploadEvent(mUploadTaskGuid);
                                if(timer!=null){
                                    timer.cancel();
                                    timer = null;
                                }
                                if(timerTask!=null){
                                    timerTask.cancel();
                                    timerTask = null;
                                }
                                return;
                            }
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            if(timerTask!=null){
                                timerTask.cancel();
                                timerTask = null;
                            }
                        }

                    } else {
                        // This branch needs status 2 with progress 100; it stops polling without
                        // calling onFileUploadDone.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        if(timerTask!=null){
                            timerTask.cancel();
                            timerTask = null;
                        }
                    }
                }
            };
            // A delay of 0 means the first status query runs at once.
            timer.schedule(timerTask, 0, intervalTime * 1000);
        } else {
            // The failure result carries the SDK's errorcode.
            onFileUploadDone.onFileUploadDone(new EvsaVelResult(stratUploadResultJSON.optInt("errorcode", -1)), new JSONObject());
        }
    }
    @Override
    public void cancel() {
        // The registration is removed whatever the result. The timer is stopped only when the SDK
        // returns 0; on any other result, polling continues and the error is logged.
        int result = evsaVelSDK.CancelTransTaskEx(mUploadTaskGuid, 0, 0);
        removeUploadEvent(mUploadTaskGuid);
        if(result == 0){
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
        }else {
            EvsaVelJournal.error(" cancelUploadTask = " + result);
        }

    }

    @Override
    public EvsaVelTaskState getStatus() {
        EvsaVelTaskState status = new EvsaVelTaskState();
        mEvsaVelOutParam = new EvsaVelOutParam();
        // Each call replaces mEvsaVelOutParam; query type 6 fills it with the task's JSON status.
        int result = evsaVelSDK.QueryTransTaskInfoEx(mUploadTaskGuid, 6, mEvsaVelOutParam); //0 表示成功，其他为错误码
        if(result == 0){
            String data = mEvsaVelOutParam.GetStrValue();
            JSONObject jsonObject = new JSONObject(data);
            int uploadStatus = jsonObject.optInt("status");
            float bitrate = EvsaVelConverterUtils.toFloat(Integer.valueOf(jsonObject.optInt("bitrate")));
            status.bitRate = bitrate;
            status.status = uploadStatus;
            if (uploadStatus == 2) { //上传中
                int progress = jsonObject.optInt("progress");
                float process = EvsaVelConverterUtils.toFloat(Integer.valueOf(progress));
                status.process = process;
            }
        }else{
            // On a nonzero result, the returned state has no fields set from this query.
            EvsaVelJournal.error(" getStatusUploadTask = " + result);
        }
        return status;
    }
    private void removeUploadEvent(String uid) {
        // Locking on EvsaVelTransfer.class matches putUploadEvent, so changes to the shared map
        // are serialized.
        synchronized (EvsaVelTransfer.class) {
            if (EvsaVelTransfer.uploadEventHashMap != null) {
                if (!EvsaVelTransfer.uploadEventHashMap.isEmpty()) {
                    if (EvsaVelTransfer.uploadEventHashMap.containsKey(uid)) {
                        EvsaVelTransfer.uploadEventHashMap.remove(uid);
                    }
                }
                // An empty map is set to null, and putUploadEvent creates a new one on its next
                // call.
                if(EvsaVelTransfer.uploadEventHashMap.isEmpty()){
                    EvsaVelTransfer.uploadEventHashMap = null;
                }
            }
        }
    }
    private void putUploadEvent(String uid, EvsaVelFileUploadEvent cb) {
        synchronized (EvsaVelTransfer.class) {
            // The map is created lazily, because removeUploadEvent sets it to null whenever it
            // becomes empty.
            if (EvsaVelTransfer.uploadEventHashMap == null) {
                EvsaVelTransfer.uploadEventHashMap = new HashMap<>();
            }
            EvsaVelTransfer.uploadEventHashMap.put(uid, cb);
        }
    }
}
