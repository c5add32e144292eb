/*
 * Reveals a string one character at a time across maxTime milliseconds. start() splits maxTime
 * evenly over the characters and drives a RecordTimerTask with that delay. Its start, tick and
 * stop callbacks read or advance index and pass the current character to the SpeakerListener.
 * Content and maxTime must be set before start().
 */
package com.jalvirex.faceliveness.util;

import android.text.TextUtils;

/*
说话者
*/
public class TextSpeaker {
    private String content;
    private int maxTime;
    private boolean start =false ;
    private SpeakerListener listener ;
    private int index = 0;
    private RecordTimerTask timerTask;

    private RecordTimerTask.TimerListener timerListener = new RecordTimerTask.TimerListener() {
        @Override
        public void onCounting(int count, String countText) {
            index++ ;
            if (listener!=null) listener.onSpeaking(getCurrText());
        }

        @Override
        public void onCountStart() {
            // The first character, at index 0, is emitted at start, before any tick.
            if (listener!=null) listener.onSpeaking(getCurrText());
        }

        @Override
        public void onCountStop() {
            index++ ;
            // For content ABCD and maxTime 3000 the delay is 750. Start gives A and ticks 1 to 3
            // give B, C and D. The fourth tick reaches 3000 and stops, so index becomes 4 and an
            // empty string is sent last.
            if (listener!=null) listener.onSpeaking(getCurrText());
            stop();
        }
    } ;

    private String getCurrText(){
        // Any index past the end yields an empty string instead of an exception.
        if ((index >=0 && index<content.length())) {
            return content.substring(index, index + 1);
        }else{
            return "";
        }
    }


    public synchronized void start() {
        // Validation runs before the start check, so missing content or a maxTime below 1 throws
        // even while a run is active.
        int compute = this.compute() ;
        if (start) return;
        start = true ;
        index = 0 ;
        timerTask = new RecordTimerTask(maxTime,timerListener) ;
        timerTask.setDelay(compute);
        timerTask.start();
    }

    public synchronized void stop(){
        if(timerTask!=null){
            timerTask.stop();
            timerTask = null ;
        }
        index = 0;
        start = false ;
    }

    private int compute() {
        if (TextUtils.isEmpty(content)){
            throw new IllegalStateException("content is null");
        }
        if (maxTime < 1){
            throw new IllegalStateException("maxTime must > 1");
        }
        // Integer division gives milliseconds per character. For example, maxTime 3000 with 4
        // characters gives 750. If maxTime is smaller than the length, the result is raised to 1.
        return Math.max(1, maxTime/content.length());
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

    public interface SpeakerListener{
        void onSpeaking(String content);
    }
}
