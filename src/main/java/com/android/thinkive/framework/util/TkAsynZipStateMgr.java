package com.android.thinkive.framework.util;

/**
 * Handed to each job of a TkAsynZipHelper; the job reports here when it is done.
 */
public class TkAsynZipStateMgr {

    private final TkAsynZipHelper mHelper;
    private boolean mDone;

    TkAsynZipStateMgr(TkAsynZipHelper helper) {
        mHelper = helper;
    }

    /**
     * The job is done; a second report counts once.
     */
    public void onSuccess() {
        synchronized (this) {
            if (mDone) {
                return;
            }
            mDone = true;
        }
        mHelper.onJobDone();
    }
}
