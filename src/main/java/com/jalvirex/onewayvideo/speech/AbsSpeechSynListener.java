package com.jalvirex.onewayvideo.speech;

public abstract class AbsSpeechSynListener implements SpeechSynListener {

    @Override
    public void onSynthesisStarted() {
    }

    @Override
    public void onFftDataCapture(byte[] fft, int samplingRate) {
    }
}
