package com.android.thinkive.framework.compatible;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Handed to a background task: posts the task's results to the main-thread handler, which runs
 * the given MessageCallBack with (context, what, data).
 */
public class MessageAction {

    private final Handler mainHandler;
    private final int taskNo;

    public MessageAction(Handler mainHandler, int taskNo) {
        this.mainHandler = mainHandler;
        this.taskNo = taskNo;
    }

    public int getTaskNo() {
        return taskNo;
    }

    public void transferAction(int what, Bundle data, CallBack.MessageCallBack callBack) {
        Message msg = mainHandler.obtainMessage(what, callBack);
        if (data != null) {
            msg.setData(data);
        }
        mainHandler.sendMessage(msg);
    }
}
