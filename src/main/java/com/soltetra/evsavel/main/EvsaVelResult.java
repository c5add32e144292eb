package com.soltetra.evsavel.main;

import com.soltetra.evsavel.util.EvsaVelErrorMsg;

/**
 * Result of an SDK call or event: the error code (0 = success) and its text.
 */
public class EvsaVelResult {
    public int errCode;
    public String errMsg;

    public EvsaVelResult(int errCode) {
        this(errCode, EvsaVelErrorMsg.getErrorMsg(errCode));
    }

    public EvsaVelResult(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        return "errCode = " + errCode + ",errMsg = " + errMsg;
    }
}
