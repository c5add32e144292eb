/*
 * Reveals content one character at a time, spread over maxTime milliseconds, with RecordTimerTask
 * as the clock. start divides maxTime by the content length to get the tick period and creates a
 * new timer task. Each timer callback moves index forward and passes the character at that index
 * to SpeakerListener. When the timer passes maxTime, the last callback advances once more and stop
 * clears the state. setContent and setMaxTime must come before start, or start throws.
 */
package com.jalvirex.onewayvideo.util;

import android.text.TextUtils;

public class TextSpeaker {

    private String content;
    private int maxTime;
    private SpeakerListener listener;

    private boolean start = false;
    private int index = 0;
    private RecordTimerTask timerTask;//计时任务
    private RecordTimerTask.TimerListener timerListener = new RecordTimerTask.TimerListener() {
        @Override
        public void onCountStart() {
            if(listener != null) {
                // The first character goes out when counting starts, before any tick.
                listener.onSpeaking(getCurrText());
            }
        }

        @Override
        public void onCounting(int count, String countTime) {
            index ++;
            if(listener != null) {
                listener.onSpeaking(getCurrText());
            }
        }

        @Override
        public void onCountStop() {
            index ++;
            if(listener != null) {
                listener.onSpeaking(getCurrText());
            }
            // The timer has already stopped itself; this clears the reference and resets index and
            // start so start can run again.
            stop();
        }
    };

    private String getCurrText() {
        // Past the end, the listener gets an empty string. For "abc" with maxTime 3000, the output
        // is "a", then "b", "c", "" on ticks, then "" on stop.
        if(index < 0 || index >= content.length()) {
            return "";
        }
        return content.substring(index, index + 1);
    }

    /**
     * 开吧~
     */
    public synchronized void start() {
        // compute runs before the running check, so missing content or maxTime throws even while
        // already started.
        int d = compute();
        if(start) return;
        start = true;
        index = 0;
        // A new task is needed each time, since a TimerTask cannot be scheduled twice.
        timerTask = new RecordTimerTask(maxTime, timerListener);
        timerTask.setDelay(d);
        timerTask.start();
    }

    /**
     * 停下吧~
     */
    public synchronized void stop() {
        if(timerTask!=null) {
            timerTask.stop();
            timerTask = null;
        }
        index = 0;
        start = false;
    }

    private int compute() {
        if(TextUtils.isEmpty(content)) {
            throw new IllegalStateException("content is null");
        }
        if(maxTime < 1) {
            throw new IllegalStateException("maxTime must > 1");
        }
        // Integer division; maxTime 3000 over 7 characters gives a 428 ms step. It is raised to 1
        // when maxTime is shorter than the content.
        return Math.max(1, maxTime / content.length());
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public SpeakerListener getListener() {
        return listener;
    }

    public void setListener(SpeakerListener listener) {
        this.listener = listener;
    }

    public interface SpeakerListener {

        void onSpeaking(String curText);
    }
}
