/*
 * Runs one native translation per call on a new thread and hands the text result and error code to
 * an ITranslateListener. On the worker thread, translate logs its inputs, calls SCYMTTranslateEx
 * with the text and its byte length, then logs timing and the result. It finally calls
 * listener.onResult from that worker thread.
 */
package com.iflytek.aipsdk.translate;

import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.util.Logs;

public class Translate {
    public static final String TAG = "Translate";
    public mt_scylla mtScylla = new mt_scylla();
    /**
     * Holds the start time of the most recent translate call; the value is set inside the worker
     * thread and read there for the perf log.
     */
    public long translateTime;

    public Translate() {
        init();
    }

    private int init() {
        return 0;
    }

    /**
     * Returns immediately; res is logged as params and param as text. The listener must be
     * non-null and receives (result, outHrc[0]); with a null param that is (null, 0).
     */
    public void translate(final String res, final String param, final ITranslateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                // Out-parameter for the native error code; Java initialises it to 0, which is the
                // value the listener sees when the native call is skipped.
                int[] outHrc = new int[1];

                translateTime = System.currentTimeMillis();
                Logs.v("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][translate] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] translate---begin:"+System.currentTimeMillis());
                if (res != null) {
                    Logs.v("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][translate] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] getResult:params=" + res);
                }
                if (param != null) {
                    Logs.v("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][translate] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] getResult:text=" + param);
                }
                // A null param skips the native call, so the listener gets a null result.
                // The byte length uses the platform default
                // charset, so for non-ASCII text it differs from the character count.
                if (param != null) {
                    result = mtScylla.SCYMTTranslateEx(res, param, param.getBytes().length, outHrc, null);
                }
                Logs.v("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][translate] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] translate---complete:"+System.currentTimeMillis());
                Logs.perf(translateTime,"["+Thread.currentThread().getName() + "]["+TAG+"][translate] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] TRANSLATE_TIME");
                if (result != null) {
                    Logs.v("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][translate] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] getResult:result=" + result);
                }
                // This line is logged at error level on every call, whether or not the translation
                // produced a result.
                Logs.e("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][translate] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] result="+result+"error:"+outHrc[0]);
                listener.onResult(result, outHrc[0]);
            }
        }).start();
    }
}
