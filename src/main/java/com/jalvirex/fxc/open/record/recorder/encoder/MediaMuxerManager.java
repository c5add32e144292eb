package com.jalvirex.fxc.open.record.recorder.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the camera's frames to an MP4 file: the video encoder's track through Android's MediaMuxer.
 * A portrait size (height above width) is encoded as the camera gives it, landscape, and turned
 * upright by the file's orientation hint.
 */
public class MediaMuxerManager {
    private final MediaMuxer mMuxer;
    private final MediaVideoEncoder mVideoEncoder;
    private boolean mStarted;

    public MediaMuxerManager(String path, int width, int height, MediaEncoder.MediaEncoderListener videoListener,
                             MediaEncoder.MediaEncoderListener audioListener) throws IOException {
        mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        if (height > width) {
            mMuxer.setOrientationHint(270);
            mVideoEncoder = new MediaVideoEncoder(this, videoListener, height, width);
        } else {
            mVideoEncoder = new MediaVideoEncoder(this, videoListener, width, height);
        }
    }

    public void prepare() throws IOException {
        mVideoEncoder.prepare();
    }

    public void startRecording() {
        mVideoEncoder.startRecording();
    }

    public synchronized void stopRecording() {
        mVideoEncoder.stopRecording();
        if (mStarted) {
            mMuxer.stop();
        }
        mMuxer.release();
        mStarted = false;
    }

    synchronized int addTrack(MediaFormat format) {
        int track = mMuxer.addTrack(format);
        mMuxer.start();
        mStarted = true;
        return track;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (mStarted) mMuxer.writeSampleData(track, data, info);
    }
}
