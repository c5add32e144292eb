package com.android.volley;

/**
 * Thread class that sets thread name automatically to the class simple name when constructed.
 */
public class AutoNameThread extends Thread {
    /**
     * Thread flag indicate thread should quit.
     */
    protected volatile boolean mQuit = false;
    
    public AutoNameThread() {
        super();
        // Uses the runtime class, so each subclass is named after itself rather than after
        // AutoNameThread.
        setName(getClass().getSimpleName());
    }
    
    /**
     * Forces the thread to quit. Indicates to the thread not to block on anything new, and to abandon any pending work it currently still has.
     */
    public void quit() {
        mQuit = true;
        // Interrupting wakes the thread from a blocking wait so it notices mQuit without waiting
        // for new work.
        interrupt();
    }
}
