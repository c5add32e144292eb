package com.jalvirex.fxc.open.record.recorder.encoder;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * One track of a recording: a MediaCodec encoder whose output goes to the muxer.
 */
public abstract class MediaEncoder {

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);

        void onReadAudio(byte[] buffer, int readSize);
    }

    protected final MediaMuxerManager mMuxer;
    protected final MediaEncoderListener mListener;
    protected MediaCodec mCodec;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    private int mTrackIndex = -1;
    private long mStartNanos;
    private boolean mEndQueued;
    protected boolean mRecording;

    protected MediaEncoder(MediaMuxerManager muxer, MediaEncoderListener listener) {
        mMuxer = muxer;
        mListener = listener;
    }

    abstract void prepare() throws java.io.IOException;

    void startRecording() {
        mStartNanos = System.nanoTime();
        mEndQueued = false;
        mRecording = true;
    }

    /** Hands one input to the codec (null ends the stream) and writes what it gives out. */
    protected synchronized void encode(byte[] data) {
        if (mCodec == null) return;
        int index = mCodec.dequeueInputBuffer(10000);
        if (index >= 0) {
            long pts = (System.nanoTime() - mStartNanos) / 1000;
            if (data == null) {
                mCodec.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                mEndQueued = true;
            } else {
                ByteBuffer input = mCodec.getInputBuffer(index);
                input.clear();
                int size = Math.min(data.length, input.remaining());
                input.put(data, 0, size);
                mCodec.queueInputBuffer(index, 0, size, pts, 0);
            }
        }
        drain();
    }

    private void drain() {
        int index;
        while ((index = mCodec.dequeueOutputBuffer(mInfo, mEndQueued ? 10000 : 0)) != MediaCodec.INFO_TRY_AGAIN_LATER || mEndQueued) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && mTrackIndex < 0) {
                mTrackIndex = mMuxer.addTrack(mCodec.getOutputFormat());
            } else if (index >= 0) {
                if (mTrackIndex < 0) mTrackIndex = mMuxer.addTrack(mCodec.getOutputFormat());
                if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0) {
                    mMuxer.writeSampleData(mTrackIndex, mCodec.getOutputBuffer(index), mInfo);
                }
                mCodec.releaseOutputBuffer(index, false);
                if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }

    void stopRecording() {
        if (!mRecording) return;
        mRecording = false;
        encode(null);
        synchronized (this) {
            mCodec.stop();
            mCodec.release();
            mCodec = null;
        }
        if (mListener != null) mListener.onStopped(this);
    }
}
