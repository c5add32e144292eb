/*
 * Runs natural-language requests through this helper's own mt_scylla instance, one new thread per
 * request. getResult makes a UTF-8 copy of the text, measures its byte length and logs the inputs.
 * It then calls SCYMTNLPEx and hands the result string and error code to the listener on that
 * worker thread. nlpTime holds the start time of the latest request for the performance log.
 */
package com.iflytek.aipsdk.nlp;

import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.sdk.core.ParamSigner;
import com.iflytek.util.Logs;

public class NlpHelper {
    public final String TAG = NlpHelper.class.getSimpleName();
    public mt_scylla mtScylla;
	/**
	 * Written by every request thread and read back at its end for the timing log.
	 */
	public long nlpTime;
    public NlpHelper() {
        mtScylla = new mt_scylla();
        init();
    }

    public void getResult(final String params, final String text, final INlpListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = "";
                int[] error = new int[1];
                String textTemp = "";
                try {
                    // If text is null, getBytes throws and the exception is caught, so textTemp
                    // stays "" and the length passed on is 0.
                    textTemp = new String(text.getBytes("utf-8"), "utf-8");
                } catch (Exception e) {
                    Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getResult] [Line "
                            + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "e=" + e);
                }
				nlpTime = System.currentTimeMillis();
				Logs.v("AIPSDK",
						"[" + Thread.currentThread().getName() + "]["
								+ TAG + "][getResult] [Line "
								+ Thread.currentThread().getStackTrace()[2]
										.getLineNumber() + "] " + "NlpHelper---begin:"
										+ System.currentTimeMillis());

                // Counts bytes in the platform default charset, not characters; with Android's
                // UTF-8 default "你好" gives 6.
                int len = textTemp.getBytes().length;

                if(params != null)Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getResult] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "getResult:params=" + params);
                else Logs.e("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getResult] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "params is null");
                if(text != null)Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getResult] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "getResult:text=" + text);
                //根据params生成扩展参数
                String ex_params = ParamSigner.buildExtendParams(params);
                // ex_params is used only for this log line; the native call below receives params.
                Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getResult] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "getResult:ex_params=" + ex_params);
                // error is a one-element array that the native call fills as an out parameter, and
                // it is read after the call returns.
                result = mtScylla.SCYMTNLPEx(params,textTemp, len, error, null);
                if(result != null)Logs.v("AIPSDK", "[" + Thread.currentThread().getName() + "][" + TAG + "][getResult] [Line "
                        + Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "getResult:result=" + result);

                Logs.e( "AIPSDK","["+Thread.currentThread().getName()+"]["+TAG+"][getResult] [Line "+ Thread.currentThread().getStackTrace()[2].getLineNumber() + "] " + "onResult--result:"+result+"error:"+error[0]);
                // Runs on the worker thread, so listener code that touches the UI must switch
                // threads itself; a null listener ends the thread before the timing logs.
                listener.onResult(result, error[0]);
                Logs.v("AIPSDK",
                        "[" + Thread.currentThread().getName() + "][" + TAG
                                + "][getResult] [Line "
                                + Thread.currentThread().getStackTrace()[2].getLineNumber()
                                + "] " + "NlpHelper---end:"
                                + System.currentTimeMillis());
                // Passes the start time recorded before the call so the NLP duration can be
                // logged.
                Logs.perf(nlpTime,
                        "[" + Thread.currentThread().getName() + "][" + TAG
                                + "][getResult] [Line "
                                + Thread.currentThread().getStackTrace()[2].getLineNumber()
                                + "] NLP_TIME"
                        );
			}
		}).start();
    }

    private int init() {
        return 0;
    }
}
