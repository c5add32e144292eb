package com.soltetra.evsavel.microphone;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A sound input of the device; the default one takes the audio options.
 */
public class EvsaVelMicrophone {

    private static final EvsaVelMicrophone DEFAULT = new EvsaVelMicrophone("default");
    private final String name;
    private EvsaVelAudioOpt audioOpt;

    private EvsaVelMicrophone(String name) {
        this.name = name;
    }

    public static EvsaVelMicrophone getMicrophone() {
        return DEFAULT;
    }

    public static List<EvsaVelMicrophone> getMicrophones() {
        List<EvsaVelMicrophone> list = new ArrayList<EvsaVelMicrophone>();
        list.add(DEFAULT);
        return list;
    }

    /** The device's sound inputs, the default first. */
    public static List<EvsaVelMicrophone> getMicrophones(Context context) {
        List<EvsaVelMicrophone> list = getMicrophones();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (AudioDeviceInfo d : am.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
            list.add(new EvsaVelMicrophone(String.valueOf(d.getProductName())));
        }
        return list;
    }

    public void setMicrophoneOpt(EvsaVelAudioOpt opt) {
        audioOpt = opt;
    }

    @Override
    public String toString() {
        return name;
    }
}
