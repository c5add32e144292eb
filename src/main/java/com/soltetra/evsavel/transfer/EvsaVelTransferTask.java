/*
 * Sends one local file to a user through the SDK and reports its progress on a timer. start begins
 * the transfer, reads the task ID from the out parameter, and schedules a java.util.Timer. The
 * timer calls getStatus at once and then every intervalTime seconds. Each tick reports status
 * until progress reaches 100; then it reports success and stops the timer. cancel asks the SDK to
 * cancel the same task ID and stops polling only if that call succeeds.
 */
package com.soltetra.evsavel.transfer;

import com.soltetra.evsavel.EvsaVelCoreSDK;
import com.soltetra.evsavel.EvsaVelOutParam;
import com.soltetra.evsavel.main.EvsaVelJournal;
import com.soltetra.evsavel.main.EvsaVelResult;
import com.soltetra.evsavel.util.EvsaVelConverterUtils;
import com.soltetra.evsavel.util.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述:文件传输任务类
 */
public class EvsaVelTransferTask extends EvsaVelTask {
    private Timer timer;
    private TimerTask timerTask;
    private String localPath;
    private int intervalTime;
    /**
     * Stays 0 until start succeeds; cancel and getStatus use whatever value it holds.
     */
    private int mTastID = 0;
    public EvsaVelFileTransferEvent onFileTransferDone;
    private EvsaVelCoreSDK evsaVelSDK;
    private int userId;
    /**
     * Shared by start and all three status queries, so each value must be read right after its
     * query.
     */
    private EvsaVelOutParam mEvsaVelOutParam;

    public EvsaVelTransferTask(int userId, String localPath, int intervalTime, EvsaVelFileTransferEvent onFileTransferDone){
        this.userId = userId;
        this.localPath = localPath;
        this.intervalTime = intervalTime;
        this.onFileTransferDone = onFileTransferDone;
        evsaVelSDK = EvsaVelCoreSDK.getInstance(null);
    }
    /**
     * 执行该任务(开始传输)
     */
    @Override
    public void start() {
        mEvsaVelOutParam = new EvsaVelOutParam();
        //开始传送文件,localpath为本地文件路径
        int ret = evsaVelSDK.TransFile(userId, localPath,0,0,0, mEvsaVelOutParam);
        if(ret==0){
            mTastID = mEvsaVelOutParam.GetIntValue();
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so both callbacks arrive there.
                    EvsaVelTaskState status = getStatus();
                    // The exact value 100 ends polling; any other value, including the first tick,
                    // sends a status event.
                    if(status.process==100){
                        EvsaVelResult result = new EvsaVelResult(0,"发送成功");
                        onFileTransferDone.onFileTransferDone(result,null);
                        timer.cancel();
                        timer = null;
                        timerTask.cancel();
                        timerTask = null;
                    }else{
                        //定时回调任务状态信息
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("taskId",mTastID);
                        jsonObject.put("process",status.process);
                        jsonObject.put("bitRate",status.bitRate);
                        jsonObject.put("status",status.status);
                        onFileTransferDone.OnTaskStatusChanged(jsonObject);
                    }

                }
            };
            // Seconds are converted to milliseconds: intervalTime 2 gives the first run at once,
            // then one every 2000 ms.
            timer.schedule(timerTask,0,intervalTime*1000);
        }else {
            EvsaVelJournal.error(" startTransferTask = "+ret);
        }
    }

    /**
     * 取消该任务(取消传输/销毁定时器)
     */
    @Override
    public void cancel() {
        int ret = evsaVelSDK.CancelTransTask(-1,mTastID);
        // If the SDK refuses the cancel, the timer keeps polling.
        if(ret==0){
            if(timerTask!=null){
                timerTask.cancel();
                timerTask = null;
                timer.cancel();
                timer = null;
            }
        }else {
            EvsaVelJournal.error(" cancelTransferTask = "+ret);
        }
    }

    /**
     * 获取该任务当前状态
     * @return 返回状态名封装信息类的对象
     */
    @Override
    public EvsaVelTaskState getStatus() {
        EvsaVelTaskState evsaVelTaskState = new EvsaVelTaskState();
        // Info type 1 is read into process, 2 into bitRate and 3 into status; a failed query
        // leaves that field at its default.
        int ret1 = evsaVelSDK.QueryTransTaskInfo(-1, mTastID, 1, mEvsaVelOutParam);
        if (ret1==0){
            evsaVelTaskState.process = EvsaVelConverterUtils.toFloat(mEvsaVelOutParam.GetIntValue());
        }

        int ret2 = evsaVelSDK.QueryTransTaskInfo(-1, mTastID, 2, mEvsaVelOutParam);
        if (ret2==0){
            evsaVelTaskState.bitRate = EvsaVelConverterUtils.toFloat(mEvsaVelOutParam.GetIntValue());
        }

        int ret3 = evsaVelSDK.QueryTransTaskInfo(-1, mTastID, 3, mEvsaVelOutParam);
        if (ret3 == 0) {
            evsaVelTaskState.status = mEvsaVelOutParam.GetIntValue();
        }
        return evsaVelTaskState;
    }
}
