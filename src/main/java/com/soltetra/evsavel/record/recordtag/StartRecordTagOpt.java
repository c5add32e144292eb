package com.soltetra.evsavel.record.recordtag;

/**
 * Options of starting the tags of a recording.
 */
public class StartRecordTagOpt {
    private String tradeNo;
    private String tagFileName;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getTagFileName() {
        return tagFileName;
    }

    public void setTagFileName(String tagFileName) {
        this.tagFileName = tagFileName;
    }

}
