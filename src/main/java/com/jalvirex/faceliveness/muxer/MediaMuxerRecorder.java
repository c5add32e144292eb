package com.jalvirex.faceliveness.muxer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 把摄像头的 NV21 预览帧编码为 H.264 并写入 mp4 文件
 */
public class MediaMuxerRecorder {
    private static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final byte[] END = new byte[0];

    private String mOutputFile;
    private int mWidth = 640;
    private int mHeight = 480;
    private int mBitRate;
    private int mFrameRate = 25;
    private MediaFormat mFormat;
    private final LinkedBlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<>();
    private Thread mThread;

    public void setOutputFile(String path) {
        mOutputFile = path;
    }

    public void setVideoSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setVideoBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    public void setVideoFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    public void prepare() {
        mFormat = MediaFormat.createVideoFormat(MIME, mWidth, mHeight);
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
    }

    public void startMuxer() throws IOException {
        final MediaCodec codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        final MediaMuxer muxer = new MediaMuxer(mOutputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        codec.start();
        mFrames.clear();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                encode(codec, muxer);
            }
        }, "MediaMuxerRecorder");
        mThread.start();
    }

    public void addVideoData(byte[] data) {
        if (mThread != null) {
            mFrames.offer(data.clone());
        }
    }

    public void stopMuxer() {
        Thread thread = mThread;
        mThread = null;
        if (thread != null) {
            mFrames.offer(END);
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void encode(MediaCodec codec, MediaMuxer muxer) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track = -1;
        long frameIndex = 0;
        boolean ended = false;
        try {
            while (true) {
                if (!ended) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        byte[] frame = mFrames.take();
                        ended = frame == END;
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        buffer.clear();
                        // NV21 (VU) 转为编码器要的 NV12 (UV)
                        byte[] nv12 = frame.clone();
                        for (int i = mWidth * mHeight; i + 1 < nv12.length; i += 2) {
                            nv12[i] = frame[i + 1];
                            nv12[i + 1] = frame[i];
                        }
                        int size = Math.min(nv12.length, buffer.remaining());
                        buffer.put(nv12, 0, size);
                        codec.queueInputBuffer(in, 0, size, frameIndex++ * 1000000L / mFrameRate,
                            ended ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                int out;
                while ((out = codec.dequeueOutputBuffer(info, ended ? 10000 : 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        track = muxer.addTrack(codec.getOutputFormat());
                        muxer.start();
                    } else if (out >= 0) {
                        if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
                        }
                        codec.releaseOutputBuffer(out, false);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            return;
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            codec.stop();
            codec.release();
            if (track >= 0) {
                muxer.stop();
            }
            muxer.release();
        }
    }
}
