package com.jalvirex.onewayvideo.speech;

public class SpeechSynException extends Exception {

    public SpeechSynException(String message) {
        super(message);
    }
}
