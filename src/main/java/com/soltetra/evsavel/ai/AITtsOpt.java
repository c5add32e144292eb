/*
 * Holds the settings for a text-to-speech request as a mutable bean, generic in T for an extra
 * caller-defined parameter. Mode, voice type and service kind are enums carrying int codes, and
 * the vendor comes from the shared firm enum. The remaining fields are plain strings and ints,
 * stored and returned without checks. Defaults are file mode, female voice, the single TTS
 * service, the SOLTETRA firm and volume 50.
 */
package com.soltetra.evsavel.ai;

/**
 * AI文字转语音的封装
 */
public class AITtsOpt<T> {
    private String content;
    private BRAC_AI_TTS_MODE mode = BRAC_AI_TTS_MODE.BRAC_AI_TTS_MODE_FILE;
    private AICommonOpt.BRAC_AI_FIRM firm = AICommonOpt.BRAC_AI_FIRM.BRAC_AI_FIRM_SOLTETRA;
    private BRAC_AI_TTS_TYPE type = BRAC_AI_TTS_TYPE.BRAC_AI_TTS_TYPE_FEMALE_VOICE;
    private BRAC_AI_TTS_SVC svcType = BRAC_AI_TTS_SVC.BRAC_AI_TTS_SVC_TTS;
    /**
     * audioFormat starts at 0, which is none of the PCM, WAV and MP3 codes 1 to 3 declared in
     * AICommonOpt. longTxt and speechRate also start at 0.
     */
    private int audioFormat;
    private String appId;
    private String token;
    private String ability;
    private String aiAddrUrl;
    private int longTxt;
    private int volume = 50;
    private int speechRate;
    private T param;

    public BRAC_AI_TTS_MODE getMode() {
        return mode;
    }

    public void setMode(BRAC_AI_TTS_MODE mode) {
        this.mode = mode;
    }

    public AICommonOpt.BRAC_AI_FIRM getFirm() {
        return firm;
    }

    public void setFirm(AICommonOpt.BRAC_AI_FIRM firm) {
        this.firm = firm;
    }

    public BRAC_AI_TTS_TYPE getType() {
        return type;
    }

    public void setType(BRAC_AI_TTS_TYPE type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public BRAC_AI_TTS_SVC getSvcType() {
        return svcType;
    }

    public void setSvcType(BRAC_AI_TTS_SVC svcType) {
        this.svcType = svcType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAbility() {
        return ability;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public String getAiAddrUrl() {
        return aiAddrUrl;
    }

    public void setAiAddrUrl(String aiAddrUrl) {
        this.aiAddrUrl = aiAddrUrl;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getSpeechRate() {
        return speechRate;
    }

    public void setSpeechRate(int speechRate) {
        this.speechRate = speechRate;
    }

    public int getLongTxt() {
        return longTxt;
    }

    public void setLongTxt(int longTxt) {
        this.longTxt = longTxt;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public T getParam() {
        return param;
    }

    public void setParam(T param) {
        this.param = param;
    }

    /**
     * Female is declared first, so FEMALE_VOICE has ordinal 0 but type 2, and MALE_VOICE has
     * ordinal 1 but type 1. Code needing the number must read type, not ordinal().
     */
    public enum BRAC_AI_TTS_TYPE {
        BRAC_AI_TTS_TYPE_FEMALE_VOICE(2),
        BRAC_AI_TTS_TYPE_MALE_VOICE(1);

        public int type;

        BRAC_AI_TTS_TYPE(int type) {
            this.type = type;
        }
    }

    /**
     * FILE is code 1 and the default for mode, and LIVEPLAY is code 2.
     */
    public enum BRAC_AI_TTS_MODE {
        BRAC_AI_TTS_MODE_FILE(1),
        BRAC_AI_TTS_MODE_LIVEPLAY(2);

        public int mode;

        BRAC_AI_TTS_MODE(int mode) {
            this.mode = mode;
        }
    }

    /**
     * Only one service exists, with code 1, so svcType holds it unless a caller sets null.
     */
    public enum BRAC_AI_TTS_SVC {
        BRAC_AI_TTS_SVC_TTS(1);

        public int svcType;

        BRAC_AI_TTS_SVC(int svcType) {
            this.svcType = svcType;
        }
    }
}
