/*
 * Holds the settings for one image-recognition request as a mutable bean: a mode code, a polling
 * interval and timeout, x and y margins, a Bitmap, a comparison score, a firm and a type code.
 * Setters store arguments unchanged and getters return them. Defaults are 1000 and 10000 for the
 * timings, 5 for each margin, SOLTETRA for firm and zero for the rest.
 */
package com.soltetra.evsavel.ai;

import android.graphics.Bitmap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * AI图像识别的封装
 */
public class AIAicOpt {
    /**
     * Starts at 0, outside the 1 to 6 range of the BRAC_AI_AIC_MODE_ constants, so an unset mode
     * matches none of them.
     */
    private int mode;
    private int timeInterval = 1000;
    private int timeOut = 10000;
    private int xMargin = 5;
    private int yMargin = 5;
    /**
     * Stored by reference without a copy, so later changes the caller makes to the Bitmap are seen
     * through getContent.
     */
    private Bitmap content;
    private double compareScore;
    private AICommonOpt.BRAC_AI_FIRM firm = AICommonOpt.BRAC_AI_FIRM.BRAC_AI_FIRM_SOLTETRA;
    private int type = 0;

    public @BRAC_AI_AIC_MODE
    int getMode() {
        return mode;
    }

    public void setMode(@BRAC_AI_AIC_MODE int mode) {
        this.mode = mode;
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

    public int getxMargin() {
        return xMargin;
    }

    public void setxMargin(int xMargin) {
        this.xMargin = xMargin;
    }

    public int getyMargin() {
        return yMargin;
    }

    public void setyMargin(int yMargin) {
        this.yMargin = yMargin;
    }

    public Bitmap getContent() {
        return content;
    }

    public void setContent(Bitmap content) {
        this.content = content;
    }

    public double getCompareScore() {
        return compareScore;
    }

    public void setCompareScore(double compareScore) {
        this.compareScore = compareScore;
    }

    public AICommonOpt.BRAC_AI_FIRM getFirm() {
        return firm;
    }

    public void setFirm(AICommonOpt.BRAC_AI_FIRM firm) {
        this.firm = firm;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Source retention and an empty body mean this annotation adds no runtime or compile-time
     * check, and setMode accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BRAC_AI_AIC_MODE {
    }

    public static final int BRAC_AI_AIC_MODE_FACE_CAPTURE = 1;
    public static final int BRAC_AI_AIC_MODE_FACE_COMPARE = 2;
    public static final int BRAC_AI_AIC_MODE_ID_CARD_FRONT_OCR = 3;
    public static final int BRAC_AI_AIC_MODE_ID_CARD_BACK_OCR = 4;
    public static final int BRAC_AI_AIC_MODE_BANK_CARD_OCR = 5;
    public static final int BRAC_AI_AIC_MODE_NORMAL_DOC_OCR = 6;
}
