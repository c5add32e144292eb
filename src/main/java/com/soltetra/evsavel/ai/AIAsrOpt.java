/*
 * Holds the settings for a speech-to-text request as a mutable bean. It is generic in T so a
 * caller can attach an extra parameter object of any type through getParam and setParam. Mode,
 * language type and service kind are enums, each carrying its own int code in a public field, and
 * the vendor comes from the shared firm enum. Timing defaults are 10000 for timeOut, 800 for
 * timeInterval and silenceTime, and 5000 for vadCheckTime. A nested tag class adds a title, user
 * data, expected answers and a check question.
 */
package com.soltetra.evsavel.ai;

import com.soltetra.evsavel.record.recordtag.TagOpt;

import java.util.List;

/**
 * AI语音转文字的封装
 */
public class AIAsrOpt<T> {
    private BRAC_AI_ASR_MODE mode = BRAC_AI_ASR_MODE.BRAC_AI_ASR_MODE_LIVESTREAM;
    private AICommonOpt.BRAC_AI_FIRM firm = AICommonOpt.BRAC_AI_FIRM.BRAC_AI_FIRM_SOLTETRA;
    private BRAC_AI_ASR_TYPE type = BRAC_AI_ASR_TYPE.BRAC_AI_ASR_TYPE_CHINESE;
    private int timeOut = 10000;
    /**
     * flags and symbol are primitives that start false, while appId, token, content, ability and
     * aiAddrUrl start null.
     */
    private boolean flags;
    private boolean symbol;
    private int timeInterval = 800;
    private String content;
    private String appId;
    private String token;
    private BRAC_AI_ASR_SVC svcType = BRAC_AI_ASR_SVC.BRAC_AI_ASR_SVC_IAT;
    private int silenceTime = 800;
    private int vadCheckTime = 5000;
    private String ability;
    private String aiAddrUrl;

    private AsrTagOpt tagOpt;
    /**
     * T is unbounded and the field starts null, so a caller reading it must know which type was
     * stored.
     */
    private T param;

    public BRAC_AI_ASR_MODE getMode() {
        return mode;
    }

    public void setMode(BRAC_AI_ASR_MODE mode) {
        this.mode = mode;
    }

    public AICommonOpt.BRAC_AI_FIRM getFirm() {
        return firm;
    }

    public void setFirm(AICommonOpt.BRAC_AI_FIRM firm) {
        this.firm = firm;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public BRAC_AI_ASR_TYPE getType() {
        return type;
    }

    public void setType(BRAC_AI_ASR_TYPE type) {
        this.type = type;
    }

    public boolean isFlags() {
        return flags;
    }

    public void setFlags(boolean flags) {
        this.flags = flags;
    }

    public boolean isSymbol() {
        return symbol;
    }

    public void setSymbol(boolean symbol) {
        this.symbol = symbol;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public BRAC_AI_ASR_SVC getSvcType() {
        return svcType;
    }

    public void setSvcType(BRAC_AI_ASR_SVC svcType) {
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

    public int getSilenceTime() {
        return silenceTime;
    }

    public void setSilenceTime(int silenceTime) {
        this.silenceTime = silenceTime;
    }

    public int getVadCheckTime() {
        return vadCheckTime;
    }

    public void setVadCheckTime(int vadCheckTime) {
        this.vadCheckTime = vadCheckTime;
    }

    public AsrTagOpt getTagOpt() {
        return tagOpt;
    }

    public void setTagOpt(AsrTagOpt tagOpt) {
        this.tagOpt = tagOpt;
    }

    public T getParam() {
        return param;
    }

    public void setParam(T param) {
        this.param = param;
    }

    /**
     * Extends TagOpt with fields of its own. title defaults to the literal 回答 and userData to
     * "{}", while expectAnswer and checkQuestion start null. The list is stored by reference, so
     * the caller's later edits show through getExpectAnswer.
     */
    public static class AsrTagOpt extends TagOpt {
        private String title = "回答";
        private String userData = "{}";
        private List<String> expectAnswer;
        private String checkQuestion;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUserData() {
            return userData;
        }

        public void setUserData(String userData) {
            this.userData = userData;
        }

        public List<String> getExpectAnswer() {
            return expectAnswer;
        }

        public void setExpectAnswer(List<String> expectAnswer) {
            this.expectAnswer = expectAnswer;
        }

        public String getCheckQuestion() {
            return checkQuestion;
        }

        public void setCheckQuestion(String checkQuestion) {
            this.checkQuestion = checkQuestion;
        }
    }

    /**
     * The int code differs from ordinal(): NUMBER has ordinal 0 but type 1, and CHINESE has
     * ordinal 1 but type 2. Code that needs the numeric value must read type.
     */
    public enum BRAC_AI_ASR_TYPE {
        BRAC_AI_ASR_TYPE_NUMBER(1),
        BRAC_AI_ASR_TYPE_CHINESE(2);

        /**
         * This field is public and not final, so assigning to it changes the code for that
         * constant everywhere in the process.
         */
        public int type;

        BRAC_AI_ASR_TYPE(int type) {
            this.type = type;
        }
    }

    /**
     * Codes run 1 to 5 in declaration order, each one above its ordinal. LIVESTREAM, code 2, is
     * the default set in the mode field above.
     */
    public enum BRAC_AI_ASR_MODE {
        BRAC_AI_ASR_MODE_FILESTREAM(1),
        BRAC_AI_ASR_MODE_LIVESTREAM(2),
        BRAC_AI_ASR_MODE_TAGRECORD(3),
        BRAC_AI_ASR_MODE_KEYWORDRECOGNITION(4),
        BRAC_AI_ASR_MODE_DIGITRECOGNITION(5);

        public int mode;

        BRAC_AI_ASR_MODE(int mode) {
            this.mode = mode;
        }
    }

    /**
     * IAT is code 1 and the default for svcType, and IATLP is code 2.
     */
    public enum BRAC_AI_ASR_SVC {
        BRAC_AI_ASR_SVC_IAT(1),
        BRAC_AI_ASR_SVC_IATLP(2);

        public int svcType;

        BRAC_AI_ASR_SVC(int svcType) {
            this.svcType = svcType;
        }
    }
}
