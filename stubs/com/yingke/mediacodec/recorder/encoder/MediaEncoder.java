// Stand-in for the MediaCodec recorder library's encoder base (a third-party library no registry
// serves; it drives the device's hardware encoders): it only tells its listener what it does.
package com.yingke.mediacodec.recorder.encoder;

public abstract class MediaEncoder {

    public interface MediaEncoderListener {
        /** The microphone's PCM as it is read for the recording; size bytes of buffer hold it. */
        void onReadAudio(byte[] buffer, int size);

        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    protected final MediaEncoderListener listener;

    protected MediaEncoder(MediaEncoderListener listener) {
        this.listener = listener;
    }
}
