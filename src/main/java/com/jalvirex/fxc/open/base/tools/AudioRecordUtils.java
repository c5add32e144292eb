package com.jalvirex.fxc.open.base.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Checks that the microphone can be opened before a recording starts.
 */
public class AudioRecordUtils {
    public static final int STATE_OK = 0;
    public static final int STATE_NO_PERMISSION = 1;
    public static final int STATE_BUSY = 2;

    /** 0 when the microphone records, 1 when it can't be opened (no permission), 2 when it is in use. */
    public static int getRecordState() {
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
        } catch (RuntimeException e) {
            return STATE_NO_PERMISSION;
        }
        try {
            if (record.getState() != AudioRecord.STATE_INITIALIZED) return STATE_NO_PERMISSION;
            record.startRecording();
            return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ? STATE_OK : STATE_BUSY;
        } catch (RuntimeException e) {
            return STATE_NO_PERMISSION;
        } finally {
            try {
                record.stop();
            } catch (RuntimeException ignored) {
            }
            record.release();
        }
    }
}
