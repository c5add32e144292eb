/*
 * Holds an optional AnalyzeResultEvent that decides a tag's pass status and replacement result.
 */
package com.soltetra.evsavel.record.recordtag;

public class TagOpt {
    private AnalyzeResultEvent event; // 业务分析回调

    public AnalyzeResultEvent getEvent() {
        return event;
    }

    public void setEvent(AnalyzeResultEvent event) {
        this.event = event;
    }
}
