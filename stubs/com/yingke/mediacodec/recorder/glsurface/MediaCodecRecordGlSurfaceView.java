// Stand-in for the MediaCodec recorder library's recording camera view (third-party, renders the
// camera into the video encoder's input surface): it keeps the encoder it is given.
package com.yingke.mediacodec.recorder.glsurface;

import android.content.Context;
import android.util.AttributeSet;

import com.yingke.mediacodec.recorder.encoder.MediaVideoEncoder;

public class MediaCodecRecordGlSurfaceView extends CameraGlSurfaceView {

    private MediaVideoEncoder videoEncoder;

    public MediaCodecRecordGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoEncoder(MediaVideoEncoder encoder) {
        this.videoEncoder = encoder;
    }
}
