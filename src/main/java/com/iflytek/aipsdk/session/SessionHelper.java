/*
 * Opens a native session synchronously on the calling thread and turns the outcome into a small
 * JSON string. initSession passes params and csid to SCYMTInitSession, reads the error code from a
 * one-element out array, and formats that code together with the returned session id into RC_ERR.
 */
package com.iflytek.aipsdk.session;

import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.util.Logs;

public class SessionHelper {
    public static final String TAG = "SessionHelper";

    public mt_scylla mtScylla = new mt_scylla();

    public long logTime;
    /**
     * Has two %s slots, rc first and csid second; for example, rc 0 and session "s1" give
     * {"rc":0,"csid":"s1"}.
     */
    public final String RC_ERR = "{\"rc\":%s,\"csid\":\"%s\"}";

    public SessionHelper() {
    }

    /**
     * Always returns a JSON string and never null: a null session becomes an empty csid, giving
     * {"rc":<code>,"csid":""}, where the code is whatever the native layer wrote into error[0].
     * The csid in the output is the session value the native call returned, not the csid argument.
     */
    public String initSession(String params, String csid){
        String session = null;
        int[] error = new int[1];
        Logs.v("AIPSDK", "["+Thread.currentThread().getName() + "][" + TAG + "][initSession] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SessionHelper---begin:"+System.currentTimeMillis());
        if (params != null) {
            Logs.v("AIPSDK", "["+Thread.currentThread().getName() + "][" + TAG + "][initSession] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] initSession:params:" + params);
        }

        if (csid != null) {
            Logs.v("AIPSDK", "["+Thread.currentThread().getName() + "][" + TAG + "][initSession] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] initSession:csid:" + csid);
        }
        // logTime is an instance field, so it holds the start time of the latest initSession call
        // on this helper.
        logTime = System.currentTimeMillis();
        session = mtScylla.SCYMTInitSession(params, csid, error);
        if (session!=null) {
            Logs.v("AIPSDK", "["+Thread.currentThread().getName() + "][" + TAG + "][initSession] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] initSession:result:" + session);
        }
        Logs.v("AIPSDK", "["+Thread.currentThread().getName() + "][" + TAG + "][initSession] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SessionHelper---end:"+System.currentTimeMillis());
        Logs.perf(logTime,"["+Thread.currentThread().getName() + "][" + TAG + "][initSession] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] LOGHELPER_TIME");
        Logs.e("AIPSDK", "["+Thread.currentThread().getName() + "][" + TAG + "][initSession] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] return:"+String.format(RC_ERR, error[0], session == null ? "" : session));
        return String.format(RC_ERR, error[0], session == null ? "" : session);
    }

}
