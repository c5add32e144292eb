/*
 * Counts fixed-interval ticks up to a time limit and reports them on the main thread. start()
 * schedules this task on a daemon Timer, whose thread only posts message 0 to a main-looper
 * Handler. The Handler bumps the counter and passes it, with an mm:ss string, to the listener. It
 * ends the run once count times delay reaches recordMaxTime. setDelay must be called before
 * start() to take effect.
 */
package com.jalvirex.faceliveness.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时器的封装
 */
public class RecordTimerTask extends TimerTask {
    private Timer mTimer;
    private int mTimeCount;

    private boolean start = false ;
    private int delay = 1000 ;
    private int recordMaxTime ;

    /**
     * 构造
     * @param recordMaxTime 最大时间
     * @param listener 回调监听
     */
    public RecordTimerTask(int recordMaxTime , TimerListener listener){
        this.recordMaxTime = recordMaxTime ;
        this.listener =listener ;
    }



    /**
     * 开始
     */
    public void start(){
        if (!start) {
            start = true;
            mTimeCount = 0;
            if (mTimer == null){
                mTimer = new Timer(true);
            }
            // The listener is called without a null check, so the constructor must receive a
            // non-null one.
            listener.onCountStart();
            mTimer.schedule(this, delay , delay);
        }
    }

    /**
     * 停止
     */
    public void stop(){
        if (start && mTimer != null) {
            start = false ;
            // Drops a tick that is already posted but not yet handled, so no counting callback
            // arrives after stop().
            handler.removeMessages(0);
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(0);
    }

    /**
     * 设置延时
     * @param delay 延时
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }


    private TimerListener listener;
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            mTimeCount++;
            // With delay 1000 and recordMaxTime 3000, ticks 1 and 2 report counting. Tick 3 gives
            // 3000, which is not below the limit, so the run stops and onCountStop fires.
            if ((mTimeCount * delay) < recordMaxTime) {
                listener.onCounting(mTimeCount,  getTimeString(mTimeCount));
            } else {
                // stop() runs before onCountStop, so the listener already sees the task stopped.
                stop();
                listener.onCountStop();
            }
        }
    };

    @NonNull
    private String getTimeString(int mTimeCount) {
        String curTime;
        if (mTimeCount < 60) {
            if (mTimeCount < 10) {
                curTime = "00:0" + mTimeCount;
            } else {
                curTime = "00:" + mTimeCount;
            }
        } else {
            int second = mTimeCount % 60;
            int minute = (mTimeCount) / 60;
            if (second < 10) {
                curTime = "0" + minute + ":" + "0" + second;
            } else {
                curTime = "0" + minute + ":" + second;
            }
        }
        return curTime;
    }

    public interface TimerListener{
        public void onCounting(int count,String countText) ;

        public void onCountStart() ;
        public void onCountStop() ;
    }
}
