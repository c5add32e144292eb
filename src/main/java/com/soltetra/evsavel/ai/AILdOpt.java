/*
 * Holds the settings for a request as a mutable bean without validation: a mode, a vendor, a
 * polling interval, a timeout and an extra parameter of caller-chosen type T. Defaults are mode 0,
 * firm SOLTETRA, interval 1000, timeout 10000 and param null.
 */
package com.soltetra.evsavel.ai;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AILdOpt<T> {
    private @BRAC_AI_LD_MODE
    int mode;
    private AICommonOpt.BRAC_AI_FIRM firm = AICommonOpt.BRAC_AI_FIRM.BRAC_AI_FIRM_SOLTETRA;
    private int timeInterval = 1000;
    private T param;
    private int timeOut = 10000;

    /**
     * The accessors carry no mode annotation, and the field's annotation has source retention and
     * no listed values, so any int passes. The default, 0, is neither declared mode.
     */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public AICommonOpt.BRAC_AI_FIRM getFirm() {
        return firm;
    }

    public void setFirm(AICommonOpt.BRAC_AI_FIRM firm) {
        this.firm = firm;
    }

    public T getParam() {
        return param;
    }

    public void setParam(T param) {
        this.param = param;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BRAC_AI_LD_MODE {
    }

    public static final int BRAC_AI_LD_MODE_FILE = 1;
    public static final int BRAC_AI_LD_MODE_STREAM = 2;
}
