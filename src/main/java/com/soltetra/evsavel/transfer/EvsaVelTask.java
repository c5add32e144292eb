package com.soltetra.evsavel.transfer;

/**
 * A transfer task: started, cancelled and polled for its state.
 */
public abstract class EvsaVelTask {
    public abstract void start();

    public abstract void cancel();

    public abstract EvsaVelTaskState getStatus();
}
