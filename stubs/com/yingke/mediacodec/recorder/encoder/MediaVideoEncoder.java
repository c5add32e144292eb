// Stand-in for the MediaCodec recorder library's video encoder (third-party, hardware encoder):
// the camera view hands it frames; nothing is encoded.
package com.yingke.mediacodec.recorder.encoder;

public class MediaVideoEncoder extends MediaEncoder {

    MediaVideoEncoder(MediaEncoderListener listener) {
        super(listener);
    }
}
