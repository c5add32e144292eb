/*
 * A process-wide singleton that plays a prompt sound for a motion code and skips the call when the
 * code matches the last one played. playNotice records the code in mMotion and passes the two
 * prompt codes to play. play frees any current player, requests music-stream audio focus, then
 * creates and starts a new player from a raw resource. release gives up focus, frees the player
 * and resets mMotion, so the next playNotice plays again even with the same code. Codes outside
 * the switch only update mMotion.
 */
package com.jalvirex.onewayvideo.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.jalvirex.onewayvideo.R;

/**
 * @description 媒体播放控制器
 */
public final class MediaController {

    public static final int RECORD_PREPARE = -2; //提示录制准备

    public static final int POS_ERROR = -1;

    private static final int BLINK = 0;
    private static final int MOUTH = 1;
    private static final int NOD = 2;
    private static final int YAW = 3;

    private static final String TAG = "MediaController";
    private MediaPlayer mMediaPlayer = null;
    /**
     * Integer.MAX_VALUE stands for "nothing played", so the first playNotice with any real code
     * gets past the repeat check.
     */
    private int mMotion = Integer.MAX_VALUE;
    private AudioManager mAudioManager = null;
    private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    private MediaController() {
    }

    public static MediaController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void release() {
        if (mAudioManager != null) {
            // Focus is given up before the null check, so it is released even when no player
            // exists.
            mAudioManager.abandonAudioFocus(mFocusListener);
        }
        if (mMediaPlayer == null) {
            return;
        }

        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.stop();
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
        // Without this reset, a later playNotice with the code played last would return early and
        // stay silent.
        mMotion = Integer.MAX_VALUE;
    }

    public void playNotice(Context context, int motion) {
        playNotice(context, motion, true);
    }

    public synchronized void playNotice(Context context, int motion, boolean isLooping) {
        // Two POS_ERROR calls in a row start the sound once; a looping prompt keeps playing rather
        // than restarting.
        if (mMotion == motion) {
            return;
        }

        Log.d(TAG, "playNotice() >> motion = " + motion);
        mMotion = motion;

        switch (motion) {
            case POS_ERROR:
                play(context, R.raw.fxc_kh_smart_prepare_notice, isLooping);
                break;
            case RECORD_PREPARE:
                play(context, R.raw.fxc_kh_smart_prepare_notice, isLooping);
                break;
        }
    }

    private void play(Context context, int res, boolean isLooping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // The application context is used to look up the audio service; the raw resource is still
        // loaded through the given context.
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager = audioManager;
        audioManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // without waiting for a prepared callback.
        mMediaPlayer = MediaPlayer.create(context, res);
        mMediaPlayer.setLooping(isLooping);
        mMediaPlayer.start();
    }

    private static class InstanceHolder {
        /**
         * The holder class is loaded on the first getInstance call, and JVM class initialisation
         * creates exactly one instance.
         */
        private static final MediaController INSTANCE = new MediaController();
    }
}
