package com.soltetra.evsavel.transfer;

/**
 * State of a transfer task: progress (%), bit rate and the core's status code.
 */
public class EvsaVelTaskState {
    public float process;
    public float bitRate;
    public int status;
}
