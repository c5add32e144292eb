/*
 * Drives one text-to-speech request from synthesis through playback and reports progress to a
 * SynthesizerListener. startSpeaking builds an MscSynthesizer on a worker thread and a fresh
 * AudioBuffer, then hands this object to it as the TtsListener. Each onProgress call appends audio
 * to the buffer, optionally writes it to a file, and tries to start the AudioPlayer, whose events
 * come back through playListener. Most listener calls go to the main thread as uiHandler messages;
 * onBufferCompleted, the raw-data events and the cancel notices in setPaused run on the caller's
 * thread. setPaused tears the session down and detaches both listeners, so messages still queued
 * are then dropped.
 */
package com.iflytek.tts;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.tts.SynthesizerListener;
import com.iflytek.aipsdk.util.SpeechError;
import com.iflytek.audio.AudioBuffer;
import com.iflytek.audio.AudioPlayer;
import com.iflytek.sdk.core.SpeechModule;
import com.iflytek.util.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SpeakSession extends SpeechModule implements com.iflytek.tts.TtsListener {
    /**
     * Delivers listener callbacks on the main thread. Message codes: 1 begin, 2 buffer progress, 3
     * paused, 4 resumed, 5 play progress, 6 completed (obj is a SpeechError or null), 7 session-id
     * event. Every message is dropped when userListener is null at delivery time, even if it was
     * set when posted; the error completions that precede a cancel are therefore posted as
     * runnables bound to the listener of their time.
     */
    public android.os.Handler uiHandler = new android.os.Handler(android.os.Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                // A single null check covers every case below; setPaused and setListener(null)
                // clear this field, which silences callbacks already in the queue.
                if (userListener == null) {
                    return;
                }

                switch (msg.what) {
                    case 1: {
                        Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber()
                                + "] tts-onSpeakBegin");
                        userListener.onSpeakBegin();
                        break;
                    }
                    case 3: {
                        Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber()
                                + "] tts-onSpeakPaused");
                        userListener.onSpeakPaused();
                        break;
                    }
                    case 4: {
                        Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber()
                                + "] tts-onSpeakResumed");
                        userListener.onSpeakResumed();
                        break;
                    }
                    case 5: {
                        Bundle curPercent = (Bundle) msg.obj;
                        if (userListener != null) {
                            Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber()
                                    + "] tts-onSpeakProgress");
                            // The keys read here must match the ones playListener.onProgress
                            // writes: a float "percent" and the int "BegIndex" and "EndIndex".
                            userListener.onSpeakProgress(curPercent.getFloat("percent"), curPercent.getInt("BegIndex"), curPercent.getInt("EndIndex"));
                        }
                        break;
                    }
                    case 6: {
                        Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber()
                                + "] tts-onCompleted");
                        // obj is null when playback stops normally (posted by
                        // playListener.onStopped) and carries the synthesis error when posted by
                        // onCompleted.
                        userListener.onCompleted((SpeechError) msg.obj);
                        break;
                    }
                    case 2: {
                        Bundle textProgress = (Bundle) msg.obj;
                        // These keys match the bundle built in onProgress; a percent that was
                        // never put reads as 0, and spellinfo reads as null.
                        int percent = textProgress.getInt("percent");
                        int begpos = textProgress.getInt("begpos");
                        int endpos = textProgress.getInt("endpos");
                        String spellinfo = textProgress.getString("spellinfo");
                        if (userListener != null) {
                            Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber()
                                    + "] tts-onBufferProgress");
                            userListener.onBufferProgress(percent, begpos, endpos, spellinfo);
                        }
                        break;
                    }
                    case 7: {
                        // The bundle holds only "session_id", filled in onCompleted after each
                        // synthesis ends, whether or not it succeeded.
                        userListener.onEvent(20001, 0, 0, (Bundle) msg.obj);
                        break;
                    }
                }
            } catch (Exception e) {
                Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][handleMessage] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber()
                        + "] SpeakSession mUiHandler error:" + e);
            }
        }
    };
    /**
     * Stays null after startSpeaking unless resynth is true; until beginPlay or resumeSpeaking
     * creates it, startPlayback does nothing.
     */
    public com.iflytek.audio.AudioPlayer player = null;
    /**
     * Replaced by each startSpeaking call, using the synthesizer's sample rate, so a restarted
     * session never replays older audio.
     */
    public com.iflytek.audio.AudioBuffer audioBuffer = null;
    public com.iflytek.aipsdk.tts.SynthesizerListener userListener = null;
    /**
     * Never assigned in this class, only cleared; when set, it receives the same cancel event and
     * 20017 completion as userListener in setPaused.
     */
    public com.iflytek.aipsdk.tts.SynthesizerListener backupListener = null;
    /**
     * Told to pause once this session's synthesis finishes without error (see onCompleted).
     */
    public SpeakSession.NextSessionCallback nextSession = null;
    /**
     * Minimum buffered amount passed to AudioBuffer.isBuffered before playback may begin; read
     * from "tts_buffer_time" with a default of 0.
     */
    public int bufferTime = 0;
    /**
     * Set once playback has begun, so each session calls player.play at most once even though
     * every onProgress call retries startPlayback.
     */
    public boolean playbackStarted = false;
    public boolean ready = false;
    /**
     * Set only by an error-free onCompleted; once true, resynthesize does nothing.
     */
    public boolean synthesisDone = false;
    /**
     * Kept so that resynthesize can restart the same text without the caller supplying it again.
     */
    public String text = null;
    public com.iflytek.aipsdk.util.SpeechError error = null;
    /**
     * Called by the AudioPlayer; every callback only posts a message, so the listener always runs
     * on the main thread.
     */
    public com.iflytek.audio.AudioPlayer.PlayListener playListener = new com.iflytek.audio.AudioPlayer.PlayListener() {

        @Override
        public void onResumed() {
            // 播放恢复回调
            if (userListener != null) {
                Message.obtain(SpeakSession.this.uiHandler, 4).sendToTarget();
            }
        }

        @Override
        public void onProgress(float progress, int begin, int end) {
            // 播放进度回调
            Bundle bundle = new Bundle();
            bundle.putFloat("percent", progress);
            bundle.putInt("BegIndex", begin);
            bundle.putInt("EndIndex", end);
            // Posted even when no listener is attached; the handler discards it on delivery in
            // that case.
            Message.obtain(SpeakSession.this.uiHandler, 5, bundle).sendToTarget();
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][onPercent] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] play---progress:" +
                    System.currentTimeMillis());
        }

        @Override
        public void onStopped() {
            // 播放完成回调
            Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][onStoped] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] play---complete:" +
                    System.currentTimeMillis());
            // A null obj makes the handler report completion without an error.
            Message.obtain(SpeakSession.this.uiHandler, 6, null).sendToTarget();
        }

        // The error completion is posted to the current listener, then the player is reset and the
        // session cancelled. setPaused(false) avoids a second completion carrying 20017.
        @Override
        public void onError(com.iflytek.aipsdk.util.SpeechError error) {
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][onError] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " +
                    " onError:" + error);
            final SynthesizerListener listener = userListener;
            uiHandler.post(() -> { if (listener != null) listener.onCompleted(error); });
            if (player != null) {
                player.replay();
            }

            setPaused(false);
        }

        @Override
        public void onPaused() {
            // 播放暂停回调
            if (userListener != null) {
                Message.obtain(SpeakSession.this.uiHandler, 3).sendToTarget();
            }
        }
    };
    /**
     * Extra parameters applied to the current synthesizer and remembered for the next one; cleared
     * by setPaused and onBufferCompleted.
     */
    public String pendingParams = "";

    public SpeakSession(Context context) {
        super(context);
    }

    /**
     * Builds the player from the stored session parameters (stream type 3 and focus requested
     * unless overridden), then starts playback if enough audio is already buffered. An existing
     * player is restarted through replay instead.
     */
    public void beginPlay() {
        if (this.player == null) {
            int streamType = this.mSessionParams.getInt("stream_type", 3);
            boolean requestAudioFocus = this.mSessionParams.getBoolean("request_audio_focus", true);
            this.player = new com.iflytek.audio.AudioPlayer(this.appContext, streamType, requestAudioFocus);
            this.startPlayback();
        } else {
            this.replay();
        }

    }

    public int getPlayState() {
        // With no buffer or no player, this reports 4, the same state replay requires and
        // isSpeaking treats as not speaking.
        return this.audioBuffer != null && this.player != null ? this.player.getState() : 4;
    }

    /**
     * Does nothing until both a buffer and a player exist; the paused message goes out here and
     * may also come from playListener.onPaused.
     */
    public void pauseSpeaking() {
        if (this.audioBuffer != null && this.player != null) {
            this.player.pause();
            if (this.userListener != null) {
                Message.obtain(this.uiHandler, 3).sendToTarget();
            }
        }

    }

    /**
     * Stores text and parameters without creating a synthesizer, so a later startSpeaking or
     * resynthesize can use them.
     */
    public void prepareSpeaking(String text, HashParam param) {
        this.setParameter(param);
        if (!TextUtils.isEmpty(this.pendingParams)) {
            this.setParamEx(this.pendingParams);
        }

        this.text = text;
    }

    /**
     * Synchronized so two starts cannot interleave their replacement of the session, buffer and
     * listener. The stream type and audio focus come from param with defaults 3 and true; a new
     * player is made only when resynth is true.
     */
    public synchronized void startSpeaking(String text, HashParam param, String params, SynthesizerListener listener, boolean resynth) {
        Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][startSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() +
                "] tts start:" + System.currentTimeMillis());
        this.userListener = listener;

        this.text = text;
        this.setParameter(param);
        int streamType = param.getInt("stream_type", 3);
        boolean requestAudioFocus = param.getBoolean("request_audio_focus", true);
        if (resynth) {
            this.player = new AudioPlayer(this.appContext, streamType, requestAudioFocus);
        }

        // Each call creates a new synthesizer and worker thread; the previous session object is
        // dropped without being cancelled here.
        this.session = new MscSynthesizer(this.appContext, param, this.startWorkerThread("tts"), params);
        this.session.setCancelled(false);
        String storedTtsLocat = param.getString("tts_audio_path");  // 保存的音頻數據文件名
        // A params string containing "auf=3", for example "auf=3,aue=raw", forces an 8000 Hz
        // sample rate before the buffer reads it on the next line.
        if (params.contains("auf=3")) {
            this.session.setSampleRate(8000);
        }

        this.audioBuffer = new AudioBuffer(this.appContext, this.session.getSampleRate(), "");
        this.audioBuffer.setText(text);
        this.bufferTime = param.getInt("tts_buffer_time", 0);
        Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][startSpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] minPlaySec:" + this.bufferTime);

        // Reset so the new buffer can start playback once it is filled enough.
        this.playbackStarted = false;
        // Pending parameters are reapplied only now, because setParamEx forwards them to whatever
        // session exists, and the new one was created just above.
        if (!TextUtils.isEmpty(this.pendingParams)) {
            this.setParamEx(this.pendingParams);
        }

        ((MscSynthesizer) this.session).startSyn(text, this);
        this.ready = true;
    }

    /**
     * Without a buffer or a player, this falls back to a player built with default settings and
     * starts playback as soon as enough audio is buffered; no resumed message is posted on that
     * path.
     */
    public void resumeSpeaking() {
        if (this.audioBuffer != null && this.player != null) {
            this.player.resume();
            if (this.userListener != null) {
                Message.obtain(this.uiHandler, 4).sendToTarget();
            }
        } else {
            this.player = new AudioPlayer(this.appContext);
            this.startPlayback();
        }

    }

    public void replay() {
        Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][replaySpeaking] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " +
                "Session replay");
        // Restarts only when the player reports state 4, so a call during active or paused
        // playback is ignored.
        if (this.audioBuffer != null && this.player != null && 4 == this.player.getState()) {
            this.player.restart(this.audioBuffer, this.playListener);
        }

    }

    public void setNextSessionCallback(SpeakSession.NextSessionCallback callback) {
        this.nextSession = callback;
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    /**
     * Reruns synthesis with the stored text, session parameters and newParams, passing a null
     * listener, so userListener becomes null and later handler messages are dropped until
     * setListener is called.
     */
    public void resynthesize() {
        if (!this.synthesisDone) {
            if (!TextUtils.isEmpty(this.pendingParams)) {
                this.setParamEx(this.pendingParams);
            }

            this.startSpeaking(this.text, this.mSessionParams, this.newParams, (SynthesizerListener) null, false);
        }
    }

    public void setListener(SynthesizerListener listener) {
        this.userListener = listener;
    }

    public void setParamEx(String params) {
        // Empty strings are ignored, so they neither reach the session nor clear a pending value.
        if (!TextUtils.isEmpty(params)) {
            if (this.session != null) {
                ((MscSynthesizer) this.session).setParamEx(params);
            }

            this.pendingParams = params;
        }
    }

    public boolean isSpeaking() {
        if (this.isActive()) {
            return true;
        } else {
            // Outside active synthesis, any player state other than 4 or 0 counts as speaking;
            // with no player or buffer, getPlayState gives 4, so the result is false.
            return this.getPlayState() == 4 || this.getPlayState() == 0 ? false : true;
        }
    }

    /**
     * Despite its name, this cancels the whole session; the flag decides whether listeners receive
     * a 20017 completion synchronously on the calling thread.
     */
    @Override
    public void setPaused(boolean error) {
        if (this.session != null) {
            this.session.setCancelled(true);
        }

        this.pendingParams = "";
        Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][cancel] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " +
                "SpeakSession cancel " + "notifyError:" + error);
        // Listeners are notified only while synthesis is active or the player is in a speaking
        // state; otherwise cancelling is silent.
        if (this.isSpeaking()) {
            if (this.userListener != null) {
                this.userListener.onEvent(21002, 0, 0, null);
            }

            if (this.backupListener != null) {
                this.backupListener.onEvent(21002, 0, 0, null);
            }

            if (error) {
                if (this.userListener != null) {
                    Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][cancel] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]" +
                            " tts-onCompleted-cancel");

                    Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][cancel] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " +
                            " onError:" + "20017");
                    this.userListener.onCompleted(new SpeechError(20017));
                }

                if (this.backupListener != null) {

                    Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][cancel] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " +
                            " onError:" + "20017");
                    this.backupListener.onCompleted(new SpeechError(20017));
                }
            }
        }

        // Clearing both listeners before the player is touched makes any message already queued in
        // uiHandler be dropped on delivery.
        this.userListener = null;
        this.backupListener = null;
        super.setPaused(false);
        if (this.player != null) {
            this.player.replay();
        }

    }

    @Override
    public void onProgress(ArrayList<byte[]> buffers, int percent, int begPos, int endPos, String spellInfo, String savePcm) {
        // With "tts_data_notify" enabled, each raw audio chunk is handed to the listener at once,
        // as event 21001 on the synthesis thread and ahead of the buffer-progress message.
        if (this.session != null && this.session.getParams().getBoolean("tts_data_notify", false) && this.userListener != null && buffers != null) {
            for (int index = 0; index < buffers.size(); index++) {
                byte[] buffer = buffers.get(index);
                Bundle textProgress = new Bundle();
                textProgress.putByteArray("buffer", buffer);
                this.userListener.onEvent(21001, 0, 0, textProgress);
            }
        }

        Bundle textProgress1 = new Bundle();
        textProgress1.putInt("percent", percent);
        textProgress1.putInt("begpos", begPos);
        textProgress1.putInt("endpos", endPos);
        textProgress1.putString("spellinfo", spellInfo);
        Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][MscSynthesizerListener] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]" +
                " SynEnd onBufferProgress:" + System.currentTimeMillis());
        if (this.userListener != null) {
            Message.obtain(this.uiHandler, 2, textProgress1).sendToTarget();
        }

        try {
            // The order matters: audio must be in the buffer before startPlayback checks
            // isBuffered. Each chunk is also appended to the savePcm file when a path is given.
            this.audioBuffer.append(buffers, percent, begPos, endPos);
            for (int index = 0; index < buffers.size(); index++) {
                this.writeData(buffers.get(index), savePcm);
            }
            this.startPlayback();
        } catch (IOException e) {
            Logs.e(e);
            Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][onBufferProgress] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " +
                    " onError:20010");
            // The error is kept in this.error and captured with the current listener before
            // setPaused clears that listener, so the completion still reaches it.
            this.error = new SpeechError(20010);
            final SpeechError error = this.error;
            final SynthesizerListener listener = this.userListener;
            this.uiHandler.post(() -> { if (listener != null) listener.onCompleted(error); });
            this.setPaused(false);
        }

    }

    @Override
    public void onBufferCompleted(String sid, int code) {
        Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][onBufferCompleted] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " +
                "SynEnd:" + System.currentTimeMillis());
        if (this.userListener != null) {
            // Called directly on the synthesis thread rather than through uiHandler.
            this.userListener.onBufferCompleted(sid, code);
        }

        // Parameters are cleared once synthesis output is complete, so a later session does not
        // reapply them.
        this.pendingParams = "";
    }

    @Override
    public void onCompleted(com.iflytek.aipsdk.util.SpeechError error) {
        Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][onCompleted] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " +
                "SynEnd:" + System.currentTimeMillis());
        this.error = error;
        if (error == null) {
            this.synthesisDone = true;
            // Despite the variable name, the value passed to complete is the session's
            // "audio_format" parameter, or null without a session.
            String sid = this.session != null ? this.session.getParams().getString("audio_format", null) : null;
            this.audioBuffer.complete(sid);
            if (this.nextSession != null) {
                this.nextSession.onNextSessionPause();
                Logs.d("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][onCompleted] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " +
                        "onCompleted NextSession pause");
            }
        }

        Bundle sessionInfo = new Bundle();
        sessionInfo.putString("session_id", this.session.getSessionId());
        // The session-id event is posted after every synthesis end, successful or not.
        Message.obtain(this.uiHandler, 7, sessionInfo).sendToTarget();
        // Errors are reported only to an attached listener; success is reported later, when
        // playback stops and playListener posts a completion with no error.
        if (this.userListener != null && error != null) {
            Message.obtain(this.uiHandler, 6, error).sendToTarget();
            if (this.player != null) {
                this.player.replay();
            }
        }

    }

    public final void startPlayback() {
        // 缓冲达到设定时长后才开始播放
        if (!this.playbackStarted && this.player != null && this.audioBuffer != null && this.audioBuffer.isBuffered(this.bufferTime)) {
            this.playbackStarted = true;
            this.player.play(this.audioBuffer, this.playListener);
            if (this.userListener != null) {
                Message.obtain(this.uiHandler, 1).sendToTarget();
            }
        }
    }

    /**
     * pcmPath must contain a slash; for "/sdcard/tts/out.pcm" the directory is "/sdcard/tts" and
     * the file is "out.pcm". Without a slash, substring(0, -1) throws before the try block.
     */
    public void writeData(byte[] data, String pcmPath) {
        if (pcmPath != null) {
            String path = pcmPath.substring(0, pcmPath.lastIndexOf("/"));
            String ttsLocatFileName = pcmPath.substring(pcmPath.lastIndexOf("/") + 1);
            File wavDir = new File(path);
            if (!wavDir.exists()) {
                wavDir.mkdirs();
            }

            FileOutputStream writeInFileOutputStream = null;

            try {
                File writeOutFile = new File(wavDir, ttsLocatFileName);
                // Opened in append mode, so each chunk and each later session writing to the same
                // path adds to the file instead of replacing it.
                writeInFileOutputStream = new FileOutputStream(writeOutFile, true);
                writeInFileOutputStream.write(data);
            } catch (Exception caught) {
                Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][SpeakSession][writeData] [Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]" + " e=" + caught);
            } finally {
                if (writeInFileOutputStream != null) {
                    try {
                        writeInFileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    public String getSessionID() {
        // Casts to MscSynthesizer, so this assumes startSpeaking has already created the session.
        return ((MscSynthesizer) this.session).getSessionId();
    }

    /**
     * Implemented by a following session, which onCompleted pauses once this one finishes
     * synthesis without error.
     */
    public interface NextSessionCallback {
        void onNextSessionPause();
    }
}
