/*
 * Runs a repeating tick on a daemon Timer thread and hands each tick to a main-looper Handler, so
 * listener callbacks run on the main thread. The handler counts ticks and reports the count and a
 * mm:ss string until count times delay exceeds recordMaxTime, then stops the timer and calls
 * onCountStop. As a TimerTask, an instance can be scheduled only once, so a stopped one cannot be
 * started again. setDelay must come before start, because the period is fixed when the task is
 * scheduled.
 */
package com.jalvirex.onewayvideo.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制计时器
 */
public class RecordTimerTask extends TimerTask{
    private Timer mTimer;
    private boolean start = false;
    /**
     * Milliseconds used as both the first delay and the repeat period.
     */
    private int delay = 1000;
    private TimerListener listener;
    private int recordMaxTime;

    public RecordTimerTask(int maxTime, TimerListener listener) {
        this.recordMaxTime = maxTime;
        this.listener = listener;
    }

    public void start() {
        if (!start) {
            start = true;
            mTimeCount = 0;
            if(mTimer == null) {
                mTimer = new Timer(true);
            }
            listener.onCountStart();
            // The first tick arrives one delay after start, not at once.
            mTimer.schedule(this, delay, delay);
        }
    }
    public void stop() {
        if (start && mTimer != null) {
            start = false;
            // Drops ticks already queued, so no onCounting arrives after stop; handleMessage also
            // checks start for the same reason.
            handler.removeMessages(0);
            mTimer.cancel();
            mTimer = null;
        }
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            if (!start) {
                return;
            }
            mTimeCount++;
            // With recordMaxTime 3000 and delay 1000, ticks 1 to 3 (1000, 2000, 3000 ms) call
            // onCounting, and tick 4 (4000 ms) stops the timer.
            if(mTimeCount*delay <= recordMaxTime) {
                listener.onCounting(mTimeCount, getTimeString(mTimeCount));
            } else {
                // stop clears start before onCountStop runs, so the listener may start a new timer
                // from that callback.
                stop();
                listener.onCountStop();
            }
        }
    };

    @Override public void run() {
        handler.sendEmptyMessage(0);
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    private int mTimeCount;
    @NonNull private String getTimeString(int mTimeCount) {
        String timeText;
        if (mTimeCount < 60) {
            timeText = mTimeCount < 10 ? ("00:0" + mTimeCount) : ("00:" + mTimeCount);
        } else {
            // For 75 ticks this gives minutes 1 and seconds 15, so the text is "01:15".
            int seconds = mTimeCount % 60;
            int minutes = mTimeCount / 60;
            timeText = "0" + minutes + (seconds < 10 ? (":0" + seconds) : (":" + seconds));
        }
        return timeText;
    }

    public interface TimerListener {
        void onCounting(int count, String countTime);

        void onCountStart();

        void onCountStop();
    }
}
