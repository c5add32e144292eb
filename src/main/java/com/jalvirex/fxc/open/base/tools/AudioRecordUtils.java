package com.jalvirex.fxc.open.base.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Whether the microphone can be opened now: a short trial recording.
 */
public class AudioRecordUtils {

    /** The microphone is free. */
    public static final int STATE_SUCCESS = 0;
    /** It can't be opened: no permission. */
    public static final int STATE_NO_PERMISSION = 1;
    /** It opens but doesn't record: another app holds it. */
    public static final int STATE_RECORDING = 2;

    public static int getRecordState() {
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024));
        } catch (Exception e) {
            return STATE_NO_PERMISSION;
        }
        try {
            if (record.getState() != AudioRecord.STATE_INITIALIZED) return STATE_NO_PERMISSION;
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) return STATE_RECORDING;
            record.stop();
            return STATE_SUCCESS;
        } catch (Exception e) {
            return STATE_NO_PERMISSION;
        } finally {
            record.release();
        }
    }
}
