package com.jalvirex.fxc.open.record.recorder.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * The video track: camera preview frames (NV21) encoded to H.264.
 */
public class MediaVideoEncoder extends MediaEncoder {
    private static final String MIME_TYPE = "video/avc";
    private final int mWidth;
    private final int mHeight;

    public MediaVideoEncoder(MediaMuxerManager muxer, MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mWidth * mHeight * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mCodec.start();
        if (mListener != null) mListener.onPrepared(this);
    }

    /** A preview frame in NV21; the encoder takes NV12, so each V/U pair is swapped. */
    public void frameAvailable(byte[] nv21) {
        if (!mRecording || nv21 == null) return;
        byte[] nv12 = nv21.clone();
        for (int i = mWidth * mHeight; i + 1 < nv12.length; i += 2) {
            nv12[i] = nv21[i + 1];
            nv12[i + 1] = nv21[i];
        }
        encode(nv12);
    }
}
