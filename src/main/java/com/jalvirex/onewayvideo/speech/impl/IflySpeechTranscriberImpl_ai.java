/*
 * Wraps the iFlytek speech recognizer behind ISpeechTranscriber and grades what the user says
 * against two regular expressions, one for wrong answers and one for right answers. The
 * constructor reads the SDK parameters and an optional word-conversion map from valueMap.
 * startTranscribe(int) opens listening and starts a countdown, and the caller pushes audio in
 * through sendAudio. Each recognizer result goes through handleRawResult, which cleans the text
 * and reports a wrong match, a right match or the plain text to the listener. The start flag gates
 * incoming audio and repeated starts, and the countdown reports a timeout unless a match stops it
 * first.
 */
package com.jalvirex.onewayvideo.speech.impl;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.aipsdk.asr.RecognizerListener;
import com.iflytek.aipsdk.asr.RecognizerResult;
import com.iflytek.aipsdk.asr.SpeechRecognizer;
import com.iflytek.aipsdk.common.InitListener;
import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.aipsdk.util.SpeechError;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.fxc.open.base.tools.JsonUtils;
import com.jalvirex.fxc.open.base.tools.PinyinTool;
import com.jalvirex.onewayvideo.speech.ISpeechTranscriber;
import com.jalvirex.onewayvideo.speech.SpeechTranscriptionListener;
import com.jalvirex.onewayvideo.util.RecordTimerTask;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IflySpeechTranscriberImpl_ai implements ISpeechTranscriber {

    private RecordTimerTask answerTimerTask;
    /**
     * True from a start until the next stop. While false, sendAudio drops audio; while true,
     * startTranscribe() does nothing.
     */
    private boolean start = false;
    private static final String TAG = "SpeechTranscription";
    /**
     * Milliseconds, used when the caller's timeout (given in seconds) is zero or negative.
     */
    private static final int DEFAULT_TIMEOUT = 5000;
    private final Context context;
    private SpeechTranscriptionListener listener;
    private SpeechRecognizer speechTranscriber;
    private Map<String,String> convertWords;
    private PinyinTool pinyinTool;
    private String failans;//匹配错误回答的正则
    private String standardans;//匹配正确回答的正则
    private String appId;

    public IflySpeechTranscriberImpl_ai(Context context,Map<String,String> valueMap) {
        this.context = context;
        this.appId = appId;
        SpeechUtility.createUtility(context.getApplicationContext(), null);

        speechTranscriber = SpeechRecognizer.createRecognizer(context,initListener);

        // The 'iflyAsrParameter' entry is passed to setParam as its argument; if the key is
        // missing, get returns null.
        String params = valueMap.get("iflyAsrParameter");
        setParam(params);
        String wordMapJson = valueMap.get("convertWords");
        // Word conversion is turned on only when the map parses and the PinyinTool is built. A
        // failure is printed and leaves pinyinTool null, so handleRawResult skips conversion.
        if (!TextUtils.isEmpty(wordMapJson)) {
            try {
                convertWords = JsonUtils.jsonToMap(wordMapJson);
                pinyinTool = new PinyinTool();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Clears 'params', passes the given string as 'param', and sets the audio source and sample
     * bit values, each as a string.
     */
    public void setParam(String appId){
        speechTranscriber.setParameter("params", null);
        speechTranscriber.setParameter("param",appId);
        speechTranscriber.setParameter("audio_source", Integer.toString(-2));
        speechTranscriber.setParameter("sample_bit","64000");
    }
    @Override
    public  void setVocabulary(String failans,String standardans) {
        this.failans = failans;
        this.standardans = standardans;
    }

    @Override
    public void startTranscribe(int timeout) {
        // The no-argument start sets start itself. The timer is started on every call, even when
        // listening was already running.
        startTranscribe();
        start = true;
        startTimer(timeout);
    }

    /**
     * A non-zero startListening code is sent through the listener's onError, so the caller gets
     * the same callback as for errors the SDK reports; start stays true in that case.
     */
    public synchronized void startTranscribe() {
        if (!start) {
            start = true;
            int code = speechTranscriber.startListening(mRecognizerListener);
            if (code != 0) {
                SpeechError speechError = new SpeechError(code);
                mRecognizerListener.onError(speechError);
            }
        }

    }

    @Override
    public synchronized void stopTranscribe() {

        // Stopping also drops the countdown, so no timeout is reported after a stop.
        if (speechTranscriber != null) {
            speechTranscriber.stopListening();
        }
        start = false;
        stopTimer();
    }
    private void startTimer(int timeout){
        // Converts seconds to milliseconds: a timeout of 10 gives 10000, while 0 or less falls
        // back to 5000.
        final int maxTime = timeout > 0 ? timeout * 1000 : DEFAULT_TIMEOUT;
        // A task is built only when none exists. stopTimer sets it to null, so each start after a
        // stop gets a fresh task with the new limit. A second start without a stop reuses the old
        // task and its limit.
        if(answerTimerTask == null){
            RecordTimerTask.TimerListener timerListener = new RecordTimerTask.TimerListener() {
                @Override
                public void onCountStart() {

                }

                @Override
                public void onCounting(int millisecond, String time) {
                    if(listener != null){
                        // Passes the limit and the elapsed count from the timer to the listener.
                        listener.onWaiting(maxTime,millisecond);
                    }
                }

                @Override
                public void onCountStop() {
                    // When the countdown runs out, listening stops and the listener gets code -999
                    // with a timeout message.
                    stopTranscribe();
                    if(listener != null){
                        listener.onTranscriptionFail(-999,"识别超时");
                    }
                }
            };
            answerTimerTask = new RecordTimerTask(maxTime,timerListener);
            answerTimerTask.setDelay(1);
        }
        answerTimerTask.start();
    }

    private void stopTimer(){
        if(answerTimerTask != null){
            answerTimerTask.stop();
            answerTimerTask = null;
        }
    }

    @Override
    public void setListener(SpeechTranscriptionListener listener) {
        this.listener = listener;
    }
    @Override
    public synchronized void onDestroy() {
        // The listener is cleared first, so stopping and cancelling send no more callbacks to the
        // caller.
        listener = null;
        stopTranscribe();
        if(speechTranscriber != null){
            speechTranscriber.cancel();
            speechTranscriber.destroy();
            speechTranscriber = null;
        }
    }



    /**
     * 初始化监听。
     */
    private final InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
            if (code != 0) {
                // 初始化失败,错误码参照：https://www.xfyun.cn/document/error-code
                Common.tips(context,"初始化失败,错误码："+code+",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
            }
        }
    };
    /**
     * Only results, errors and the start of speech reach the caller; volume changes and the end of
     * speech are only logged.
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            Log.d(TAG, "返回音频数据：" + bytes.length);

        }

        @Override
        public void onResult(final RecognizerResult recognizerResult, boolean b) {
            Log.d(TAG, recognizerResult.getResultString());
            // The boolean argument is ignored, so every result the SDK sends is graded.
            handleRawResult(recognizerResult.getResultString());
        }
        @Override
        public void onError(SpeechError error) {
            Log.d(TAG, "onError : " + error.getErrorDescription());
            if (listener != null) {
                listener.onTranscriptionError(error.getErrorDescription(),error.getErrorCode());
            }
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d(TAG, "onBeginOfSpeech()");
            if (listener != null) {
                listener.onTranscriptionStarted("",0);
            }

        }
        @Override
        public void onEndOfSpeech() {
            Log.d(TAG,"结束说话");
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        @Override
        public void onRecordBuffer(byte[] bytes) {

        }
    };

    /**
     * Example: a result of {"result":"是的。"} becomes 是的 once punctuation is removed. If failans
     * does not match and standardans is 是, the timer stops and the listener gets (是的, 是, true).
     */
    private void handleRawResult(final String resultString){
        String text = null;
        if (!TextUtils.isEmpty(resultString)) {
            try {
                JSONObject tempJsonObject = new JSONObject(resultString);
                text =  tempJsonObject.optString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Missing or unparsable JSON and an absent 'result' all end as empty text. Text made only
        // of punctuation also ends up empty, so nothing is reported.
        if(TextUtils.isEmpty(text)){
            text = "";
        }else{
            text = text.replaceAll("\\p{P}", "");
        }
        if(TextUtils.isEmpty(text)){
            return;
        }

        if(convertWords != null && pinyinTool != null) {
            // Conversion runs after punctuation is removed, so the map sees bare words.
            text = pinyinTool.convertDuoYinZi(text, convertWords);
        }

        // The wrong-answer check runs first and wins when both patterns would match. After a
        // match, the pattern is compiled and searched again so that matcher.group() comes from a
        // fresh find. The method returns here even when listener is null.
        if (!TextUtils.isEmpty(failans)) {
            Pattern pattern = Pattern.compile(failans);
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                Log.d(TAG, "匹配错误回答 :" + failans);
                stopTimer();
                pattern = Pattern.compile(failans);
                matcher = pattern.matcher(text);
                if (listener != null && matcher.find()) {
                    listener.onTranscriptionResult(text,matcher.group(),false);
                }
                return;
            }
        }
        // With no right-answer pattern, text that missed the wrong pattern is never reported. A
        // right match stops the timer; a miss only forwards the text and leaves the countdown
        // running.
        if (!TextUtils.isEmpty(standardans)) {
            Pattern pattern = Pattern.compile(standardans);
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                Log.d(TAG, "匹配正确回答 :" + standardans);
                stopTimer();
                if(listener != null){
                    listener.onTranscriptionResult(text,matcher.group(),true);
                }
            }else{
                if(listener != null) {
                    listener.onTranscription(text);
                }
            }
        }
    }


    @Override
    public int sendAudio(byte[] buffer, int length) {
        // Audio sent before a start or after a stop is dropped and reported as 0 written.
        if (!start) {
            return 0;
        }
        Log.i(TAG, "send audio, data length : " + length);
        int retN = 0;
        if (null != speechTranscriber) {
            // Writes from offset 0 and returns whatever writeAudio gives, or 0 once the recognizer
            // has been destroyed.
            retN = speechTranscriber.writeAudio(buffer, 0, length);
        }
        return retN;
    }

    @Override
    public void attachAudioRecord(AudioRecord audioRecord) {

    }


}
