/*
 * Wraps the iFlytek speech synthesizer behind ISpeechSynthesis. The constructor sets up the SDK
 * utility, builds the synthesizer and applies the app id, after which startSynthesizer turns text
 * into speech. Playback events come back through mTtsListener, which passes start, completion and
 * failure to the one SpeechSynListener given by setListener. Start, stop and destroy are
 * synchronized and share mTts. onDestroy ends the object's use, since it destroys mTts and sets it
 * to null.
 */
package com.jalvirex.onewayvideo.speech.impl;

import android.content.Context;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.aipsdk.common.InitListener;
import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.aipsdk.tts.SpeechSynthesizer;
import com.iflytek.aipsdk.tts.SynthesizerListener;
import com.iflytek.aipsdk.util.SpeechError;
import com.jalvirex.fxc.open.base.common.Common;
import com.jalvirex.onewayvideo.speech.ISpeechSynthesis;
import com.jalvirex.onewayvideo.speech.SpeechSynException;
import com.jalvirex.onewayvideo.speech.SpeechSynListener;

public class IflySpeechSynthesisImpl_ai implements ISpeechSynthesis {
	private static final String TAG = "SpeechSynthesisHelper";
	
	private Context context;
    private Visualizer mVisualizer;

    public IflySpeechSynthesisImpl_ai(Context context,String appId) {
    	// mTtsInitListener and mTtsListener are field initializers, so they are already set when
    	// this constructor body runs, even though they are declared further down.
    	this.context = context;
    	SpeechUtility.createUtility(context.getApplicationContext(), null);
    	// 初始化合成对象
    	mTts = new SpeechSynthesizer(context, mTtsInitListener);
    	setParam(appId);
    }
    /**
     * Clears any earlier 'params' value with null, then hands the app id to the SDK through
     * setNewParams.
     */
    private void setParam(String appId){
    	mTts.setParameter("params", null);
        mTts.setNewParams(appId);
    }

    @Override
	public synchronized void startSynthesizer(String text) throws SpeechSynException {
    	if(listener != null){
			listener.onSynthesisStarted();
		}
        if (!mTts.isSpeaking()) {
        	int code = mTts.startSpeaking(text, mTtsListener);
            Log.d(TAG, "speechSynthesizer start done");
            if(code!=0){
            	throw new SpeechSynException("语音合成失败");
            }
        }
	}

	@Override
	public synchronized void stopSynthesizer() {
		if (null != mTts) {
			mTts.stopSpeaking();
		}
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
	}


    /**
	 * 初始化监听。
	 */
	private final InitListener mTtsInitListener = new InitListener() {
		@Override
        public void onInit(int code) {
			Log.d(TAG, "InitListener init() code = " + code);
			// Any non-zero init code is shown to the user as a tip; a zero code is only logged.
			if (code != 0) {
        		// 初始化失败,错误码参照：https://www.xfyun.cn/document/error-code
        		Common.tips(context,"初始化失败,错误码："+code+",请点击网址https://www.xfyun.cn/document/error-code查询解决方案");
        	}
        }

    };

	private SpeechSynthesizer mTts;
	private SpeechSynListener listener;
	/**
	 * Maps SDK playback events onto the SpeechSynListener. The start of speech reports ready with
	 * an empty string and 0. Completion reports either played (0) or failed, with the SDK's
	 * description and code. Pause, resume and progress are only logged.
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
            Log.d(TAG, "开始播放");
			if(listener != null){
				listener.onSynthesisReady("",0);
			}
        }

		@Override
		public void onSpeakPaused() {
            Log.d(TAG, "暂停播放");
		}

		@Override
		public void onSpeakResumed() {
            Log.d(TAG, "继续播放");

		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			// 合成进度
			Log.d(TAG, "合成进度 percent =" + percent);
		}

		@Override
		public void onSpeakProgress(float percent, int beginPos, int endPos) {
			// 播放进度
            Log.d(TAG, "播放进度 percent =" + percent);
            Log.d(TAG,"beginPos = "+beginPos+"  endPos = "+endPos);
		}

		@Override
		public void onCompleted(SpeechError error) {
            Log.d(TAG, "onCompleted");
			// A null error means playback finished normally.
			if (error == null) {
				if(listener != null){
					listener.onPlayCompleted(0);
				}
			} else  {
				if(listener != null){
					listener.onSynthesisFailed(error.getErrorDescription(),error.getErrorCode());
				}
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle args) {

		}

        @Override
        public void onBufferCompleted(String s, int i) {

        }

        @Override
        public void onPreError(int i) {

        }
    };

	@Override
	public synchronized void onDestroy() {
		// Stopping runs first, while mTts still exists. The listener is cleared before destroy, so
		// later SDK callbacks no longer reach the caller.
		stopSynthesizer();
		listener = null;
		if (null != mTts) {
			mTts.destroy();
			mTts = null;
		}
    }

	@Override
	public void setListener(SpeechSynListener listener) {
		// Not synchronized; the callbacks read this field directly, and null turns off all
		// notifications.
		this.listener = listener;
    }
}
