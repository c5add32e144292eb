/*
 * Holds the settings for one face-recognition request as a plain mutable bean: up to three Bitmap
 * images, a mode code, a polling interval and timeout, a vendor, a capture flag, a type code and
 * an optional nested tag object. No method validates or combines values. Each setter stores its
 * argument as given and each getter returns that same reference or value, so callers share the
 * Bitmaps and the tag object with this instance. Before any setter runs, interval is 1000, timeout
 * is 10000, captureUnLimit is false, type and mode are 0, and firm is SOLTETRA.
 */
package com.soltetra.evsavel.ai;

import android.graphics.Bitmap;

import com.soltetra.evsavel.record.recordtag.TagOpt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * AI人脸识别的封装
 */
public class AIAfrOpt {
    /**
     * The three image slots start null and nothing here requires any of them to be set, so code
     * reading them must handle null.
     */
    private Bitmap image1 = null;
    private Bitmap image2 = null;
    private Bitmap image3 = null;
    /**
     * Starts at 0, which matches none of the BRAC_AI_AFR_MODE_ constants below, so an unset mode
     * differs from every declared mode.
     */
    private int mode;
    private int timeInterval = 1000;
    private int timeOut = 10000;
    private AfrTagOpt tagOpt;
    private boolean captureUnLimit = false;
    private int type = 0;
    private AICommonOpt.BRAC_AI_FIRM firm = AICommonOpt.BRAC_AI_FIRM.BRAC_AI_FIRM_SOLTETRA;

    public Bitmap getImage1() {
        return image1;
    }

    public void setImage1(Bitmap image1) {
        this.image1 = image1;
    }

    public Bitmap getImage2() {
        return image2;
    }

    public void setImage2(Bitmap image2) {
        this.image2 = image2;
    }

    public Bitmap getImage3() {
        return image3;
    }

    public void setImage3(Bitmap image3) {
        this.image3 = image3;
    }

    public @BRAC_AI_AFR_MODE
    int getMode() {
        return mode;
    }

    public void setMode(@BRAC_AI_AFR_MODE int mode) {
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

    public AfrTagOpt getTagOpt() {
        return tagOpt;
    }

    public void setTagOpt(AfrTagOpt tagOpt) {
        this.tagOpt = tagOpt;
    }

    public boolean isCaptureUnLimit() {
        return captureUnLimit;
    }

    public void setCaptureUnLimit(boolean captureUnLimit) {
        this.captureUnLimit = captureUnLimit;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AICommonOpt.BRAC_AI_FIRM getFirm() {
        return firm;
    }

    public void setFirm(AICommonOpt.BRAC_AI_FIRM firm) {
        this.firm = firm;
    }

    /**
     * Source retention and an empty body mean this annotation is gone at runtime and lists no
     * allowed values, so getMode and setMode pass any int through unchecked.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BRAC_AI_AFR_MODE {
    }

    /**
     * Each image mode takes an odd code and its stream form the next even code, in pairs 1/2, 3/4,
     * 7/8 and 9/10. The two-person pair is declared last although its codes are lower than the
     * posture pair's.
     */
    public static final int BRAC_AI_AFR_MODE_IMAGE_FACE_DETECT = 1;
    public static final int BRAC_AI_AFR_MODE_STREAM_FACE_DETECT = 2;
    public static final int BRAC_AI_AFR_MODE_IMAGE_FACE_COMPARE = 3;
    public static final int BRAC_AI_AFR_MODE_STREAM_FACE_COMPARE = 4;
    public static final int BRAC_AI_AFR_MODE_IMAGE_FACE_POSTURE_DETECT = 9;
    public static final int BRAC_AI_AFR_MODE_STREAM_FACE_POSTURE_DETECT = 10;
    public static final int BRAC_AI_AFR_MODE_IMAGE_TWO_PERSON_COMPARE = 7;
    public static final int BRAC_AI_AFR_MODE_STREAM_TWO_PERSON_COMPARE = 8;


    /**
     * Adds face-request tag settings to TagOpt. title and passScore start null and expectedFaceNum
     * starts at 1. userData starts as the text "{}", so getUserData returns non-null until a
     * caller sets null.
     */
    public static class AfrTagOpt extends TagOpt {
        private String title;
        private int expectedFaceNum = 1;
        private List<Integer> passScore;
        private String userData = "{}";

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getExpectedFaceNum() {
            return expectedFaceNum;
        }

        public void setExpectedFaceNum(int expectedFaceNum) {
            this.expectedFaceNum = expectedFaceNum;
        }

        public List<Integer> getPassScore() {
            return passScore;
        }

        public void setPassScore(List<Integer> passScore) {
            this.passScore = passScore;
        }

        public String getUserData() {
            return userData;
        }

        public void setUserData(String userData) {
            this.userData = userData;
        }
    }

}
