package com.soltetra.evsavel.microphone;

/**
 * Audio options given to the microphone.
 */
public class EvsaVelAudioOpt {

}
