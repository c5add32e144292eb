/*
 * Plays one voice prompt at a time for the liveness and recording steps through a single
 * process-wide instance. playNotice maps a motion code to a raw audio resource and returns early
 * when the code equals the last one requested. play tears down any current player, requests
 * music-stream audio focus, then creates and starts a new player. release gives up focus, destroys
 * the player and clears the remembered code so the same prompt can play again.
 */
package com.jalvirex.faceliveness.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.jalvirex.faceliceness.R;

/**
 * @description 播放器类
 */
public final class MediaController {
    private static final String TAG = "MediaController";

    public static final int RECORD_PREPARE = -2;
    public static final int POS_ERROR = -1;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Integer.MAX_VALUE means no prompt requested yet, so the first call with any handled code
     * plays.
     */
    private int mMotion = Integer.MAX_VALUE;
    private AudioManager mAudioManager = null;
    /**
     * Focus changes are ignored. The same listener instance is passed both to requestAudioFocus
     * and to abandonAudioFocus, so the abandon call matches the request.
     */
    private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * The holder class is loaded only on the first getInstance call, which builds the instance
     * lazily without explicit locking.
     */
    private static class InstanceHolder {
        private static final MediaController INSTANCE = new MediaController();
    }

    private MediaController() {
    }

    public static MediaController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void release() {
        if (mAudioManager != null) {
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
        mMotion = Integer.MAX_VALUE;
    }

    public void playNotice(Context context, int motion) {
        playNotice(context, motion, true);
    }

    /**
     * mMotion is set before the switch, so an unhandled code is remembered too: nothing new plays,
     * any earlier prompt keeps playing, and repeating that code returns early.
     */
    public synchronized void playNotice(Context context, int motion, boolean looping) {
        if (mMotion == motion) {
            return ;
        }

        Log.d(TAG, "playNotice() >> motion = " + motion);

        mMotion = motion;
        switch (motion) {
            case RECORD_PREPARE:
                play(context, R.raw.fxc_kh_video_record_prepare, looping);
                break;

            case POS_ERROR:
                play(context, R.raw.fxc_kh_video_record_notice, looping);
                break;

            case 0:
                play(context, R.raw.fxc_liveness_blink, looping);
                break;

            case 1:
                play(context, R.raw.fxc_liveness_mouth, looping);
                break;

            case 2:
                play(context, R.raw.fxc_liveness_nod, looping);
                break;

            case 3:
                play(context, R.raw.fxc_liveness_yaw, looping);
                break;

            default:
                break;
        }
    }

    private void play(Context context, int resId, boolean looping) {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager = am;
        am.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // The application context is used only for the audio service; the player itself is created
        // with the caller's context.
        mMediaPlayer = MediaPlayer.create(context, resId);
        mMediaPlayer.setLooping(looping);
        mMediaPlayer.start();
    }
}
