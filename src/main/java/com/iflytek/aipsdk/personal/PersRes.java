/*
 * Wraps the native personal-resource calls of an mt_scylla instance: download, extended download,
 * login, upload and extended upload. Each public method starts a new thread, so it returns at once
 * and does not block the caller. On that thread the method takes a start time, makes one native
 * call, logs timing and outcome, then reports to the supplied IPersResListener from that worker
 * thread rather than the caller's thread. All methods on one PersRes use the same mtScylla field,
 * and nothing here orders or serialises the calls, so they can overlap and their callbacks can
 * arrive in any order.
 */
package com.iflytek.aipsdk.personal;

import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.util.Logs;

public class PersRes {
    public final String TAG  = PersRes.class.getSimpleName();
    /**
     * The single native handle behind every method, reached from a separate worker thread on each
     * call.
     */
    public mt_scylla mtScylla = new mt_scylla();
    /**
     * init does nothing beyond returning 0, so constructing a PersRes only creates the mt_scylla
     * instance.
     */
    public PersRes() {
        init();
    }

    private int init() {
        return 0;
    }

    /**
     * The listener receives the native result bytes and the error code that the native call wrote
     * into outputData[0], through onDownloadResult. The listener must be non-null, or the worker
     * thread throws after the native call has already run.
     */
    public void download(final String res, final byte[] param, final IPersResListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                    long downloadTime;
                    downloadTime = System.currentTimeMillis();
                    byte[] result = new byte[0];
                    int[] Hresult = new int[1];
                    // One-element arrays serve as out-parameters; the error code reported to the
                    // listener is read back from outputData[0] after the call.
                    int[] outputData = new int[1];
                    result = mtScylla.SCYMTDownloadData(res, Hresult, outputData, param);
                    Logs.perf(downloadTime, "["+Thread.currentThread().getName() + "]["+TAG+"][download] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTDownloadData");
                    // This null check only guards the log line; res is passed to the native call
                    // even when it is null.
                    if (res != null) {
                        Logs.d("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][download] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTDownloadData param:" + res);
                    }
                    Logs.d("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][download] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTDownloadData result:" + result + "errorCode[0]:" + outputData[0]);
                    listener.onDownloadResult(result, outputData[0]);
            }
        }).start();
    }

    /**
     * Follows the same flow as download but calls SCYMTDownloadDataEx with uGetResData as the last
     * argument. It reports through the same onDownloadResult callback, so a listener cannot tell
     * which variant produced a result.
     */
    public void downloadEx(final String res, final byte[] uGetResData, final IPersResListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long downloadTime;
                downloadTime = System.currentTimeMillis();
                byte[] result = new byte[0];
                int[] Hresult = new int[1];
                int[] outputData = new int[1];
                result = mtScylla.SCYMTDownloadDataEx(res, Hresult, outputData, uGetResData);
                Logs.perf(downloadTime, "["+Thread.currentThread().getName() + "]["+TAG+"][downloadEx] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTDownloadDataEx");
                if (res != null) {
                    Logs.d("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][downloadEx] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTDownloadDataEx param:" + res);
                }
                Logs.d("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][downloadEx] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTDownloadDataEx result:" + result + "errorCode[0]:" + outputData[0]);
                listener.onDownloadResult(result, outputData[0]);
            }
        }).start();
    }
    /**
     * The native return value goes straight through as the code, and the message argument to
     * onLoginResult is always the empty string.
     */
    public void login(final String res, final byte[] ucPersData, final IPersResListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The native call runs unconditionally, so this -1 default is always overwritten
                // before it is reported.
                int result = -1;
                long loginTime;

                loginTime = System.currentTimeMillis();
                result = mtScylla.SCYMTPersLogin(res, ucPersData);
                Logs.perf(loginTime, "["+Thread.currentThread().getName() + "]["+TAG+"][login] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTPersLogin");
                if (res != null) {
                    Logs.d("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][login] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTPersLogin param:" + res);
                }
                Logs.d("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][login] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTPersLogin result:" + result);
                listener.onLoginResult("", result);
            }
        }).start();
    }
    /**
     * Reports through onUploadResult(message, code). When data is present the message is "" and
     * the code is the native return value, for example ("", 0) if the native call returns 0. When
     * ucPersData is null the native call is skipped and the listener gets ("Data null", -1).
     */
    public void upload(final String res, final byte[] ucPersData, final byte[]param, final IPersResListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = -1;
                String result1 = "";

                // The check must come before ucPersData.length is read, because that length is
                // sent to the native call as the byte count.
                if (ucPersData != null) {
                    long uploadTime;

                    uploadTime = System.currentTimeMillis();
                    result = mtScylla.SCYMTUploadData(res, ucPersData, ucPersData.length, param);
                    Logs.perf(uploadTime, "["+Thread.currentThread().getName() + "]["+TAG+"][upload] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTUploadData");
                    if (res != null) {
                        Logs.d("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][upload] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTUploadData param:" + res);
                    }
                    Logs.d("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][upload] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTUploadData result:" + result);
                } else {
                    result1 = "Data null";
                }
                // This line is logged at error level for every outcome, not only for failures.
                Logs.e("AIPSDK","["+Thread.currentThread().getName() + "]["+TAG+"][upload] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] onUploadResult result:"+result1+"code:"+result);
                listener.onUploadResult(result1, result);
            }
        }).start();

    }

    /**
     * Has the same flow and null handling as upload but calls SCYMTUploadDataEx, and its final log
     * line and callback are identical to upload's.
     */
    public void uploadEx(final String res, final byte[] ucPersData, final byte[]param, final IPersResListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = -1;
                String result1 = "";

                if (ucPersData != null) {
                    long uploadTime;

                    uploadTime = System.currentTimeMillis();
                    result = mtScylla.SCYMTUploadDataEx(res, ucPersData, ucPersData.length, param);
                    Logs.perf(uploadTime, "["+Thread.currentThread().getName() + "]["+TAG+"][uploadEx] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTUploadDataEx");
                    if (res != null) {
                        Logs.d("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][uploadEx] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTUploadDataEx param:" + res);
                    }
                    Logs.d("AIPSDK", "["+Thread.currentThread().getName() + "]["+TAG+"][uploadEx] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] SCYMTUploadDataEx result:" + result);
                } else {
                    result1 = "Data null";
                }

                Logs.e("AIPSDK","["+Thread.currentThread().getName() + "]["+TAG+"][upload] " + "[Line " +Thread.currentThread().getStackTrace()[2].getLineNumber()+ "] onUploadResult result:"+result1+"code:"+result);
                listener.onUploadResult(result1, result);
            }
        }).start();

    }


}
