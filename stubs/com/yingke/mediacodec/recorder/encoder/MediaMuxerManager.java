// Stand-in for the MediaCodec recorder library's muxer (third-party, hardware encoders and the
// mp4 muxer): it records the microphone (16 kHz mono 16-bit) through AudioRecord, hands each read
// to the audio listener and writes the PCM to the output file in place of the mp4.
package com.yingke.mediacodec.recorder.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaMuxerManager {

    private static final int SAMPLE_RATE = 16000;

    private final File outFile;
    private final MediaEncoder.MediaEncoderListener audioListener;
    private final MediaEncoder.MediaEncoderListener videoListener;
    private MediaVideoEncoder videoEncoder;
    private MediaEncoder audioEncoder;
    private AudioRecord audioRecord;
    private FileOutputStream out;
    private Thread audioThread;
    private volatile boolean recording;
    private long startTime;

    public MediaMuxerManager(String outPath, int width, int height,
                             MediaEncoder.MediaEncoderListener audioListener,
                             MediaEncoder.MediaEncoderListener videoListener) {
        this.outFile = new File(outPath);
        this.audioListener = audioListener;
        this.videoListener = videoListener;
    }

    public void prepare() throws IOException {
        File dir = outFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        out = new FileOutputStream(outFile);
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 1280);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        videoEncoder = new MediaVideoEncoder(videoListener);
        audioEncoder = new MediaEncoder(audioListener) {
        };
        videoListener.onPrepared(videoEncoder);
        audioListener.onPrepared(audioEncoder);
    }

    /** @return the start time in ms */
    public long startRecording() {
        recording = true;
        startTime = System.currentTimeMillis();
        audioRecord.startRecording();
        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[1280];
                while (recording) {
                    int n = audioRecord.read(buffer, 0, buffer.length);
                    if (n <= 0) {
                        continue;
                    }
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        return;
                    }
                    audioListener.onReadAudio(buffer, n);
                }
            }
        }, "MediaMuxerManager-audio");
        audioThread.start();
        return startTime;
    }

    /** @return the recorded length in ms */
    public long stopRecording() {
        recording = false;
        try {
            audioThread.join(2000);
        } catch (InterruptedException ignored) {
        }
        audioRecord.stop();
        audioRecord.release();
        try {
            out.close();
        } catch (IOException ignored) {
        }
        videoListener.onStopped(videoEncoder);
        audioListener.onStopped(audioEncoder);
        return System.currentTimeMillis() - startTime;
    }
}
