/*
 * Holds constants shared across the AI options: the vendor enum that the other option classes use
 * for their firm default, and three audio format codes.
 */
package com.soltetra.evsavel.ai;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AICommonOpt {
    /**
     * Codes are 0, 1, 2, 7, 20 and 100, so they cannot be derived from ordinal(); SOGOU, for
     * example, has ordinal 3 but firm 7.
     */
    public enum BRAC_AI_FIRM {
        BRAC_AI_FIRM_SOLTETRA(0),
        BRAC_AI_FIRM_ALIYUN(1),
        BRAC_AI_FIRM_IFLYTEK(2),
        BRAC_AI_FIRM_SOGOU(7),
        BRAC_AI_FIRM_SENSE_TIME(20),
        BRAC_AI_FIRM_LOCAL(100);

        public int firm;

        BRAC_AI_FIRM(int firm) {
            this.firm = firm;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BRAC_AI_AUDIO_FORMAT {
    }

    public static final int BRAC_AI_AUDIO_FORMAT_PCM = 1;
    public static final int BRAC_AI__AUDIO_FORMAT_WAV = 2;
    public static final int BRAC_AI_AUDIO_FORMAT_MP3 = 3;
}
